/*
 * Holds one shared instance that keeps the menu, main game and score scenes and their controllers,
 * and switches the engine between those scenes. getOrCreateInstance makes the instance.
 * createMenuScene and createScenes must both run before setCurrentSceneType, because switching
 * reads the scene fields and calls the game and score controllers.
 */
package com.obvetro.game;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

public class SceneManager {
	/**
	 * Null until getOrCreateInstance first runs; getInstance returns it as is, so it can return
	 * null.
	 */
	private static SceneManager instance = null;
	public Engine engine;
	BaseGameActivity activity;
	public SmoothCamera camera;
	
	private Scene menuScene;
	private Scene mainGameScene;
	private Scene scoreScene;
	
	private SceneType currentSceneType;
	
	BallGameScene mainGameController;
	GameOverScene scoreController;
	
	public static enum SceneType {
		MENU, MAINGAME, SCORE
	}
	
	public SceneManager(BaseGameActivity activity, Engine engine, SmoothCamera camera) {
		this.activity = activity;
		this.engine = engine;
		this.camera = camera;
	}
	
	public static synchronized SceneManager getInstance() {
		return instance;
	}
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static synchronized SceneManager getOrCreateInstance(BaseGameActivity activity, Engine engine, SmoothCamera camera) {
		if (instance == null ) {
			instance = new SceneManager(activity, engine, camera);
		}
		return instance;
	}
    
    /**
     * The type is recorded before the scene changes. Entering MAINGAME starts the game after its
     * scene is set, and entering SCORE refreshes the scores each time it is shown.
     */
    public void setCurrentSceneType(SceneType type) {
    	currentSceneType = type;
    	
    	switch(type) {
    		case MENU:
    			// Puts the camera back on the starting view; with this game's 480x800 camera the
    			// centre becomes (240, 400).
    			camera.setCenter(camera.getWidth() / 2, camera.getHeight() / 2);
    			engine.setScene(menuScene);
    			break;
    		case MAINGAME:
    			engine.setScene(mainGameScene);
    			mainGameController.startGame();
    			break;
    		case SCORE:
    			engine.setScene(scoreScene);
    			scoreController.updateScores();
    		default:
    			break;
    	}
    }
    
    public Scene createMenuScene() {
    	menuScene = new MenuScene(activity, camera).getScene();
    	// Marks the menu as current without calling engine.setScene; the caller shows the returned
    	// scene.
    	currentSceneType = SceneType.MENU;
    	return menuScene;
    }
    
    public void endMainGame() {
    	mainGameController.endGame();
    }
    
    public void createScenes() {
    	mainGameController = new BallGameScene(activity, camera);
    	scoreController = new GameOverScene(activity, camera);
    	mainGameScene = mainGameController.getScene();
    	scoreScene = scoreController.getScene();
    }
    
    public SceneType getCurrentSceneType() {
    	return currentSceneType;
    }
}
