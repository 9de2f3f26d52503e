/*
 * A tappable target that wraps an animated sprite on its own copy of the tiled texture. Each
 * ACTION_DOWN spends a hit through consumeHit. With initialHits 2, only the first tap after reset
 * scores. A scoring tap plays sound 4, vibrates for 15 ms and plays the hit animation that hides
 * the sprite off screen. It then spawns a bonus if the "power" preference is 1, 2 or 3, clearing
 * it, and adds one to the "score" preference.
 */
package com.obvetro.game2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.util.Random;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class Target {
	/**
	 * Built on a deep copy of the texture region so each target can change its tile independently.
	 */
	public AnimatedSprite sprite;
	VertexBufferObjectManager vertexBufferManager;
	ITiledTextureRegion textureRegion;
	Scene scene;
	
	/**
	 * Set to initialHits by reset and decremented by consumeHit, possibly below zero.
	 */
	public int hitsLeft;
	protected final int initialHits = 2;
	
	SharedPreferences prefs;
	/**
	 * One editor per target, reused for every commit in onHit.
	 */
	SharedPreferences.Editor prefsEditor;
	
	public Target(ITiledTextureRegion textureRegion, BaseGameActivity activity, Scene scene) {
		this.textureRegion = textureRegion;
		vertexBufferManager = activity.getVertexBufferObjectManager();
		this.scene = scene;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
		
		final Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Placed at (0,0) until the spawner positions it.
		sprite = new AnimatedSprite(0, 0, textureRegion.deepCopy(), vertexBufferManager){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Only ACTION_DOWN counts. The touch is reported as handled even when it does not
				// score, so a popped target takes the lift and later taps, without scoring, until
				// the pool recycles it and unregisters its touch area.
				if(pSceneTouchEvent.isActionDown() && Target.this.consumeHit()) {
					SoundManager.getInstance().playSound(4);
					vibrator.vibrate(15);
					Target.this.onHit(this);
				}
				
				return true;			
			} 
		};
	}
	
	private void onHit(final AnimatedSprite hit) {
		// The center is taken before the animation moves the sprite, so bonuses appear where the
		// target was hit.
		final float centerX = hit.getX() + (hit.getWidth() / 2);
		final float centerY = hit.getY() + (hit.getHeight() / 2);
		
		// Tile 1 is shown at once, then animate plays the frames at 80 ms each without looping.
		hit.setCurrentTileIndex(1);		
		hit.animate(80, 0, new AnimatedSprite.IAnimationListener(){
			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				// move away
				hit.setVisible(false);
				// The sprite is hidden and moved to (-500,-500), and the tile is reset to 0, so a
				// recycled sprite starts clean; it stays in the spawner's list until cleared.
				hit.setPosition(-500, -500);
				hit.setCurrentTileIndex(0);
			}
			
			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0, int arg1,
					int arg2) {
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,
					int arg2) {				
			}

			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
			}

		});
		
		// update score and possibly spawn bonuses
		switch(prefs.getInt("power",0)) {
			case 1:
				BonusSpawner.getInstance().spawnStar(centerX, centerY);
				prefsEditor.putInt("power", 0);
				break;
			case 2:
				BonusSpawner.getInstance().spawnTimer(centerX, centerY);
				prefsEditor.putInt("power", 0);
				break;
			case 3:
				BonusSpawner.getInstance().spawnBomb(centerX, centerY);
				prefsEditor.putInt("power", 0);
				break;
		}
		// commit writes the score and any power reset together.
		prefsEditor.putInt("score", prefs.getInt("score", 0) + 1);
		prefsEditor.commit();
	}	
		
	/**
	 * Called on every pool obtain. Registers the touch area, which the pool unregisters on
	 * recycle, and adds a looping rotation, which clearModifiers on recycle removes.
	 */
	public void reset() {
		// Restores two hits on every obtain.
		hitsLeft = initialHits;		
		scene.registerTouchArea(sprite);
		
		Random rand = new Random();		
		// random rotation
		if(rand.nextInt(2) > 0) {
			// A full turn takes 10 to 14 seconds, clockwise or counter-clockwise by a coin flip.
			sprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(rand.nextInt(5) + 10, 0, 360)));
		} else {
			sprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(rand.nextInt(5) + 10, 0, -360)));
		}
	}
	
	public void clearModifiers() {
		sprite.clearEntityModifiers();
		sprite.clearUpdateHandlers();
	}
	
	/**
	 * Decrements under the lock and reports whether hits remain: 2 goes to 1 and returns true, 1
	 * goes to 0 and returns false, and later calls go negative and return false. The local
	 * variable shadows the field.
	 */
	public boolean consumeHit() {		
		boolean hitsLeft = false;
		
		synchronized(this) {
			this.hitsLeft--;
			if(this.hitsLeft <= 0) {
				hitsLeft = false;
			} else {
				hitsLeft = true;
			}
		}
		
		return hitsLeft;
	}
}
