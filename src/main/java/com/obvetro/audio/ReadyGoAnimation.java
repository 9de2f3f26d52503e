/*
 * Plays the "ready, set, go" countdown over the game scene before play starts. Each sprite is
 * attached, plays a sound, scales from 0 to 1 over 0.5 s and then fades out over 0.5 s. The
 * listener on each fade starts the next sprite, so the chain runs playCountdown → playSpritesThen
 * → playSpriteThen → playSprite. When the last fade ends, the game resumes and its spawner starts.
 */
package com.obvetro.audio;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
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

public class ReadyGoAnimation 
{
		/**
		 * Supplies the scene the sprites are attached to, plus the activity, camera, spawner and
		 * resume() that the countdown uses.
		 */
		GameScene game;
		Scene parentScene;
		VertexBufferObjectManager vertexManager;
		ITextureRegion readyRegion, setRegion, goRegion, timeoutRegion;
		public ReadyGoAnimation(GameScene game)
		{
			this.game = game;
			this.parentScene = this.game.scene;
			this.vertexManager = this.game.activity.getVertexBufferObjectManager();
			// A 1024x256 atlas holding the three words side by side in the top row at x 0, 380 and
			// 600, and the timeout image below at y=125.
			BitmapTextureAtlas atlas = new BitmapTextureAtlas(this.game.activity.getTextureManager(), 1024, 256, TextureOptions.BILINEAR);
			readyRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this.game.activity, "games/ui/ready.png", 0, 0);
			setRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this.game.activity, "games/ui/set.png", 380, 0);
			goRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this.game.activity, "games/ui/go.png", 600, 0);
			timeoutRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, this.game.activity, "games/ui/timeout.png", 0, 125);
			atlas.load();
		}
		private void playSprite(Sprite s)
		{
			SoundManager.getInstance(game.activity).playEffect(2);
			final Sprite entity = s;
			// The listener sits on the AlphaModifier, so it fires only after both halves of the
			// sequence, about 1 s per word and about 3 s for the whole countdown.
			ScaleModifier scMod1 = new ScaleModifier(.5f, 0f, 1f);
		
			parentScene.attachChild(entity);
			
		
			s.registerEntityModifier(
					new SequenceEntityModifier(scMod1,new AlphaModifier(.5f, 1f, 0f, new IEntityModifier.IEntityModifierListener(){


						@Override
						public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
							// Detaching and starting the spawner are queued to the update thread
							// instead of running inside the modifier callback, so the sprite is
							// not removed while it is still being updated.
							game.resume();
							game.activity.runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									entity.detachSelf();
									game.spawner.start();			
								}
							});
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
							
						}
						
					}) )
				);
		}
		private void playSpriteThen(Sprite s, Sprite nextS)
		{
			SoundManager.getInstance(game.activity).playEffect(2);
			final Sprite r = s;
			final Sprite next = nextS;
			ScaleModifier scMod1 = new ScaleModifier(.5f, 0f, 1f);
			parentScene.attachChild(r);
			
		
			r.registerEntityModifier(
					new SequenceEntityModifier(scMod1,new AlphaModifier(.5f, 1f, 0f, new IEntityModifier.IEntityModifierListener(){


						@Override
						public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
							// The next word starts, with its sound, as soon as this one finishes
							// fading, while this one's removal is queued.
							playSprite(next);
							game.activity.runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									r.detachSelf();	
								}
							});
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
							
						}
						
					}) )
				);
		}
		private void playSpritesThen(Sprite first, Sprite second, Sprite third)
		{
			SoundManager.getInstance(game.activity).playEffect(2);
			final Sprite r = first;
			final Sprite s = second;
			final Sprite t = third;
			ScaleModifier scMod1 = new ScaleModifier(.5f, 0f, 1f);
		
			parentScene.attachChild(r);
			
		
			r.registerEntityModifier(
					new SequenceEntityModifier(scMod1,new AlphaModifier(.5f, 1f, 0f, new IEntityModifier.IEntityModifierListener(){


						@Override
						public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
							// The remaining two sprites are handed to playSpriteThen, which chains
							// to playSprite for the final one.
							playSpriteThen(s, t);
					
							game.activity.runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									r.detachSelf();			
								}
							});
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
							
						}
						
					}) )
				);
		}
		public void playCountdown()
		{
			Sprite ready = new Sprite(0, 0, readyRegion, vertexManager);
			Sprite set = new Sprite(0, 0, setRegion, vertexManager);
			Sprite go = new Sprite(0, 0, goRegion, vertexManager);
			// Starting at scale 0 keeps each word invisible until its own ScaleModifier runs, even
			// if it is attached before the first update.
			ready.setScale(0.0f);
			set.setScale(0f);
			go.setScale(0f);
			// Centres each word on the camera; for example, a 300x100 sprite on the 800x480 camera
			// is placed at (250, 190).
			ready.setPosition(((game.camera.getWidth()/2f)-(ready.getWidth()/2f)), (game.camera.getHeight()/2f)- (ready.getHeight()/2f));
			set.setPosition(((game.camera.getWidth()/2f)-(set.getWidth()/2f)), (game.camera.getHeight()/2f)- (set.getHeight()/2f));
			go.setPosition(((game.camera.getWidth()/2f)-(go.getWidth()/2f)), (game.camera.getHeight()/2f)- (go.getHeight()/2f));
			playSpritesThen(ready, set, go);
		
		}
}
