/*
 * Builds the main menu. Textures load once in the constructor, and each getScene call makes a
 * fresh scene with a background, a logo and five two-frame buttons centred on x = 630. Four
 * buttons show frame 1 while pressed and act on release: start the game through the scene manager,
 * open an instructions overlay, launch the leaderboard activity, or quit. The sound button toggles
 * on release, using the default SharedPreferences key "soundOn" (true when absent), which also
 * picks the button's frame when the menu is built.
 */
package com.obvetro.game2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class MenuScene extends Scene {

	BitmapTextureAtlas menuAtlas;
	BitmapTextureAtlas backgroundAtlas;
	ITextureRegion backgroundRegion;
	ITextureRegion logoRegion;

	ITiledTextureRegion playTiles;
	ITiledTextureRegion instructionsTiles;
	ITiledTextureRegion soundTiles;
	ITiledTextureRegion quitTiles;
	ITiledTextureRegion leaderboardTiles;

	ITextureRegion instructionsRegion;
	ITextureRegion closeRegion;

	TiledSprite playButton;
	TiledSprite instructionsButton;
	TiledSprite leaderboardButton;
	TiledSprite soundButton;
	TiledSprite quitButton;

	Sprite instructionsSprite;
	Sprite closeSprite;
	BaseGameActivity activity;
	SmoothCamera camera;

	public MenuScene(BaseGameActivity act, SmoothCamera cam) {
		activity = act;
		camera = cam;
		this.loadTextures();
	}

	
	/**
	 * While the overlay is up, all five buttons are unregistered so only the close sprite reacts.
	 * The close handler re-registers the same five.
	 */
	private void showInstructions(final Scene scene) {
		scene.unregisterTouchArea(instructionsButton);
		scene.unregisterTouchArea(playButton);
		scene.unregisterTouchArea(soundButton);

		scene.unregisterTouchArea(quitButton);
		scene.unregisterTouchArea(leaderboardButton);

		instructionsSprite = new Sprite(0f, 0f, instructionsRegion, activity.getVertexBufferObjectManager());
		// Positioned at (700, -10) in the coordinates of the overlay it is attached to.
		closeSprite = new Sprite(700f, -10f, closeRegion, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionUp()) {
					SoundManager.createInstance(activity).playSound(1);
					// Detaching the overlay also removes the close sprite attached to it. The
					// close sprite is then unregistered so a later tap on that spot does nothing.
					scene.detachChild(MenuScene.this.instructionsSprite);
					scene.unregisterTouchArea(this);
					scene.registerTouchArea(MenuScene.this.instructionsButton);
					scene.registerTouchArea(MenuScene.this.playButton);
					scene.registerTouchArea(MenuScene.this.soundButton);

					scene.registerTouchArea(MenuScene.this.quitButton);
					scene.registerTouchArea(MenuScene.this.leaderboardButton);

				}
				// Returns true for every event, marking touches on the close sprite as handled.
				return true;
			}
		};

		// Centred on (400, 240); e.g. a 700 by 400 image lands at (50, 40).
		instructionsSprite.setPosition(400f - instructionsSprite.getWidth() / 2, 240f - instructionsSprite.getHeight() / 2);
		scene.registerTouchArea(closeSprite);
		instructionsSprite.attachChild(closeSprite);
		scene.attachChild(instructionsSprite);
	}

	private void loadTextures() {
		menuAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		// Each button sheet is split into two frames side by side, frame 0 for normal and frame 1
		// for pressed or sound off. The sheets are stacked in the atlas at y = 0, 101, 200, 300
		// and 400, with the logo at 500.
		this.playTiles = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/play.png", 0, 0, 2, 1);
		this.instructionsTiles = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/instructions.png", 0, 101, 2, 1);
		this.soundTiles = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/sound.png", 0, 200, 2, 1);
		this.quitTiles = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/quit.png", 0, 300, 2, 1);
		this.leaderboardTiles = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/leaderboards.png",	0, 400, 2, 1);
		this.logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(menuAtlas, activity, "games/ui/4.png", 0, 500);
		menuAtlas.load();
		backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 512, TextureOptions.BILINEAR);
		this.backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, activity, "games/ui/bgrh.png", 0, 0);
		backgroundAtlas.load();
		BitmapTextureAtlas instructionsAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		this.instructionsRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(instructionsAtlas, activity, "games/i/4.png", 0, 0);
		// The close image shares the instructions atlas at x = 820.
		this.closeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(instructionsAtlas, activity, "games/i/close.png", 820, 0);
		instructionsAtlas.load();
	}

	private Scene createMenu() {
		final Scene scene = new Scene();
		// prefs and editor are final so the anonymous button handlers below can use them.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor editor = prefs.edit();

		playButton = new TiledSprite(0f, 0f, playTiles, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Down plays the click and shows frame 1; up restores frame 0 and switches to the
				// main game state. The instructions, leaderboard and quit buttons follow the same
				// pattern.
				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.createInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					this.setCurrentTileIndex(0);
					SceneManager.getInstance().setState(SceneManager.SceneState.MAINGAME);

				}
				return true;
			};
		};
		instructionsButton = new TiledSprite(0f, 0f, instructionsTiles, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.createInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					this.setCurrentTileIndex(0);
					// Passing the local scene lets the overlay and its close handler work on the
					// scene this button belongs to.
					showInstructions(scene);
				}

				return true;
			};
		};

		leaderboardButton = new TiledSprite(0f, 0f, leaderboardTiles, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.createInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					this.setCurrentTileIndex(0);
					// The leaderboard screen starts as a separate activity, with these two extras
					// passed to it.
					Intent intent = new Intent(activity, LeaderboardsScreenActivity.class);
					intent.putExtra("mode", 3);
					intent.putExtra("leaderboard", 0);
					activity.startActivity(intent);

				}
				return true;
			};
		};

		soundButton = new TiledSprite(0f, 0f, soundTiles, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Toggles only on release. When sound is on or never set, it is switched off and
				// frame 1 shown; otherwise it is switched on, a click is played and frame 0 shown.
				// The manager's flag and the stored key change together.
				if (pSceneTouchEvent.isActionUp()) {
					if (prefs.getBoolean("soundOn", true) == true) {
						SoundManager.createInstance(activity).soundOn = false;
						editor.putBoolean("soundOn", false);
						editor.commit();
						this.setCurrentTileIndex(1);

					} else {
						SoundManager.createInstance(activity).soundOn = true;
						SoundManager.createInstance(activity).playSound(1);
						editor.putBoolean("soundOn", true);
						editor.commit();
						this.setCurrentTileIndex(0);
					}

					editor.commit();
				}

				return true;
			};
		};
		quitButton = new TiledSprite(0f, 0f, quitTiles, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.createInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					this.setCurrentTileIndex(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					activity.finish();
				}
				return true;
			};
		};

		// The frame comes from the stored setting, so the button matches the sound state each time
		// the menu is rebuilt.
		if (prefs.getBoolean("soundOn", true)) {
			this.soundButton.setCurrentTileIndex(0);
		} else {
			this.soundButton.setCurrentTileIndex(1);
		}
		Sprite logo = new Sprite(0f, 0f, logoRegion, activity.getVertexBufferObjectManager());
		Sprite b = new Sprite(0f, 0f, backgroundRegion, activity.getVertexBufferObjectManager());
		final SpriteBackground bgr = new SpriteBackground(b);

		// The logo is vertically centred on y = 240 at the left, and each button is horizontally
		// centred on x = 630 at a fixed y.
		logo.setPosition(35f, 240f - logo.getHeight() / 2);
		playButton.setPosition(630f - playButton.getWidth() / 2, 50f);
		instructionsButton.setPosition(630f - instructionsButton.getWidth() / 2, 165f);
		leaderboardButton.setPosition(630f - leaderboardButton.getWidth() / 2,238f);
		soundButton.setPosition(630f - soundButton.getWidth() / 2, 312f);
		quitButton.setPosition(630f - quitButton.getWidth() / 2, 384f);

		scene.setBackground(bgr);
		scene.attachChild(logo);

		// Attaching and registering are separate steps: a button that is attached but not
		// registered is drawn but gets no touches.
		scene.attachChild(playButton);
		scene.registerTouchArea(playButton);
		scene.attachChild(instructionsButton);
		scene.registerTouchArea(instructionsButton);

		scene.attachChild(leaderboardButton);
		scene.registerTouchArea(leaderboardButton);

		scene.attachChild(soundButton);
		scene.registerTouchArea(soundButton);

		scene.attachChild(quitButton);
		scene.registerTouchArea(quitButton);

		return scene;
	}

	private void cleanup() {

	}

	public Scene getScene() {
		// Each call builds a new scene and new button objects, replacing the fields that
		// showInstructions uses.
		Scene scene = this.createMenu();
		this.cleanup();
		return scene;
	}

}
