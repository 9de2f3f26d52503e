/*
 * Android activity that sets up an 800x480 landscape engine with a chase camera and with sound and
 * music enabled. The engine calls its callbacks in order: engine options, then resources (creates
 * the scene manager), then scene (the menu scene becomes the first scene), then populate (switches
 * to the menu and initialises the other scenes). Pause and resume stop and restart the engine and
 * music. Back stops the game and either returns to the menu or, from the menu, ends the process.
 */
package com.obvetro.app;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.FPSLogger;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.BaseGameActivity;

public class Main extends BaseGameActivity {
	SceneManager sceneManager;
	SmoothCamera camera;

	@Override
	public EngineOptions onCreateEngineOptions() {
		// camera that follows a chase entity with a horizontal offset
		camera = new SmoothCamera(0, 0, 800, 480, 500, 500, 1) {
			private IEntity chaseEntity;

			@Override
			public void setChaseEntity(IEntity chaseEntity) {
				this.chaseEntity = chaseEntity;
			}

			@Override
			public void updateChaseEntity() {
				if (chaseEntity != null) {
					final float[] cameraCenterCoordinates = chaseEntity
							.getSceneCenterCoordinates();

					// The centre sits 100 px right of the entity, so the entity appears 100 px
					// left of screen centre and more of the scene to its right is in view.
					final float x = cameraCenterCoordinates[0] + 100;
					final float y = cameraCenterCoordinates[1] + 0;

					setCenter(x, y);
				}
			}

		};

		// set engine options
		EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE_FIXED,
				new FillResolutionPolicy(), camera);

		// set audio options
		engineOptions.getAudioOptions().setNeedsMusic(true);
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback cb) {
		// scene manager
		sceneManager = SceneManager.createInstance(this, mEngine, camera);
		cb.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback cb) {
		mEngine.registerUpdateHandler(new FPSLogger());
		cb.onCreateSceneFinished(sceneManager.createMenuScene());

	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		mEngine.stop();
		disableAccelerationSensor();
		AudioManager.getOrCreate(this).pauseMusic();
	}

	@Override
	public void onPopulateScene(Scene scene, IGameInterface.OnPopulateSceneCallback cb) {

		// show the menu
		sceneManager.switchTo(SceneManager.SceneType.MENU);

		// initialize scenes
		sceneManager.initScenes();

		cb.onPopulateSceneFinished();
	}

	@Override
	public void onBackPressed() {
		// The game is stopped first in both branches, whether the back press quits or returns to
		// the menu.
		sceneManager.stopGame();
		// if the menu is visible, quit the application
		if (sceneManager.getCurrentType() == SceneManager.SceneType.MENU) {
			android.os.Process
					.killProcess(android.os.Process.myPid());
			finish();

		} else {
			sceneManager.switchTo(SceneManager.SceneType.MENU);
		}
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();
		mEngine.start();
		AudioManager.getOrCreate(this).resumeMusic();
	}
}
