/*
 * Android activity that hosts the AndEngine game and hands scene work to SceneManager. The engine
 * calls onCreateEngineOptions, onCreateResources, onCreateScene and onPopulateScene in that order.
 * The camera therefore exists before SceneManager receives it, and the menu scene is built before
 * the scenes are initialised. Pausing stops the engine and music, and resuming restarts both.
 */
package com.obvetro.cuteplanet.game;

import com.obvetro.cuteplanet.game.SceneManager.SceneType;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.ui.activity.BaseGameActivity;

public class Main extends BaseGameActivity {

	SmoothCamera camera;
	SceneManager sceneManager;

	/**
	 * The game is ended before the scene is checked. Back from the menu ends the process; back
	 * from anywhere else returns to the menu.
	 */
	public void onBackPressed() {
		sceneManager.endGame();

		if (sceneManager.getCurrentScene() == SceneType.MENU) {
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		} else {
			sceneManager.setCurrentScene(SceneType.MENU);
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Sets a 480 by 800 portrait view. The last three arguments cap horizontal and vertical
		// camera speed and the rate of zoom change.
		camera = new SmoothCamera(0, 0, 480, 800, 20, 500, 1);

		// Runs full screen, and FillResolutionPolicy stretches the view to fill the screen
		// whatever its aspect ratio.
		final EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.PORTRAIT_FIXED,
				new FillResolutionPolicy(), camera);
		// Music and sound must be enabled here, in the engine options, before any audio can be
		// created.
		engineOptions.getAudioOptions().setNeedsMusic(true);
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback cb) {
		// The camera built in onCreateEngineOptions is passed on here.
		sceneManager = SceneManager.getOrCreateInstance(this, mEngine, camera);
		cb.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback cb) {

		// Logs the frame rate periodically while the engine runs.
		mEngine.registerUpdateHandler(new FPSLogger());

		cb.onCreateSceneFinished(sceneManager.createMenuScene());
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		mEngine.stop();
		disableAccelerationSensor();
		AudioManager.getOrCreateInstance(this).pauseMusic();
	}

	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback cb) {
		// MENU is set as current before initScenes runs.
		sceneManager.setCurrentScene(SceneType.MENU);
		sceneManager.initScenes();
		cb.onPopulateSceneFinished();

	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		mEngine.start();
		AudioManager.getOrCreateInstance(this).resumeMusic();
	}
}
