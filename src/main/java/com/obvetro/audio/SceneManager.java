package com.obvetro.audio;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * @brief Handles the scene switching while tracking state.
 */
public class SceneManager {

	/*************************
	 * 
	 * Variables *
	 * 
	 *************************/

	// Keeps references to all game scenes
	private Scene menuScene, gameScene, scoreScene;

	// Keeps track of current state
	private SceneState state;

	// Singleton instance
	private static SceneManager instance = null;

	private BaseGameActivity activity;

	public Engine engine;
	public SmoothCamera camera;

	// Group functioning objects
	GameScene gameScreen;
	GameOverScene scoreScreen;

	// Different scenes available
	public enum SceneState {
		MENU, MAINGAME, SCORE
	}

	/*************************
	 * 
	 * Constructors *
	 * 
	 *************************/

	public SceneManager(BaseGameActivity activity, Engine engine,
			SmoothCamera camera) {

		this.activity = activity;
		this.engine = engine;
		this.camera = camera;
	}

	/*************************
	 * 
	 * Public Methods *
	 * 
	 *************************/

	public static synchronized SceneManager getInstance() {
		// This returns null until init has been called. The menu buttons rely on it inside their
		// touch handlers.
		return instance;
	}

	public static synchronized SceneManager init(BaseGameActivity activity,
			Engine engine, SmoothCamera camera) {

		// Only the first call creates the instance. Later calls ignore their arguments and return
		// that first instance.
		if (instance == null) {
			instance = new SceneManager(activity, engine, camera);
		}

		return instance;
	}

	public void setState(SceneState newState) {
		state = newState;

		// MENU needs createMenuScene, and MAINGAME and SCORE need initScreens, to have run first.
		// Otherwise a null scene is set.
		switch (state) {
		case MENU:
			// Returning to the menu keeps the camera's X and resets its Y center to half the
			// camera height.
			camera.setCenter(camera.getCenterX(), camera.getHeight() / 2);
			engine.setScene(menuScene);
			break;
		case MAINGAME:
			engine.setScene(gameScene);
			gameScreen.newGame();
			break;
		case SCORE:
			engine.setScene(scoreScene);
			scoreScreen.updateScores();
			break;
		}
	}

	public Scene createMenuScene() {

		MenuScene menuSceneObject = new MenuScene(activity, camera);
		menuScene = menuSceneObject.createScene();
		// This records the MENU state without switching the engine scene. The caller sets the
		// returned scene.
		state = SceneState.MENU;
		return menuScene;
	}

	public void initScreens() {
		gameScreen = new GameScene(activity, camera);
		gameScene = gameScreen.getScene();

		scoreScreen = new GameOverScene(activity, camera);
		scoreScene = scoreScreen.createScene();
	}

	public void resetGame() {
		gameScreen.resetGame();
	}

	public SceneState getState() {
		return state;
	}

}
