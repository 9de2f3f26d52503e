/*
 * Holds the menu, game and score scenes and switches the engine between them by SceneType. One
 * shared instance comes from getOrCreateInstance, and getInstance returns null before that.
 * createMenuScene builds the menu, and initScenes builds GameScene and GameOverScene. initScenes
 * must run before switching to MAINGAME or SCORE, because those cases call into the controllers.
 */
package com.obvetro.cuteplanet.game;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;

public class SceneManager {
    public enum SceneType {
        MENU,
        MAINGAME,
        SCORE
    }

    private static SceneManager instance = null;
    /**
     * Null until createMenuScene or setCurrentScene runs. AudioManager.resumeMusic reads it
     * through getCurrentScene.
     */
    private SceneType currentScene = null;
    private Scene scoreScene = null;
    private Scene gameScene = null;
    private Scene menuScene = null;
    public Engine engine = null;
    private BaseGameActivity activity = null;
    public SmoothCamera camera = null;

    GameScene gameController;
    GameOverScene scoreController;

    public SceneManager(BaseGameActivity activity, Engine engine, SmoothCamera camera) {
        this.activity = activity;
        this.engine = engine;
        this.camera = camera;
    }

    public synchronized static SceneManager getInstance() {
        return instance;
    }

    public synchronized static SceneManager getOrCreateInstance(BaseGameActivity activity, Engine engine, SmoothCamera camera) {
        if(instance == null) {
            instance = new SceneManager(activity, engine, camera);
        }
        return instance;
    }

    public void setCurrentScene(SceneType currentScene) {
        this.currentScene = currentScene;
        switch(currentScene) {
            case MENU:
                // Puts the camera centre at half the camera's width and height, which resets the
                // view to its default position.
                camera.setCenter(camera.getWidth() / 2.0f, camera.getHeight() / 2.0f);
                engine.setScene(menuScene);
                break;

            case MAINGAME:
                engine.setScene(gameScene);
                // Runs after setScene, and runs again on every entry to the game.
                gameController.start();
                break;

            case SCORE:
                engine.setScene(scoreScene);
                // The score screen is refreshed on every visit, so it shows current scores.
                scoreController.refreshScores();
                break;
        }
    }

    public Scene createMenuScene() {
        menuScene = new MenuScene(activity, camera).createScene();
        // Marks MENU as current without calling engine.setScene. The scene is returned to the
        // caller instead.
        currentScene = SceneType.MENU;
        return menuScene;
    }

    public void endGame() {
        // Only tears down the game's physics. The current scene is left unchanged.
        gameController.destroyPhysics();
    }

    public void initScenes() {
        gameController = new GameScene(activity, camera);
        scoreController = new GameOverScene(activity, camera);
        gameScene = gameController.getScene();
        scoreScene = scoreController.getScene();
    }

    public SceneType getCurrentScene() {
        return currentScene;
    }
}
