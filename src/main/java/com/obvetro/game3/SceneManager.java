/*
 * Holds the engine, the camera and three scenes, switches the engine between the menu, game and
 * score scenes, and records which one is current. getOrCreate must run first, because getInstance
 * only returns the stored object and gives null until then. createMenuScene builds the menu and
 * marks it current. createScenes builds the game and score screens, which switchScene and
 * releaseScene call into, so it must run before those.
 */
package com.obvetro.game3;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

public class SceneManager 
{ 
	private BaseGameActivity activity;
	public Engine engine;
	public SmoothCamera camera;
	private Scene menuScene;
	private Scene mainGameScene;
	private Scene scoreScene;
	GameScene mainGameScreen;
	GameOverScene scoreScreen;

	public enum SceneType
	{
		MENU,
		MAINGAME,
		SCORE,
	}
	private SceneType currentScene;
	private static SceneManager instance = null;
	public SceneManager(BaseGameActivity a,Engine e,SmoothCamera c)
	{
		super();
		this.activity = a;
		this.engine = e;
		this.camera = c;
	}

	public static synchronized SceneManager getInstance()
	{
		return instance;
	}

	public static synchronized SceneManager getOrCreate(BaseGameActivity a,Engine e,SmoothCamera c)
	{
		if(instance==null)
			instance = new SceneManager(a,e,c);
		return instance;
	}

	public void switchScene(SceneType s)
	{
		this.currentScene =s;
		switch(s)
		{
		case MENU: 
			// Going back to the menu keeps the camera's horizontal center and resets its vertical
			// center to half its height.
			camera.setCenter(camera.getCenterX(), camera.getHeight()/2);
			engine.setScene(menuScene);
			break;

		case MAINGAME: 
			engine.setScene(mainGameScene);
			mainGameScreen.startGame();
			break;
		case SCORE: 
			engine.setScene(scoreScene);
			scoreScreen.updateScores();
			break;
		default:  break;
		}

	}

	public Scene createMenuScene()
	{
		MenuScene menuCreator = new MenuScene(activity,camera);
		this.menuScene = menuCreator.build();
		this.currentScene = SceneType.MENU;
		return menuScene;
	}

	public void createScenes()
	{
		this.mainGameScreen = new GameScene(activity,camera);
		this.mainGameScene = mainGameScreen.getScene();
		
		this.scoreScreen = new GameOverScene(this.activity,this.camera);
		this.scoreScene = this.scoreScreen.getScene();
		
	}
	
	public void releaseScene()
	{
		mainGameScreen.cleanup();
	}
	
	public SceneType getCurrentScene()
	{
		return this.currentScene;
	}

}
