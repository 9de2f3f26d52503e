// Stand-in for the AndEngine engine: a scene's background, updated with the scene (nothing is drawn, so its colour
// is not kept).
package org.andengine.entity.scene.background;

import org.andengine.engine.handler.IUpdateHandler;

public class Background implements IUpdateHandler {
	public Background(float pRed, float pGreen, float pBlue) {
	}

	@Override
	public void onUpdate(float pSecondsElapsed) { }

	@Override
	public void reset() { }
}
