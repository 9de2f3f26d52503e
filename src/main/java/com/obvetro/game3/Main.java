/*
 * Drives the game lifecycle in the order AndEngine calls it. Engine options fix an 800x480
 * landscape camera that follows an entity, and onCreateResources builds the SceneManager.
 * onCreateScene hands over the menu scene, and onPopulateScene switches to the menu before
 * building the remaining scenes. Pausing and resuming stop and start the engine, the accelerometer
 * and the music together, and the back key either returns to the menu or ends the process.
 */
package com.obvetro.game3;

import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.input.sensor.acceleration.AccelerationData;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.controller.MultiTouchController;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Activity that sets up the camera and engine, hands scene building to SceneManager and steers the
 * rabbit with the accelerometer's x axis.
 */
public class Main extends BaseGameActivity implements IAccelerationListener {

	SmoothCamera camera;
	SceneManager sceneManager;
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		// The velocity limits of 999999 and 99999 make the camera move almost at once. The
		// override replaces SmoothCamera's own chasing: it centres the view 100 units above the
		// chased entity's centre. For example, an entity centred at (700, 600) gives a camera
		// centre of (700, 500).
		camera = new SmoothCamera(0,0,800,480,999999,99999,1)
		{
			private IEntity chaseEntity;
			
			@Override
			public void setChaseEntity(IEntity chaseEntity)
			{
				this.chaseEntity = chaseEntity;
			}
			
			@Override
			public void updateChaseEntity()
			{
				if(this.chaseEntity != null)
				{
					final float x;
					final float y;
					float[] sceneCenter = chaseEntity.getSceneCenterCoordinates();
					x = sceneCenter[0]+0;
					y = sceneCenter[1]-100;
					this.setCenter(x, y);
				}
			}
		};
		// With bounds enabled, the 800x480 view stays inside the 1400x1024 world. Its centre
		// therefore stays within x 400 to 1000 and y 240 to 784.
		camera.setBounds(0, 0, 1400, 1024);
		camera.setBoundsEnabled(true);
		// FillResolutionPolicy stretches the camera view to the whole screen, whatever the aspect
		// ratio.
		EngineOptions options = new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE_FIXED, new FillResolutionPolicy(), camera);
		options.getAudioOptions().setNeedsMusic(true);
		options.getAudioOptions().setNeedsSound(true);
		return options;
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) {
		mEngine.setTouchController(new MultiTouchController());
		sceneManager = SceneManager.getOrCreate(this, mEngine, camera);
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) {
		// FPSLogger logs the frame rate for as long as the engine runs.
		mEngine.registerUpdateHandler(new FPSLogger());
		pOnCreateSceneCallback.onCreateSceneFinished(sceneManager.createMenuScene());
	}

	@Override
	public void onPopulateScene(Scene pScene,
			IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) {
		// The menu is shown first, and the other scenes are then built.
		sceneManager.switchScene(SceneManager.SceneType.MENU);
		sceneManager.createScenes();
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}
	
	@Override
	public void onAccelerationChanged(AccelerationData pAccelerationData) {
		// Ignores readings while there is no rabbit body. Only horizontal velocity follows the tilt,
		// and vertical velocity is kept so jumps and falls continue. Example: an x reading of 4
		// gives 6 units/s sideways.
		if(sceneManager.mainGameScreen.player.rabbitBody != null)
		{
			final Body rabbitBody = sceneManager.mainGameScreen.player.rabbitBody;
			rabbitBody.setLinearVelocity(pAccelerationData.getX() * 1.5f, rabbitBody.getLinearVelocity().y);
		}
	}

	@Override
	public void onAccelerationAccuracyChanged(AccelerationData pAccelerationData) {
		
	}
	
	@Override public void onBackPressed(){
		// The current scene is released before the check. On the menu, the process is killed; on
		// any other scene, the game returns to the menu.
		sceneManager.releaseScene();
		if(sceneManager.getCurrentScene() == SceneManager.SceneType.MENU){
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
		}else{
			sceneManager.switchScene(SceneManager.SceneType.MENU);
		}
	}
	
	@Override
	public void onResumeGame() {
		super.onResumeGame();
		// The engine is restarted explicitly, matching the explicit stop in onPauseGame.
		this.mEngine.start();
		this.enableAccelerationSensor(this);
		SoundManager.getOrCreateInstance(Main.this).resumeMusic();
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		this.mEngine.stop();
		this.disableAccelerationSensor();
		SoundManager.getOrCreateInstance(Main.this).pauseMusic();
	}

}
