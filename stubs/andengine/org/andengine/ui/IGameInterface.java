// Stand-in for the AndEngine engine: the steps a game goes through.
package org.andengine.ui;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

/**
 * Lacks AndEngine's onGameCreated, onDestroyResources and onGameDestroyed steps, and createGame,
 * Step and run exist only in this stub.
 */
public interface IGameInterface {
	EngineOptions onCreateEngineOptions();

	void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception;

	void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception;

	void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception;

	void onResumeGame();

	void onPauseGame();

	interface OnCreateResourcesCallback {
		void onCreateResourcesFinished();
	}

	interface OnCreateSceneCallback {
		void onCreateSceneFinished(Scene pScene);
	}

	interface OnPopulateSceneCallback {
		void onPopulateSceneFinished();
	}

	/** Runs onCreateResources, onCreateScene, engine.setScene and onPopulateScene, each after the previous callback. */
	static void createGame(IGameInterface pGame, org.andengine.engine.Engine pEngine, Runnable pOnGameCreated) {
		run(() -> pGame.onCreateResources(() -> run(() -> pGame.onCreateScene(scene -> {
			pEngine.setScene(scene);
			run(() -> pGame.onPopulateScene(scene, pOnGameCreated::run));
		}))));
	}

	interface Step {
		void run() throws Exception;
	}

	static void run(Step pStep) {
		try {
			pStep.run();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
