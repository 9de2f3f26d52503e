/*
 * Spawns short-lived, tappable bonus sprites into one scene and records the player's taps in the
 * default shared preferences. The sprites are a falling star, a shrinking timer and a pulsing
 * bomb. The constructor loads all four images into one 512x512 atlas, and createInstance keeps the
 * first spawner, so every later spawn reuses that atlas, activity and scene. Each spawn method
 * arms a timed modifier whose listener unregisters and detaches the sprite on the update thread if
 * it is never touched. A touch instead plays a sound, writes a preference and animates or removes
 * the sprite. When the bomb's timer runs out, spawnBurst scatters four poof sprites that fade and
 * detach themselves.
 */
package com.obvetro.game2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.modifier.IModifier;

public class BonusSpawner {
	/**
	 * All four regions share one atlas, stacked at y offsets 0, 100, 250 and 450, so an image
	 * taller than its gap would overlap the next region.
	 */
	ITextureRegion poof,star,timer,bomb;
	BaseGameActivity activity;
	private static BonusSpawner instance = null;
	Scene scene;
	SharedPreferences preferences;
	/**
	 * One editor is shared by every touch handler, which write "starCount", "time" and "booom";
	 * each write is followed by commit so the value is stored at once.
	 */
	SharedPreferences.Editor editor;
	
	public BonusSpawner(BaseGameActivity activity, Scene scene){
		this.scene = scene;
		this.activity = activity;
		// At 512 pixels high, the poof region placed at y=450 has 62 pixels of room.
		BitmapTextureAtlas bonusAtlas = new BitmapTextureAtlas(activity.getTextureManager(),512,512,TextureOptions.BILINEAR);
		star = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bonusAtlas,activity,"gfx/cutestar75.png",0,0);		
		timer = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bonusAtlas,activity,"games/g4/time.png",0,100);	
		bomb = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bonusAtlas,activity,"games/g4/bomb.png",0,250);
		poof = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bonusAtlas,activity,"games/g4/poof.png",0,450);
		// The atlas is loaded once, after all four regions have been placed in it.
		bonusAtlas.load();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		editor = preferences.edit();
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static synchronized BonusSpawner getInstance(){
		return instance;
	}
	
	/**
	 * Only the first call's activity and scene are kept; a later call with another scene still
	 * returns the spawner that attaches to the first scene.
	 */
	public static synchronized BonusSpawner createInstance(BaseGameActivity activity, Scene scene){
		if (instance == null){
			instance = new BonusSpawner(activity,scene);
		}
		return instance;
	}
	
	/**
	 * Four poof sprites start at (x,y) and each moves 150 pixels diagonally over 2 s while
	 * spinning and fading from alpha 1 to 0; from (100,200) they end at (250,50), (250,350),
	 * (-50,350) and (-50,50).
	 */
	private void spawnBurst(float x, float y){
		final IEntityModifierListener poofRemover = new IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> mod,
					final IEntity item) {
				// The clear and detach are posted to the update thread instead of running inside
				// the modifier callback.
				activity.runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						item.clearEntityModifiers();
						item.detachSelf();
						
					}});
				
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}			
		};
		
		// spinLeft turns 0 to 530 degrees and spinRight 0 to -430 degrees, both over 2 s.
		RotationModifier spinLeft = new RotationModifier(2.0f,0,530);
		RotationModifier spinRight = new RotationModifier(2.0f,0,-430);
		MoveModifier upRight = new MoveModifier(2.0f,x,x+150,y,y-150);
		MoveModifier downRight = new MoveModifier(2.0f,x,x+150,y,y+150);
		MoveModifier downLeft = new MoveModifier(2.0f,x,x-150,y,y+150);
		MoveModifier upLeft = new MoveModifier(2.0f,x,x-150,y,y-150);
		AlphaModifier fadeOut = new AlphaModifier(2.0f,1.0f,0.0f,poofRemover);
		
		// Each sprite is built on its own deep copy of the poof region.
		Sprite poof1 = new Sprite(x,y,poof.deepCopy(),activity.getVertexBufferObjectManager());	
		Sprite poof2 = new Sprite(x,y,poof.deepCopy(),activity.getVertexBufferObjectManager());	
		Sprite poof3 = new Sprite(x,y,poof.deepCopy(),activity.getVertexBufferObjectManager());	
		Sprite poof4 = new Sprite(x,y,poof.deepCopy(),activity.getVertexBufferObjectManager());	
		
		// Modifiers keep their own elapsed time, so poof2 to poof4 get deep copies of the shared
		// spin and fade modifiers, while each gets its own move modifier.
		poof1.registerEntityModifier(spinRight);
		poof1.registerEntityModifier(upRight);
		poof1.registerEntityModifier(fadeOut);
	
		scene.attachChild(poof1);
		
		poof2.registerEntityModifier(spinRight.deepCopy());
		poof2.registerEntityModifier(downRight);
		poof2.registerEntityModifier(fadeOut.deepCopy());
			
		scene.attachChild(poof2);		
		
		poof3.registerEntityModifier(spinLeft);
		poof3.registerEntityModifier(downLeft);
		poof3.registerEntityModifier(fadeOut.deepCopy());
	
		scene.attachChild(poof3);
		
		poof4.registerEntityModifier(spinLeft.deepCopy());
		poof4.registerEntityModifier(upLeft);
		poof4.registerEntityModifier(fadeOut.deepCopy());
			
		scene.attachChild(poof4);	
	}
	
	/**
	 * The star drops and pulses once; a tap stops the drop, slides the star to (0,0) and adds one
	 * to "starCount".
	 */
	public void spawnStar(float x, float y){	
		final IEntityModifierListener starKiller = new IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> mod,
					final IEntity item) {
				activity.runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						// item is the star sprite, which the scene accepts as a touch area.
						scene.unregisterTouchArea((Scene.ITouchArea) item);
						item.detachSelf();
					}});
			}
		
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {				
			}
		
		};
		
		// The star falls from y to 500 over 6 s. If it is never touched, it is detached without
		// being counted, and its touch area goes with it.
		final MoveYModifier drop = new MoveYModifier(6.0f,y,500,starKiller);
				
		// Removing the drop modifier keeps starKiller from firing, and unregistering the touch
		// area stops a second tap from counting the same star twice.
		Sprite fallingStar = new Sprite(x,y,star,activity.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
				SoundManager.createInstance(activity).playSound(5);
				unregisterEntityModifier(drop);
				scene.unregisterTouchArea(this);
				
				final IEntityModifierListener starSlider = new IEntityModifierListener(){

					@Override
					public void onModifierFinished(IModifier<IEntity> mod,
							final IEntity item) {
						activity.runOnUpdateThread(new Runnable(){

							@Override
							public void run() {
								item.detachSelf();
								// Read-modify-write with default 0: the first star stores 1, and a
								// stored 4 becomes 5.
								editor.putInt("starCount" , preferences.getInt("starCount", 0)+1);
								editor.commit();							
							}});
						
					}

					@Override
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
						
					}
				
				};
	
				scene.unregisterTouchArea(this);
				// The star slides from its current position to (0,0) over 1 s, and is detached and
				// counted only when the slide ends.
				registerEntityModifier(new MoveModifier(1.0f,this.getX(),0.0f,this.getY(),0.0f,starSlider));				
				return true;
			}
			
		};
		
		// Grows from 1 to 1.5 over 1 s, then shrinks back over 0.5 s, scaled about the sprite's
		// centre; the sequence is not looped, so it runs once.
		ScaleAtModifier grow = new ScaleAtModifier(1.0f,1.0f,1.5f,fallingStar.getWidth()/2,fallingStar.getHeight()/2);
		ScaleAtModifier shrink = new ScaleAtModifier(0.5f,1.5f,1.0f,fallingStar.getWidth()/2,fallingStar.getHeight()/2);
		SequenceEntityModifier pulse = new SequenceEntityModifier(grow,shrink);
			
		fallingStar.registerEntityModifier(pulse);
		fallingStar.registerEntityModifier(drop);
		
		//register the fallingStar as a touch area
		scene.registerTouchArea(fallingStar);
		scene.attachChild(fallingStar);
	}
	
/**
 * Same touch-or-expire pattern as spawnStar, but a tap stores a fixed "time" value instead of a
 * count.
 */
public void spawnTimer(float x, float y){
		
		final IEntityModifierListener timerKiller = new IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> mod,
					final IEntity item) {
				activity.runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						scene.unregisterTouchArea((Scene.ITouchArea) item);
						item.detachSelf();
					}});
			}
		
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {				
			}
		
		};
	
		// The timer shrinks to nothing over 5 s. When untouched, it is detached at the end with
		// nothing saved, and its touch area goes with it.
		final ScaleAtModifier shrinkOut = new ScaleAtModifier(5.0f,1.0f,0.0f,timer.getWidth()/2,timer.getHeight()/2,timerKiller);
				
		// The untouched timer region has the same size as this sprite, so shrinkOut scales about
		// the sprite's centre.
		Sprite fallingTimer = new Sprite(x,y,timer,activity.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
				SoundManager.createInstance(activity).playSound(6);
				
				// Stores 5 outright, overwriting any earlier value instead of adding to it.
				editor.putInt("time" , 5);
				editor.commit();
				
				unregisterEntityModifier(shrinkOut);
				scene.unregisterTouchArea(this);
				
				final IEntityModifierListener timerSlider = new IEntityModifierListener(){

					@Override
					public void onModifierFinished(IModifier<IEntity> mod,
							final IEntity item) {
						activity.runOnUpdateThread(new Runnable(){

							@Override
							public void run() {
								item.detachSelf();																
							}});						
					}

					@Override
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
						
					}
				
				};
	
				scene.unregisterTouchArea(this);
				// Slides toward (790,-10) over 1 s, then detaches; nothing more is saved when it
				// ends.
				registerEntityModifier(new MoveModifier(1.0f,this.getX(),790.0f,this.getY(),-10.0f,timerSlider));				
				return true;
			}
			
		};
		
		// One 1 s pulse, 1 to 1.2 and back, not looped.
		ScaleAtModifier grow = new ScaleAtModifier(0.5f,1.0f,1.2f,fallingTimer.getWidth()/2,fallingTimer.getHeight()/2);
		ScaleAtModifier shrink = new ScaleAtModifier(0.5f,1.2f,1.0f,fallingTimer.getWidth()/2,fallingTimer.getHeight()/2);
		SequenceEntityModifier pulse = new SequenceEntityModifier(grow,shrink);
			
		fallingTimer.registerEntityModifier(pulse);
		fallingTimer.registerEntityModifier(shrinkOut);
		
		//register the fallingTimer as a touch area
		scene.registerTouchArea(fallingTimer);
		scene.attachChild(fallingTimer);
	}


/**
 * The bomb pulses until it is either tapped or its 5 s delay ends; a tap sets "booom" to true,
 * while a timeout bursts it into poofs with nothing saved.
 */
public void spawnBomb(float x, float y){
	
	final Sprite bombSprite = new Sprite(x,y,bomb,activity.getVertexBufferObjectManager()){
		
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY){
			SoundManager.createInstance(activity).playSound(7);
			scene.unregisterTouchArea(this);
			// Clearing the modifiers also drops the DelayModifier, so explode never runs for a
			// bomb that has been tapped.
			clearEntityModifiers();
			activity.runOnUpdateThread(new Runnable(){

				@Override
				public void run() {
					
					detachSelf();
				}});					
			editor.putBoolean("booom" , true);
			editor.commit();						
			return true;		
	}
	};
			
	ScaleAtModifier grow = new ScaleAtModifier(0.5f,1.0f,1.2f,bombSprite.getWidth()/2,bombSprite.getHeight()/2);
	ScaleAtModifier shrink = new ScaleAtModifier(0.5f,1.2f,1.0f,bombSprite.getWidth()/2,bombSprite.getHeight()/2);
	SequenceEntityModifier pulse = new SequenceEntityModifier(grow,shrink);	
	
	// With no count given, the loop repeats the 1 s grow-and-shrink cycle until the modifiers are
	// cleared.
	bombSprite.registerEntityModifier(new LoopEntityModifier(pulse));
	
	final IEntityModifierListener explode = new IEntityModifierListener(){

		@Override
		public void onModifierFinished( IModifier<IEntity> mod,
				final IEntity item) {
			activity.runOnUpdateThread(new Runnable(){

				@Override
				public void run() {
					item.clearEntityModifiers();
					scene.unregisterTouchArea(bombSprite);
					scene.unregisterTouchArea((Scene.ITouchArea) item);
					// The burst starts 20 pixels right of and 80 below the bomb's position.
					spawnBurst(item.getX()+20,item.getY()+80);
					item.detachSelf();
				}});					
		}

		@Override
		public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			
		}
	
	};

	// The delay changes nothing on the sprite itself; its only job is to call explode after 5 s.
	bombSprite.registerEntityModifier(new DelayModifier(5.0f,explode));			
	scene.registerTouchArea(bombSprite);	
	scene.attachChild(bombSprite);
}

}
