/*
 * Android activity that runs the game engine's lifecycle. It configures a fixed-landscape 800x480
 * camera with music and sound enabled. The scene manager is created in onCreateResources,
 * onCreateScene shows its menu scene, and onPopulateScene builds the remaining scenes. The engine
 * calls these in that order, so sceneManager is set before the later two use it. Back at the menu
 * ends the process and back elsewhere returns to the menu. Pausing stops the engine, the
 * acceleration sensor and the music, and resuming restarts the engine and the music.
 */
package com.obvetro.game2;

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
		// Music is stopped and the game reset on every back press, before the state is checked.
		SoundManager.createInstance(this).stopMusic();
		sceneManager.resetGame();
		
		// At the menu, back ends the whole process; from any other state it returns to the menu.
		if(sceneManager.getState() == SceneManager.SceneState.MENU) {
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		} else {
			sceneManager.setState(SceneManager.SceneState.MENU);
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		EngineOptions engOpts;
		
		// SmoothCamera arguments are position (0,0), size 800x480, maximum velocities 20 and 100,
		// and zoom factor change 1.0.
		camera = new SmoothCamera(0, 0, 800, 480, 20, 100, 1.0f);
		
		// The first argument requests fullscreen, and FillResolutionPolicy stretches the 800x480
		// view to fill the screen.
		engOpts = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE_FIXED, new FillResolutionPolicy(), camera);		
		
		engOpts.getAudioOptions().setNeedsMusic(true);
		engOpts.getAudioOptions().setNeedsSound(true);
		
		return engOpts;
	}

	@Override
	public void onCreateResources(
			org.andengine.ui.IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		
		mEngine.setTouchController(new MultiTouchController());			
		// The engine calls onCreateScene and onPopulateScene after this callback, and both rely on
		// sceneManager being set here.
		sceneManager = SceneManager.createInstance(this, mEngine, camera);		
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(
			org.andengine.ui.IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		
		mEngine.registerUpdateHandler(new FPSLogger());
		
		Scene scene = sceneManager.buildMenuScene();
		pOnCreateSceneCallback.onCreateSceneFinished(scene);		
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
	
		mEngine.stop();
		disableAccelerationSensor();
		SoundManager.createInstance(this).pauseMusic();
	}

	@Override
	public void onPopulateScene(
			Scene pScene,
			org.andengine.ui.IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		
		// State is set to MENU before buildScenes runs.
		sceneManager.setState(SceneManager.SceneState.MENU);
		sceneManager.buildScenes();
		pOnPopulateSceneCallback.onPopulateSceneFinished();			
	}
	
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		
		mEngine.start();
		SoundManager.createInstance(this).resumeMusic();
	}
}
