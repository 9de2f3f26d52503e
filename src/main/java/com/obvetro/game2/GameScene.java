/*
 * Runs a timed balloon-popping round on an AndEngine scene. Textures and fonts load up front, and
 * each frame the code recycles off-screen balloons, plays a kaboom effect, tracks score and combo,
 * and counts down the clock. Other game code talks to it through default SharedPreferences keys:
 * it reads "score", "booom" and "time" and writes "power", "time", "score", "finalScore" and
 * "starCount". getScene must be called before startGame and resume, because those use the scene,
 * editor and spawner that createScene sets up. endGame records the final score once per round and
 * resets.
 */
package com.obvetro.game2;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.modifier.IModifier;

public class GameScene extends Scene implements Scene.IOnAreaTouchListener {
	/**
	 * The scene actually shown and filled; each createScene call makes a new one and uses it in
	 * place of this object, although the class itself extends Scene.
	 */
	Scene scene;

	BitmapTextureAtlas balloonAtlas;
	ITiledTextureRegion balloonRegion;

	ITextureRegion backgroundRegion;
	BitmapTextureAtlas backgroundAtlas;
	
	ITextureRegion kaboomRegion;
	ITextureRegion starRegion;
	ITextureRegion heartRegion;

	ITextureRegion scoreHolderRegion;
	ITextureRegion timeHolderRegion;

	Text scoreText;
	Text comboText;
	Text timeText;
	
	CountdownBanner countdownBanner;

	BaseGameActivity activity;
	Camera camera;

	SpriteSpawner balloons;

	float spawnAccumulator = 0f;
	float moveAccumulator = 0f;

	IUpdateHandler updateHandler;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	private Font labelFont;
	private Font comboFont;

	/**
	 * Last "score" preference value seen. It is used to detect new hits, and it is the value
	 * shown, saved as the final score and checked for difficulty.
	 */
	int lastScore = 0;
	/**
	 * Wall-clock milliseconds of the previous detected hit. It is 0 after a reset, so the first
	 * hit of a round never extends a combo.
	 */
	long lastHitTime = 0l;
	int comboCount = 0;

	/**
	 * Seconds remaining. The initial 100 is replaced by 30 when createScene calls resetGame.
	 */
	int timeLeft = 100;
	/**
	 * Calendar second-of-minute seen last, so the countdown ticks when the wall-clock second
	 * changes.
	 */
	int lastSecond = 0;
	
	/**
	 * Guards endGame so the final score is saved and the score screen opened only once; startGame
	 * sets it true again.
	 */
	boolean running = true;
	/**
	 * Loads all textures and fonts immediately; the scene itself is built later by getScene.
	 */
	public GameScene(BaseGameActivity act, Camera c) {
		this.activity = act;
		this.camera = c;
		loadResources();
	}
	private void showScore(int s) {
		this.scoreText.setText(String.valueOf(s));
	}
	private void showComboText(int s) {
		// Each call builds a new Text with room for 26 characters, so several combo labels can be
		// on screen at once while earlier ones fade.
		comboText = new Text(0f, 0f, comboFont, "Ready?", "AAAAAAAAAAAAAAAAAAAAAAAAAA".length(), activity.getVertexBufferObjectManager());
		comboText.setText(new StringBuilder().append(s).append(" Combo!").toString());
		// Centring uses the width measured after the string is set; e.g. a 200-pixel-wide label
		// with the camera centre at x = 400 starts at x = 300.
		comboText.setPosition(camera.getCenterX() - comboText.getWidth() / 2,camera.getCenterY() - comboText.getHeight() / 2);
		
		IEntityModifier.IEntityModifierListener animlistener = new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				handleStart(pModifier, pItem);
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				handleFinish(pModifier, pItem);
				
			}
			public void handleStart(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			// Detaching is posted to the update thread instead of being done directly inside the
			// modifier callback.
			public void handleFinish(IModifier<IEntity> pModifier, final IEntity e) {
				activity.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						e.detachSelf();
						
					}
				});
				
			
			}
		};
		// The three modifiers run at the same time: a scale from 1.5 to 1.0 over 1.5 s, a 2 s
		// rotation from a random angle in (-30, 0] to one in [0, 30) degrees, and a 2 s fade whose
		// end removes the label.
		comboText.registerEntityModifier(new ScaleAtModifier(1.5f, 1.0f, 1.5f, comboText.getWidth()/2, comboText.getHeight()/2));
		comboText.registerEntityModifier(new RotationAtModifier(2.0f,(float) -(Math.random()*30),(float) (Math.random()*30), comboText.getWidth()/2,comboText.getHeight()/2));
		comboText.registerEntityModifier(new AlphaModifier(2.0f, 1.0f, 0.0f,animlistener));
		try {
		scene.attachChild(comboText);
		}catch (Exception e) {
			
		}
	}
	private void showTimeLeft(int t) {
		this.timeText.setText(String.valueOf(t));
	}
	
	private void loadResources() {
		// The background and the kaboom image share one 1024x1024 atlas, with the kaboom at y =
		// 500. The four-frame balloon strip and the two HUD holders share a 1024x512 atlas at y
		// offsets 0, 250 and 350.
		backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas,activity, "games/g4/bgr.png", 0, 0);
		kaboomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas,activity, "games/g4/kaboomok.png", 0,500);
		backgroundAtlas.load();
		
		balloonAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 512, TextureOptions.BILINEAR);
		balloonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(balloonAtlas, activity, "games/g4/balloon.png", 0, 0, 4, 1);
		scoreHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(balloonAtlas, activity, "games/g4/scoreholder.png", 0, 250);
		timeHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(balloonAtlas, activity, "games/g4/timeholder.png", 0, 350);
		balloonAtlas.load();
		
		BitmapTextureAtlas textures = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textures, activity, "gfx/cutestar75.png", 0, 0);
		heartRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textures, activity, "games/g5/heart.png", 100, 0);
		textures.load();
		// Both fonts come from the fonts/ asset folder in the same pink: size 35 for the HUD
		// labels and 50 for the combo text. Each font has its own atlas and is loaded before use.
		FontFactory.setAssetBasePath("fonts/");
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		labelFont = FontFactory.createFromAsset(activity.getFontManager(), fontTexture, activity.getAssets(), "myriad.ttf", 35, true, Color.parseColor("#fa6bb3"));
		
		BitmapTextureAtlas comboFontAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		comboFont = FontFactory.createFromAsset(activity.getFontManager(), comboFontAtlas, activity.getAssets(), "balloon.ttf", 50, true,Color.parseColor("#fa6bb3"));
		
		
		labelFont.load();
		comboFont.load();
	}

	private Scene createScene() {
		this.scene = new Scene();
		countdownBanner = new CountdownBanner(this);
		balloons = new SpriteSpawner(balloonRegion, activity, scene);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		Sprite b = new Sprite(0f, 0f, backgroundRegion,activity.getVertexBufferObjectManager());
		SpriteBackground bgr = new SpriteBackground(b);
		scene.setBackground(bgr);
		// Zeroing "score" before resetting means the first frame reads no hits left over from an
		// earlier round.
		prefsEditor = prefs.edit();
		prefsEditor.putInt("score", 0);
		prefsEditor.commit();
		// resetGame sets the starting values (30 s, base count 5, 1.0 s interval) and queues
		// clearing of children and touch areas.
		this.resetGame();
		scene.setOnAreaTouchListener(this);
		return scene;
	}
	/**
	 * Each call builds and registers a new handler and keeps only the latest in the field, which
	 * is the one resetGame removes.
	 */
	private void registerUpdates() {
		updateHandler = new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Per-frame order is: cull balloons, kaboom, score and combo, then time and power.
				// The five-second kaboom penalty is written when its fade ends and reaches the
				// clock through updateGameLogic on a later frame.
				GameScene.this.updateBalloons();
				GameScene.this.showKaboom();
				GameScene.this.updateScoreAndCombo();
				GameScene.this.updateGameLogic();
			}

			@Override
			public void reset() {

			}
		};
		scene.registerUpdateHandler(updateHandler);
	}
	private void updateBalloons() {

		Iterator<Target> iter = SpriteSpawner.iterateTargets();
		while (iter.hasNext()) {
			Target target = iter.next();

			// Balloons outside x -100..900 or y -100..500 go back to the pool and are dropped from
			// the spawner's list. Removal goes through the iterator so the loop can continue.
			if (target.sprite.getX() < -100f || target.sprite.getX() > 800f + 100f) {
				TargetPool.getInstance(GameScene.this.balloonRegion, GameScene.this.activity, GameScene.this.scene).recyclePoolItem(target);

				// garbage cleanup target
				iter.remove();
				continue;
			}
			if (target.sprite.getY() < -100f || target.sprite.getY() > 480f + 20f) {
				TargetPool.getInstance(GameScene.this.balloonRegion, GameScene.this.activity, GameScene.this.scene).recyclePoolItem(target);

				// garbage cleanup target
				iter.remove();
				continue;
			}
		}

	}
	private void showKaboom() {
		// "booom" acts as a one-shot flag set elsewhere; it is cleared first so the effect plays
		// once per setting.
		if (prefs.getBoolean("booom", false)) {
			prefsEditor.putBoolean("booom", false);
			prefsEditor.commit();
			// Centred on (400, 240), the middle of the 800 by 480 area that the culling bounds
			// use.
			final Sprite k = new Sprite(400f- kaboomRegion.getWidth()/2, 240f-kaboomRegion.getHeight()/2, kaboomRegion,activity.getVertexBufferObjectManager());
			// The two scale steps run in sequence, 1 to 1.5 then back to 1 at 0.2 s each, while a
			// separate 1 s fade runs alongside.
			ScaleAtModifier mod1 = new ScaleAtModifier(0.2f, 1f, 1.5f,k.getWidth()/2,k.getHeight()/2);
			ScaleAtModifier mod2 = new ScaleAtModifier(0.2f, 1.5f, 1.0f,k.getWidth()/2,k.getHeight()/2);
			k.registerEntityModifier(new SequenceEntityModifier(mod1,mod2));
			IEntityModifier.IEntityModifierListener animlistener = new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					handleStart(pModifier, pItem);
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					handleFinish(pModifier, pItem);
					
				}
				public void handleStart(IModifier<IEntity> pModifier, IEntity pItem) {
					
				}
				public void handleFinish(IModifier<IEntity> pModifier, final IEntity e) {
					activity.runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							e.detachSelf();
							// Writing -5 to "time" makes updateGameLogic take five seconds off
							// timeLeft on a later frame and zero the key.
							prefsEditor.putInt("time", -5);
							prefsEditor.commit();
							
						}
					});
					
				
				}
			};
			k.registerEntityModifier(new AlphaModifier(1.0f, 1.0f, 0.0f,animlistener));
			scene.attachChild(k);
			
			
			
		}
	}
	private void updateScoreAndCombo() {

	
		// "score" holds the hit count written elsewhere. A hit is detected only when the count
		// exceeds lastScore, so several hits between two frames count as one combo step.
		int hits = prefs.getInt("score", 0);
		
		
		if (lastScore < hits) {
			long now = System.currentTimeMillis();

			// hits less than a second apart build up the combo
			if (now - lastHitTime < 1000) {
				// E.g. the first hit after a reset sets combo to 0, because lastHitTime is 0; hits
				// 400 ms and 900 ms after it then give 1 and 2, and a gap of 1000 ms or more
				// resets it to 0.
				comboCount++;
				// Only the exact counts 10, 15, 30, 50, 70, 88 and 101 show the combo label. All
				// but 10 also write a "power" value of 1 or 2 for other code to pick up.
				if (comboCount == 101){
					prefsEditor.putInt("power", 1);
					prefsEditor.commit();
					try {
						showComboText(comboCount);
					}catch (Exception e) {
					
					}
				}else if (comboCount == 88) {
					
					prefsEditor.putInt("power", 2);
					prefsEditor.commit();
					try {
						showComboText(comboCount);
					}catch (Exception e) {
					
					}
				}else if (comboCount == 70) {
					
					prefsEditor.putInt("power", 1);
					prefsEditor.commit();
					try {
						showComboText(comboCount);
					}catch (Exception e) {
					
					}
				}else if (comboCount == 50) {
					
					prefsEditor.putInt("power", 1);
					prefsEditor.commit();
					try {
						showComboText(comboCount);
					}catch (Exception e) {
					
					}
				}else if (comboCount == 30) {
					
					prefsEditor.putInt("power", 2);
					prefsEditor.commit();
					try {
						showComboText(comboCount);
					}catch (Exception e) {
					
					}
				}else if (comboCount == 15) {
					
					prefsEditor.putInt("power", 2);
					prefsEditor.commit();
					try {
					showComboText(comboCount);
					}catch (Exception e) {
						
					}
				}else if (comboCount == 10) {
					
					try {
					showComboText(comboCount);
					}catch (Exception e) {
						
					}
				}
		
			} else {
				comboCount = 0;
			}

			// Updated on every detected hit, so a combo continues as long as each gap stays under
			// one second.
			lastHitTime = now;
			lastScore = hits;
			this.showScore(lastScore);
		}
	}

	private void createScoreHud() {
		// The score label sits at (10, 6) inside the holder at (20, 20) and has room for 8
		// characters.
		Sprite bg = new Sprite(20f, 20f, scoreHolderRegion,activity.getVertexBufferObjectManager());
		scoreText = new Text(10f, 6f, labelFont, "0", "--------".length(), activity.getVertexBufferObjectManager());
		scene.attachChild(bg);
		bg.attachChild(scoreText);
	}
	private void updateGameLogic() {
		// Seconds queued by other code, positive or negative, are applied once, and the key is
		// reset to 0.
		int timeDelta = prefs.getInt("time",0);
		if(timeDelta != 0) {
			timeLeft = timeDelta + timeLeft;
			prefsEditor.putInt("time",0);
			prefsEditor.commit();
		}
		// The clock follows wall time, not frame time: it drops by one for each change of the
		// system second seen, so a frame that stalls several seconds still costs one tick.
		int newSecond = Calendar.getInstance().get(Calendar.SECOND);
		if (newSecond != lastSecond ){
			lastSecond = newSecond;
			timeLeft--;
			this.showTimeLeft(timeLeft);
			// Each tick makes two independent 1-in-20 draws: the first may write power 2 and the
			// second power 3, and a hit on the second overwrites the first.
			int i = new Random().nextInt(20);
			if (i == 3){
				prefsEditor.putInt("power", 2);
				prefsEditor.commit();
			}
			i = new Random().nextInt(20);
			if (i == 10){
				prefsEditor.putInt("power", 3);
				prefsEditor.commit();
			}
		}
		
		// showTimeout is called on every frame while timeLeft is zero or below.
		if (timeLeft <= 0) {
			countdownBanner.showTimeout();	
		}
		int finalscore = this.lastScore;
	
		
		
		
		
		// Multiples of 22 write power 3 and multiples of 13 write power 1, on every frame the
		// score stays there. When both hold, as at 0 or 286, the value ends at 1.
		if (finalscore % 22 == 0) {
			prefsEditor.putInt("power", 3);
			prefsEditor.commit();
		}
		if (finalscore % 13 == 0) {
			prefsEditor.putInt("power",1);
			prefsEditor.commit();
		}

		// ramp up difficulty
		if (this.lastScore > 50) {
			// Above 50 hits the spawner uses base count 3 and a 0.8 s interval; above 100 the next
			// block overrides these with 2 and 0.6 s.
			this.balloons.baseCount = 3;
			this.balloons.spawnInterval = 0.8f;

			
		}
		if (this.lastScore > 100) {
			
			this.balloons.baseCount = 2;
			this.balloons.spawnInterval = 0.6f;

		}

		
		
		
		
	}
	private void createTimeHud() {
		// The time holder is at (700, 20); its text starts as "30", matching the 30 s that
		// resetGame sets.
		Sprite bg = new Sprite(700f, 20f, timeHolderRegion,activity.getVertexBufferObjectManager());
		timeText = new Text(10f, 6f, labelFont, "30", "--------".length(), activity.getVertexBufferObjectManager());
		scene.attachChild(bg);
		bg.attachChild(timeText);
	}
	public Scene getScene() {

		// Each call builds a new scene and resets the round, replacing the scene from any earlier
		// call.
		return this.createScene();
	}
	public void startGame() {
		// Zeroing these keys first means the score screen and star count start from nothing this
		// round.
		prefsEditor.putInt("score", 0);
		prefsEditor.putInt("finalScore", 0);
		prefsEditor.putInt("starCount", 0);
		prefsEditor.commit();
		running = true;
		BonusSpawner.createInstance(activity, scene);
		CreatureAssets.getInstance(activity, scene);
		// The spawner is attached before the HUD, so the score and time holders draw over the
		// balloons.
		scene.attachChild(this.balloons);
		createScoreHud();
		createTimeHud();
		SoundManager.getInstance().playMusic();
		countdownBanner.playCountdown();
		

	}
	public void resume() {
		SpriteSpawner.clearAll();
		// Until this handler is registered, no culling, scoring or countdown happens.
		this.registerUpdates();
	}

	public void endGame() {
		if(running) {
			running = false;
		// The saved value is the last score seen by updateScoreAndCombo, which can lag the "score"
		// key by one frame.
		prefsEditor.putInt("finalScore", this.lastScore);
		prefsEditor.commit();
		// show the score screen
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		
		// clear the scene
		
		this.resetGame();
		}
		
	}

	public void resetGame() {
		
		
		SoundManager.createInstance(activity).stopMusic();
		// clear out the scene
		this.scene.unregisterUpdateHandler(this.updateHandler);

		this.lastScore = 0;
		this.comboCount = 0;
		this.lastHitTime = 0l;

		// Starting values for every round; updateGameLogic lowers the spawner settings as the
		// score rises.
		this.timeLeft = 30;
		this.balloons.baseCount = 5;
		this.balloons.spawnInterval = 1.0f;

		// The detach, and the dropping of the touch areas, is deferred to the update thread.
		// Exceptions from it are swallowed.
		activity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					scene.detachChildren();
					scene.clearTouchAreas();
					
				}catch (Exception e) {
					
				}
			}
		});
		
		

	}
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,float pTouchAreaLocalY) {
		
		return false;
	}
	

}
