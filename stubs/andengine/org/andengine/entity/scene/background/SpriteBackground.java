// Stand-in for the AndEngine engine: a background showing a sprite (updated with the scene, drawn by no one).
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground extends Background {
	private final Sprite mSprite;

	public SpriteBackground(Sprite pSprite) {
		super(0, 0, 0);
		mSprite = pSprite;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		mSprite.onUpdate(pSecondsElapsed);
	}
}
