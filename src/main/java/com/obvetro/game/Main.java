package com.obvetro.game;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;

public class Main extends BaseGameActivity 
{
	SmoothCamera camera;
	SceneManager sceneManager;
	
	/**
	 * Back always ends the main game first. On the menu it ends the process; on any other scene
	 * it returns to the menu instead of quitting.
	 */
	@Override
	public void onBackPressed()
	{
		// Custom backbutton behaviour:
		// End the game when on backbutton press
		// and don't let the game quit, if currentsceneType is Maingame
		sceneManager.endMainGame();
		
		if(sceneManager.getCurrentSceneType()==SceneManager.SceneType.MENU)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}
		else
		{
			sceneManager.setCurrentSceneType(SceneManager.SceneType.MENU);
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() 
	{
		// Camera covers 480x800 from the origin, with max speed 20 on x, 500 on y and zoom change
		// 1; the scenes centre sprites on x = 240.
		camera = new SmoothCamera(0, 0, 480, 800, 20,500, 1);
	
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(), camera);
		engineOptions.getAudioOptions().setNeedsMusic(true);
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(
			IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) {
		// Needs the camera built in onCreateEngineOptions; onBackPressed also relies on this
		// manager existing.
		sceneManager = SceneManager.getOrCreateInstance(this,mEngine,camera);
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	
	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback callback) {
		mEngine.registerUpdateHandler(new FPSLogger());
		callback.onCreateSceneFinished(sceneManager.createMenuScene());
	}
	
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		mEngine.stop();
		disableAccelerationSensor();
		SoundManager.getOrCreateInstance(this).pauseMusic();
		
	}
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		mEngine.start();
		SoundManager.getOrCreateInstance(this).resumeMusic();
	}
	 
	

	@Override
	public void onPopulateScene(Scene scene, IGameInterface.OnPopulateSceneCallback callback) {
		sceneManager.setCurrentSceneType(SceneManager.SceneType.MENU);
		sceneManager.createScenes();
		callback.onPopulateSceneFinished();
		
	}
}
