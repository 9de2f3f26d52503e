/*
 * Android activity that hosts the game on AndEngine. It configures an 800x480 fixed-landscape
 * smooth camera with music and sound, creates the SceneManager singleton while resources load, and
 * shows its menu scene. It then sets the MENU state and initialises the other screens. Pause and
 * resume stop and restart the engine and music, and the back key either returns to the menu or
 * ends the process.
 */
package com.obvetro.audio;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.touch.controller.MultiTouchController;
import org.andengine.ui.activity.BaseGameActivity;

public class Main extends BaseGameActivity {
	SmoothCamera camera;
	SceneManager sceneManager;	


	@Override
	public void onBackPressed() {
		// The reset runs on every back press, before the state check. From the menu the process is
		// killed; from any other state the game returns to the menu.
		sceneManager.resetGame();
		if(sceneManager.getState() == SceneManager.SceneState.MENU)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
		else
		{
			sceneManager.setState(SceneManager.SceneState.MENU);
		}
	}
	@Override
	public org.andengine.engine.options.EngineOptions onCreateEngineOptions() {
		// This gives an 800x480 view at the origin, a maximum scroll speed of 20 on x and 100 on
		// y, and a zoom change rate of 1.
		camera = new SmoothCamera(0, 0, 800, 480, 20, 100, 1);
        EngineOptions options = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE_FIXED, new FillResolutionPolicy(), camera);
                options.getAudioOptions().setNeedsMusic(true);
                options.getAudioOptions().setNeedsSound(true);
                return options;
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback callback) {
		mEngine.setTouchController(new MultiTouchController());
		// Initiate singelton
		sceneManager = SceneManager.init(this, mEngine, camera);
		callback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback callback) {
		mEngine.registerUpdateHandler(new FPSLogger());
		callback.onCreateSceneFinished(sceneManager.createMenuScene());
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		mEngine.stop();
		disableAccelerationSensor();
		SoundManager.getInstance(this).pauseMusic();
	}

	@Override
	public void onPopulateScene(Scene scene, OnPopulateSceneCallback callback) {
		sceneManager.setState(SceneManager.SceneState.MENU);
		sceneManager.initScreens();
		callback.onPopulateSceneFinished();

	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		mEngine.start();
		SoundManager.getInstance(this).resumeMusic();
		
	}
}
