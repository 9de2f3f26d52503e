/*
 * Switches the engine between the menu, main game and score scenes and records which one is
 * current. buildMenuScene must run before setState(MENU), and buildScenes before MAINGAME or
 * SCORE, because setState uses the scenes and the game and score objects those two methods create.
 * createInstance keeps the first manager, and getInstance returns null until it has run.
 */
package com.obvetro.game2;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

public class SceneManager{
	public enum SceneState{
		MENU,MAINGAME,SCORE
	}
	
	private SceneState state;
	private Scene menuScene;
	private Scene mainGameScene;
	private Scene scoreScene;
	GameScene mainGame;
	
	GameOverScene score;
	public SmoothCamera camera;

	public Engine engine;
	private BaseGameActivity activity;
	
	
	private static SceneManager instance = null;

	public SceneManager(BaseGameActivity activity, Engine engine, SmoothCamera camera){
		this.activity = activity;
		this.engine = engine;
		this.camera = camera;	
	}

	public static synchronized SceneManager getInstance(){
		return instance;
	}
	
	public static synchronized SceneManager createInstance(BaseGameActivity activity, Engine engine, SmoothCamera camera){
		if(instance == null){
			instance = new SceneManager(activity, engine, camera);
		}
		return instance;
	}
	
	public void setState(SceneState newState){
		this.state = newState;
		
		switch(this.state){
			case MENU:
				// Keeps the camera's x and moves its centre to half the camera height.
				camera.setCenter(camera.getCenterX(),camera.getHeight()/2);
				engine.setScene(menuScene);
				break;
			case MAINGAME:
				engine.setScene(mainGameScene);
				// startGame runs each time the main game is entered, and refreshScores each time
				// the score scene is shown.
				mainGame.startGame();				
				break;
			case SCORE:
				engine.setScene(scoreScene);
				score.refreshScores();
				break;	
		}
	}
	public Scene buildMenuScene(){
		menuScene = new MenuScene(activity,camera).getScene();
		// Records MENU without calling engine.setScene; the returned scene is what the caller
		// receives.
		this.state = SceneState.MENU;
		return menuScene;
	}
	
	public void buildScenes(){	
		//Load and create all the scenes 	
		mainGame = new GameScene(activity,camera);
		mainGameScene = mainGame.getScene();

		
		score = new GameOverScene(activity,camera);
		scoreScene = score.getScene();
	}
	
	public void resetGame(){
		mainGame.resetGame();
	}
	
	public SceneState getState(){
		return this.state;
	}
}
