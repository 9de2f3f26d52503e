/*
 * Singleton that owns the menu, game and score scenes and swaps which one the engine shows.
 * getInstance returns null until createInstance has run, and later createInstance calls return the
 * first instance and ignore their arguments.
 */
package com.obvetro.app;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

public class SceneManager {

	private static SceneManager instance = null;
	public enum SceneType {MENU, MAINGAME, SCORE}

	//UI scenes
	private SceneType currentType;
	private Scene menuScene;
	private Scene mainGameScene;
	private Scene scoreScene;

	//Layout
	SealGameScene mainGameScreen;
	ScoreScene scoreScreen;

	//Core
	public Engine engine;
	public SmoothCamera camera;

	//Utils
	private BaseGameActivity activity;

	public SceneManager(BaseGameActivity activity, Engine engine, SmoothCamera camera) {

		this.activity = activity;
		this.engine = engine;
		this.camera = camera;
	}

	public synchronized static SceneManager getInstance() {

		return instance;
	}

	public synchronized static SceneManager createInstance(BaseGameActivity activity, Engine engine, SmoothCamera camera) {

		if (instance == null) {

			instance = new SceneManager(activity, engine, camera);
		}

		return instance;
	}

	/**
	 * MAINGAME and SCORE need initScenes first, and MENU needs createMenuScene.
	 */
	public void switchTo(final SceneType type) {

		// Set before the switch, so getCurrentType reports the requested type even when that scene
		// was never built.
		this.currentType = type;

		switch(type){

			case MENU:

				// Keeps X and moves the vertical centre to half the camera height: 240 for a
				// camera 480 tall.
				this.camera.setCenter(this.camera.getCenterX(), this.camera.getHeight() / 2);
				this.engine.setScene(this.menuScene);
				break;

			case MAINGAME:

				//Start game here
				this.engine.setScene(mainGameScene);
				mainGameScreen.startGame();
				break;

			case SCORE:

				this.engine.setScene(scoreScene);
				scoreScreen.updateScores();
				break;
			default:
				break;
		}
	}

	public Scene createMenuScene() {

		// Only the built Scene is kept; the MenuScene object itself is not stored.
		this.menuScene = new MenuScene(activity, this.camera).getScene();
		this.currentType = SceneType.MENU;
		return this.menuScene;
	}

	public void stopGame() {

		mainGameScreen.stopGame();
	}

	public void initScenes() {

		mainGameScreen = new SealGameScene(activity, this.camera);
		scoreScreen = new ScoreScene(activity, this.camera);

		mainGameScene = mainGameScreen.getScene();
		scoreScene = scoreScreen.getScene();
	}

	public SceneType getCurrentType() {

		return this.currentType;
	}
}
