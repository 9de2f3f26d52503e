package com.obvetro.audio;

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

/**
 * @brief Handles the creating and managment of all buttons and background image
 *        of the main menu.
 */
public class MenuScene extends Scene {

	/*************************
	 * 
	 * Variables *
	 * 
	 *************************/

	BitmapTextureAtlas mainAtlas, backgroundAtlas;

	// References needed
	BaseGameActivity activity;
	SmoothCamera camera;

	// Textures for TiledSprites
	ITiledTextureRegion playButtonRegion, instructionsButtonRegion,
			soundButtonRegion, quitButtonRegion, leaderboardsButtonRegion;

	// Textures for Sprite
	ITextureRegion leftBannerRegion, backgroundRegion, helpBackgroundRegion,
			closeButtonRegion;

	// TiledSprites for handling multiple states
	TiledSprite playSprite, instructionsSprite, leaderboardsSprite,
			soundSprite, quitSprite;

	// Sprites for overlays, background, ect.
	Sprite helpOverlaySprite, closeSprite;

	/*************************
	 * 
	 * Constructors *
	 * 
	 *************************/

	public MenuScene(BaseGameActivity activity, SmoothCamera camera) {

		// The activity must be stored before loadTextures() runs, because every atlas and region
		// it builds uses the activity's texture manager and assets.
		this.activity = activity;
		this.camera = camera;

		// Load menu images
		loadTextures();
	}

	/*************************
	 * 
	 * Private Methods *
	 * 
	 *************************/

	/**
	 * @brief Shows the help overlay when the instructions button is pressed and
	 *        handles the extra close button for the overlay.
	 * 
	 * @param scene
	 *            : Scene to attach the help overlay to.
	 */
	private void showHelp(final Scene scene) {

		// Disable current touch areas
		scene.unregisterTouchArea(instructionsSprite);
		// All five menu buttons are unregistered so taps on the overlay cannot reach the buttons
		// underneath. The close button below re-registers exactly these five.
		scene.unregisterTouchArea(playSprite);
		scene.unregisterTouchArea(soundSprite);
		scene.unregisterTouchArea(quitSprite);
		scene.unregisterTouchArea(leaderboardsSprite);

		// adds help background, with buttons to it.
		helpOverlaySprite = new Sprite(0, 0, helpBackgroundRegion,
				activity.getVertexBufferObjectManager());

		// Add in close button to help overlay
		closeSprite = new Sprite(700, -10, closeButtonRegion,
				activity.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// When pushed, remove help and re-enable original touch areas
				if (pSceneTouchEvent.isActionUp()) {
					SoundManager.getInstance(activity).playEffect(1);
					// The close sprite is a child of the overlay, so detaching the overlay also
					// removes it from view.
					scene.detachChild(helpOverlaySprite);

					// The close button is gone with the overlay
					scene.unregisterTouchArea(this);

					// Re-enable original touch areas
					scene.registerTouchArea(instructionsSprite);
					scene.registerTouchArea(playSprite);
					scene.registerTouchArea(soundSprite);
					scene.registerTouchArea(quitSprite);
					scene.registerTouchArea(leaderboardsSprite);
				}
				return true;
			}

		};

		// Attach help overlay to scene -- position with close button.
		helpOverlaySprite.setPosition(400 - helpOverlaySprite.getWidth() / 2,
				240 - helpOverlaySprite.getHeight() / 2);
		scene.registerTouchArea(closeSprite);
		helpOverlaySprite.attachChild(closeSprite);
		scene.attachChild(helpOverlaySprite);
	}

	/**
	 * @brief Loads all textures for the main menu.
	 */
	private void loadTextures() {

		// Main Atlas for most of the images
		mainAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024,
				1024, TextureOptions.BILINEAR);

		// Load Buttons
		playButtonRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mainAtlas, activity,
						"games/ui/play.png", 0, 0, 2, 1);
		// Each button is a 2 x 1 tiled region: tile 0 is the normal state and tile 1 the pressed
		// state. Buttons are stacked in bands at y 0, 101, 200, 300 and 400, so a button image
		// must fit its band or it will overlap the next one in the atlas.
		instructionsButtonRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mainAtlas, activity,
						"games/ui/instructions.png", 0, 101, 2, 1);
		soundButtonRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mainAtlas, activity,
						"games/ui/sound.png", 0, 200, 2, 1);
		quitButtonRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mainAtlas, activity,
						"games/ui/quit.png", 0, 300, 2, 1);
		leaderboardsButtonRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mainAtlas, activity,
						"games/ui/leaderboards.png", 0, 400, 2, 1);

		// The banner sits below the buttons at y 500 in the same 1024 x 1024 atlas.
		leftBannerRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mainAtlas, activity, "games/ui/5.png", 0, 500);
		// The atlas is loaded only after all of its regions have been placed.
		mainAtlas.load();

		// Background Atlas
		backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(),
				1024, 512, TextureOptions.BILINEAR);
		backgroundRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(backgroundAtlas, activity,
						"games/ui/bgrh.png", 0, 0);
		backgroundAtlas.load();

		// Help Atlas for help Overlay
		BitmapTextureAtlas helpAtlas = new BitmapTextureAtlas(
				activity.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR);
		helpBackgroundRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(helpAtlas, activity, "games/i/5.png", 0, 0);
		// The close image is placed at x 820 in the help atlas, so the help background must be no
		// wider than 820 pixels.
		closeButtonRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(helpAtlas, activity, "games/i/close.png", 820,
						0);
		helpAtlas.load();
	}

	/**
	 * @brief Creates all elements on the screen for the main menu.
	 * 
	 * @return Menu Scene
	 */
	private Scene createMenuScene() {

		// Scene holding the menu
		final Scene scene = new Scene();

		// Used for sound on/off management
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// One editor is created here and reused for every sound toggle.
		final SharedPreferences.Editor editor = preferences.edit();

		playSprite = new TiledSprite(0, 0, playButtonRegion,
				activity.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Don't play sound on release, or show new level
				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.getInstance(activity).playEffect(1);
					setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					SceneManager.getInstance().setState(
							SceneManager.SceneState.MAINGAME);
				}

				return true;
			}

		};

		instructionsSprite = new TiledSprite(0, 0, instructionsButtonRegion,
				activity.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Don't play sound on release, or remove help screen (handled
				// in showHelp screen
				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.getInstance(activity).playEffect(1);
					setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					showHelp(scene);
				}

				return true;
			}

		};

		leaderboardsSprite = new TiledSprite(0, 0, leaderboardsButtonRegion,
				activity.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Switch to leaderboard screen
				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.getInstance(activity).playEffect(1);
					setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					Intent intent = new Intent(activity,
							LeaderboardsScreenActivity.class);
					// The extras "mode" and "leaderboard" are read by the Scoreloop leaderboard
					// screen.
					intent.putExtra("mode", 4);
					intent.putExtra("leaderboard", 0);

					activity.startActivity(intent);
				}

				return true;
			}

		};

		soundSprite = new TiledSprite(0, 0, soundButtonRegion,
				activity.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Toggle on current or off
				if (pSceneTouchEvent.isActionUp()) {
					// The sound toggle acts only on release. The preference defaults to true, so
					// sound counts as on until it is first turned off. When sound is turned back
					// on, soundOn is set before the click is played.
					if (preferences.getBoolean("soundOn", true)) {
						SoundManager.getInstance(activity).soundOn = false;
						editor.putBoolean("soundOn", false);
						editor.commit();
						setCurrentTileIndex(1);
					} else {
						SoundManager.getInstance(activity).soundOn = true;
						SoundManager.getInstance(activity).playEffect(1);
						editor.putBoolean("soundOn", true);
						editor.commit();
						setCurrentTileIndex(0);
					}

					editor.commit();
				}

				return true;
			}

		};

		quitSprite = new TiledSprite(0, 0, quitButtonRegion,
				activity.getVertexBufferObjectManager()) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Kill the process and finish() the activity
				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.getInstance(activity).playEffect(1);
					setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					activity.finish();
				}

				return true;
			}

		};

		// on or off sound
		if (preferences.getBoolean("soundOn", true)) {
			soundSprite.setCurrentTileIndex(0);
		} else {
			soundSprite.setCurrentTileIndex(1);
		}

		// Sprites for the banner and the background
		Sprite leftBanner = new Sprite(0, 0, leftBannerRegion,
				activity.getVertexBufferObjectManager());
		Sprite bgSprite = new Sprite(0, 0, backgroundRegion,
				activity.getVertexBufferObjectManager());

		final SpriteBackground background = new SpriteBackground(bgSprite);
		// The banner is vertically centered on y 240, 35 pixels from the left edge.
		leftBanner.setPosition(35, 240 - leftBanner.getHeight() / 2);
		// Each button is horizontally centered on x 630. For example, a 200-wide button starts at
		// x 530.
		playSprite.setPosition(630 - playSprite.getWidth() / 2, 50);
		instructionsSprite.setPosition(
				630 - instructionsSprite.getWidth() / 2, 165);
		leaderboardsSprite.setPosition(630 - leaderboardsSprite.getWidth() / 2,
				238);
		soundSprite.setPosition(630 - soundSprite.getWidth() / 2, 312);
		quitSprite.setPosition(630 - quitSprite.getWidth() / 2, 384);

		// Set background of scene
		scene.setBackground(background);

		// Add in Banner and buttons -- make sure to attach touch areas
		scene.attachChild(leftBanner);
		// Each button must be both attached (drawn) and registered (touchable). showHelp
		// unregisters and re-registers these same five.
		scene.attachChild(playSprite);
		scene.registerTouchArea(playSprite);

		scene.attachChild(instructionsSprite);
		scene.registerTouchArea(instructionsSprite);

		scene.attachChild(leaderboardsSprite);
		scene.registerTouchArea(leaderboardsSprite);

		scene.attachChild(soundSprite);
		scene.registerTouchArea(soundSprite);

		scene.attachChild(quitSprite);
		scene.registerTouchArea(quitSprite);

		return scene;
	}

	/**
	 * @brief Hook run after the menu scene is created; does nothing.
	 */
	private void onSceneReady() {

	}

	/*************************
	 * 
	 * Public Methods *
	 * 
	 *************************/

	/**
	 * @brief Calls all relevant methods to operate the main menu.
	 * 
	 * @return Main menu scene/
	 */
	public Scene createScene() {

		Scene scene = createMenuScene();
		// onSceneReady runs only after every element of the menu has been built and attached.
		onSceneReady();
		return scene;
	}

}
