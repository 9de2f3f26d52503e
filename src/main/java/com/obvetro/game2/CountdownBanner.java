/*
 * Shows centred banner sprites over the game scene: a three-step ready, set, go intro that resumes
 * the game when it ends, and a timeout banner that stops input and spawning and then ends the
 * game. All four images come from one texture atlas loaded in the constructor, so the constructor
 * must run before either public method. The intro is a chain of three animation methods, each
 * starting the next from its finish callback, with the last one calling game.resume().
 */
package com.obvetro.game2;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class CountdownBanner {

	/**
	 * Owning game screen; its scene, camera and activity are read here, and it is told to resume
	 * or end when a banner finishes.
	 */
	GameScene game;
	Scene scene;
	VertexBufferObjectManager bufferManager;
	
	/**
	 * All four regions share the 1024x256 atlas made in the constructor, so their offsets must
	 * keep every image inside it and apart from the others.
	 */
	ITextureRegion readyRegion, setRegion, goRegion, timeoutRegion;
	
	public CountdownBanner (GameScene gameScene) {
		this.game = gameScene;
		this.scene = gameScene.scene;
		
		bufferManager = game.activity.getVertexBufferObjectManager ();
		BitmapTextureAtlas bmTexture = new BitmapTextureAtlas (game.activity.getTextureManager(), 1024, 256, TextureOptions.BILINEAR);
		
		// Ready, set and go sit side by side on the top row at x 0, 380 and 600, and timeout
		// starts at y 125 below them; resizing an image means rechecking these offsets.
		readyRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset (bmTexture,this.game.activity,"games/ui/ready.png", 0, 0);
		setRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset (bmTexture,this.game.activity,"games/ui/set.png", 380, 0);
		goRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset (bmTexture,this.game.activity,"games/ui/go.png", 600, 0);
		timeoutRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset (bmTexture,this.game.activity,"games/ui/timeout.png", 0, 125);
		
		// The atlas is loaded only after all four regions have been placed on it.
		bmTexture.load ();
		
	}
	
	/**
	 * Last step of the chain: attaches the sprite, scales it from 0 to full size over 0.5 s, then
	 * fades it out over 0.5 s, so it shows for 1 s before the game resumes.
	 */
	private void animateOut (Sprite sprite) {
		
		// SFX here
		SoundManager.getInstance ().playSound(2);
		
		ScaleModifier scale = new ScaleModifier (0.5f, 0.0f, 1.0f);
		scene.attachChild (sprite);

		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener () {

			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished (IModifier<IEntity> pModifier, final IEntity entity) {
				// With the full chain of three 1 s steps, play resumes about 3 s after
				// playCountdown is called.
				game.resume ();
				// The detach is posted to the update thread instead of being done inside the
				// modifier callback, which runs while the engine is still updating this entity.
				game.activity.runOnUpdateThread (new Runnable() {

					@Override
					public void run () {
						entity.detachSelf();
					}

				});
			}
		};
		
		// The listener sits on the alpha modifier, so it fires only after both the scale and the
		// fade have finished.
		sprite.registerEntityModifier (new SequenceEntityModifier (scale, new AlphaModifier (0.5f, 1.0f, 0.0f, listener)));
	}

	
/**
 * Middle step: animates the base sprite the same way and, when its fade ends, starts animateOut on
 * the chained sprite, so the two never show at once.
 */
private void animateOutChained (Sprite baseSprite, final Sprite chainedSprite) {
		
		// SFX here
		SoundManager.getInstance ().playSound(2);
		
		ScaleModifier scale = new ScaleModifier (0.5f, 0.0f, 1.0f);
		scene.attachChild (baseSprite);

		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener () {

			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished (IModifier<IEntity> pModifier, final IEntity entity) {
				animateOut (chainedSprite);
				game.activity.runOnUpdateThread (new Runnable() {

					@Override
					public void run () {
						entity.detachSelf();
					}

				});
			}
		};
		
		baseSprite.registerEntityModifier (new SequenceEntityModifier (scale, new AlphaModifier (0.5f, 1.0f, 0.0f, listener)));
	}
	
	
	
	/**
	 * First step: animates the base sprite, then hands the other two to animateOutChained; each of
	 * the three steps plays the sound once as it starts.
	 */
	private void animateOutAll (Sprite baseSprite, final Sprite sp2, final Sprite sp3) {
		
		// SFX here
		SoundManager.getInstance ().playSound(2);
		
		ScaleModifier scale = new ScaleModifier (0.5f, 0.0f, 1.0f);
		scene.attachChild (baseSprite);

		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener () {

			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished (IModifier<IEntity> pModifier, final IEntity entity) {
				animateOutChained (sp2,sp3);
				game.activity.runOnUpdateThread (new Runnable() {

					@Override
					public void run () {
						entity.detachSelf();
					}

				});
			}
		};
		
		baseSprite.registerEntityModifier (new SequenceEntityModifier (scale, new AlphaModifier (0.5f, 1.0f, 0.0f, listener)));
	}
	
	
	

	/**
	 * Stops play and shows the timeout banner: it scales in over 0.5 s, holds for 1 s and fades
	 * over 0.5 s, so the game ends 2 s after the call.
	 */
	public void showTimeout() {
		
		// Remove all input handling
		// Remove all entity-spawn timers etc
		scene.clearTouchAreas ();
		// This removes every update handler on the scene, not only spawn timers.
		scene.clearUpdateHandlers ();
		SpriteSpawner.clearHandlers ();
		
		SoundManager.getInstance().playSound(3);
		
		Sprite timeout = new Sprite (0, 0, timeoutRegion, bufferManager);

		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener () {

			@Override
			public void onModifierStarted (IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished (IModifier<IEntity> pModifier, final IEntity entity) {
					game.endGame();
			}

		};
		ScaleModifier scale = new ScaleModifier (0.5f, 0.0f, 1.0f);
		DelayModifier delay = new DelayModifier (1.0f);
		AlphaModifier alpha = new AlphaModifier (0.5f, 1.0f, 0.0f, listener);
		
		timeout.registerEntityModifier (new SequenceEntityModifier (scale,delay,alpha));
		
		// Centres the sprite in the camera: for an 800x480 camera and a 400x120 sprite it lands at
		// (200, 180).
		timeout.setPosition (game.camera.getWidth () / 2.0f - timeout.getWidth () / 2.0f, game.camera.getHeight () / 2.0f - timeout.getHeight () / 2.0f);

		scene.attachChild (timeout);
	}
	
	public void playCountdown() {
		// Ready, set, go: each one scales in from 0 to 1 over 0.5 seconds,
		// then fades out before the next one appears
		
		final Sprite ready = new Sprite (0, 0, readyRegion, bufferManager);
		final Sprite set = new Sprite (0, 0, setRegion, bufferManager);
		final Sprite go = new Sprite (0, 0, goRegion, bufferManager);
		
		// Each sprite starts at scale 0, matching the value its scale modifier begins with.
		ready.setScale (0.0f);
		set.setScale (0.0f);
		go.setScale (0.0f);
		
		ready.setPosition (game.camera.getWidth () / 2.0f - ready.getWidth () / 2.0f, game.camera.getHeight () / 2.0f - ready.getHeight () / 2.0f);
		set.setPosition (game.camera.getWidth () / 2.0f - set.getWidth () / 2.0f, game.camera.getHeight () / 2.0f - set.getHeight () / 2.0f);
		go.setPosition (game.camera.getWidth () / 2.0f - go.getWidth () / 2.0f, game.camera.getHeight () / 2.0f - go.getHeight () / 2.0f);

		
		// Returns at once; the three banners then play one after another from their callbacks.
		animateOutAll(ready,set,go);
		
	}
	
}
