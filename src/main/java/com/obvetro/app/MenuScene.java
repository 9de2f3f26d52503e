/*
 * Builds the main menu: the constructor loads every texture the menu uses, and getScene assembles
 * a new Scene with a background, a logo and five buttons stacked in one column. Most buttons show
 * their second tile while pressed and act on release. Play switches the SceneManager singleton to
 * the game, instructions opens an overlay panel, the leaderboard button starts a separate
 * activity, and quit ends the process. The sound button flips the stored soundOn preference and
 * the AudioManager flag together, so the setting lasts across restarts. getScene returns a
 * separate Scene object, not this MenuScene, and the button fields always refer to the most recent
 * build.
 */
package com.obvetro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class MenuScene extends Scene {

    //Textures
    BitmapTextureAtlas buttonAtlas;
    /**
     * Region fields are filled once by loadTextures and reused by every scene that createScene
     * builds.
     */
    BitmapTextureAtlas backgroundAtlas;
    ITextureRegion backgroundRegion;
    ITextureRegion logoRegion;
    ITiledTextureRegion playRegion;
    ITiledTextureRegion instructionsRegion;
    ITiledTextureRegion soundRegion;
    ITiledTextureRegion quitRegion;
    ITiledTextureRegion leaderboardsRegion;
    ITextureRegion helpPanelRegion;
    ITextureRegion closeRegion;

    //Buttons
    TiledSprite playButton;
    /**
     * Reassigned by each createScene call; showInstructions reads these fields, so it always acts
     * on the latest buttons.
     */
    TiledSprite instructionsButton;
    TiledSprite leaderboardsButton;
    TiledSprite soundButton;
    TiledSprite quitButton;
    /**
     * A new panel and close button are made on each showInstructions call; the close handler
     * detaches whichever panel is current.
     */
    Sprite helpPanel;
    Sprite closeButton;

    /**
     * Supplies the texture and vertex buffer managers and the asset access, and launches the
     * leaderboard activity.
     */
    BaseGameActivity activity;
    SmoothCamera camera;

    /**
     * Textures load here, so every region already exists before getScene builds sprites from them.
     */
    public MenuScene(BaseGameActivity activity, SmoothCamera camera) {
        this.activity = activity;
        this.camera = camera;

        loadTextures();
    }

    /**
     * Unregistering the five menu buttons first means taps that land on a button behind the panel
     * do nothing while it is open.
     */
    private void showInstructions(final Scene scene) {

        //Turn off menu buttons here
        scene.unregisterTouchArea(instructionsButton);
        scene.unregisterTouchArea(playButton);
        scene.unregisterTouchArea(soundButton);
        scene.unregisterTouchArea(quitButton);
        scene.unregisterTouchArea(leaderboardsButton);

        // Created at the origin and centred further down, once its size is known from the region.
        helpPanel = new Sprite(0.0f, 0.0f, helpPanelRegion, activity.getVertexBufferObjectManager());
        // The position is relative to the panel, because the button is attached to it as a child,
        // so it sits near the panel's top edge.
        closeButton = new Sprite(700, -10, closeRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Closes only on release; returning true for every event means press and move
                // events are consumed too.
                if (pSceneTouchEvent.isActionUp()) {

                    AudioManager.getOrCreate(activity).playSound(1);

                    //Turn on menu buttons here
                    scene.detachChild(helpPanel);
                    // The button is removed from the touch areas as well, since detaching the
                    // panel alone would leave it receiving touches.
                    scene.unregisterTouchArea(this);
                    scene.registerTouchArea(instructionsButton);
                    scene.registerTouchArea(playButton);
                    scene.registerTouchArea(soundButton);
                    scene.registerTouchArea(quitButton);
                    scene.registerTouchArea(leaderboardsButton);
                }

                return true;
            }
        };

        // Centres the panel on the point (400, 240): a 600 by 400 panel lands at (100, 40).
        helpPanel.setPosition(400 - helpPanel.getWidth()/2, 240 - helpPanel.getHeight()/2);
        // Touch areas live on the scene, so the close button is registered there even though it is
        // drawn as a child of the panel.
        scene.registerTouchArea(closeButton);
        helpPanel.attachChild(closeButton);
        scene.attachChild(helpPanel);
    }

    private void loadTextures() {

        // Each tiled region is cut into 2 columns by 1 row: tile 0 is the normal image and tile 1
        // the pressed one, as the touch handlers expect.
        buttonAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        playRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/play.png", 0, 0, 2, 1);
        // The y offsets give each image its own band of the 1024 by 1024 atlas; an image taller
        // than its band would overlap the next one.
        instructionsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/instructions.png", 0, 101, 2, 1);
        soundRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/sound.png", 0, 200, 2, 1);
        quitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/quit.png", 0, 300, 2, 1);
        leaderboardsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/leaderboards.png", 0, 400, 2, 1);
        logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/3.png", 0, 500);
        // The regions are laid out before load uploads the atlas, so every image is included in
        // the upload.
        buttonAtlas.load();

        backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 512, TextureOptions.BILINEAR);
        backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, activity, "games/ui/bgrh.png", 0, 0);
        backgroundAtlas.load();

        // The atlas is only a local variable; the two regions refer to it. The close image starts
        // at x 820, leaving the first 820 columns for the panel.
        BitmapTextureAtlas instructionsAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        helpPanelRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(instructionsAtlas, activity, "games/i/3.png", 0, 0);
        closeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(instructionsAtlas, activity, "games/i/close.png", 820, 0);
        instructionsAtlas.load();
    }

    /**
     * Each call builds a new Scene and a new set of buttons. prefs and prefsEditor are captured by
     * the sound handler.
     */
    private Scene createScene(){

        final Scene mainScene = new Scene();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final SharedPreferences.Editor prefsEditor = prefs.edit();

        // Press plays the click and shows the pressed tile. Release restores it and switches to
        // the game, which needs SceneManager created and initScenes already run.
        playButton = new TiledSprite(0, 0f, playRegion, activity.getVertexBufferObjectManager()) {
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                if (pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreate(activity).playSound(1);
                    setCurrentTileIndex(1);
                }
                else if (pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);
                    SceneManager.getInstance().switchTo(SceneManager.SceneType.MAINGAME);
                }

                return true;
            }
        };

        instructionsButton = new TiledSprite(0, 0, instructionsRegion, activity.getVertexBufferObjectManager()) {
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                if (pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreate(activity).playSound(1);
                    setCurrentTileIndex(1);
                }

                else if (pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);
                    // Passes the scene built by this call, so the overlay is added to that scene.
                    showInstructions(mainScene);
                }

                return true;
            }
        };

        leaderboardsButton = new TiledSprite(0, 0, leaderboardsRegion, activity.getVertexBufferObjectManager()) {
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                if (pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreate(activity).playSound(1);
                    setCurrentTileIndex(1);
                }

                else if (pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);

                    // Passes mode 2, the same value ScoreScene uses, and leaderboard 0 as extras
                    // to the leaderboard activity.
                    Intent myIntent = new Intent(activity, LeaderboardsScreenActivity.class);
                    myIntent.putExtra("mode", 2);
                    myIntent.putExtra("leaderboard",0);
                    activity.startActivity(myIntent);
                }

                return true;
            }
        };

        soundButton = new TiledSprite(0, 0, soundRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Toggles on release only. A missing soundOn key reads as true, so sound starts
                // enabled.
                if(pSceneTouchEvent.isActionUp()) {

                    if(prefs.getBoolean("soundOn", true)) {
                        // Turning sound off plays no click. On the other branch the flag is set
                        // true before the click plays, so that click is heard.
                        AudioManager.getOrCreate(activity).soundEnabled = false;
                        prefsEditor.putBoolean("soundOn", false);
                        prefsEditor.commit();
                        setCurrentTileIndex(1);
                    }
                    else {
                        AudioManager.getOrCreate(activity).soundEnabled = true;
                        AudioManager.getOrCreate(activity).playSound(1);
                        prefsEditor.putBoolean("soundOn", true);
                        prefsEditor.commit();
                        setCurrentTileIndex(0);
                    }

                    prefsEditor.commit();
                }

                return true;
            }
        };

        quitButton = new TiledSprite(0, 0, quitRegion, activity.getVertexBufferObjectManager()){

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionDown()){

                    AudioManager.getOrCreate(activity).playSound(1);
                    setCurrentTileIndex(1);
                }
                else if(pSceneTouchEvent.isActionUp()){

                    setCurrentTileIndex(0);
                    // Killing the process ends the app at once, so nothing after this line is
                    // expected to run.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    activity.finish();
                }

                return true;
            }
        };

        // The initial tile follows the same mapping as the toggle: tile 0 means sound on and tile
        // 1 means off.
        if(prefs.getBoolean("soundOn", true)) {
            soundButton.setCurrentTileIndex(0);
        }
        else {
            soundButton.setCurrentTileIndex(1);
        }

        Sprite logo = new Sprite(0.0f, 0f, logoRegion, activity.getVertexBufferObjectManager());
        Sprite bg = new Sprite(0.0f, 0f, backgroundRegion, activity.getVertexBufferObjectManager());
        // Wrapping the sprite in a SpriteBackground makes it draw behind every attached child.
        SpriteBackground sceneBackground = new SpriteBackground(bg);

        // Places the logo at x 35 and centres it vertically on y 240.
        logo.setPosition(35, 240 - logo.getHeight()/2);
        // Each button is centred on x 630, and the y values are top edges: a 200 wide button
        // starts at x 430.
        playButton.setPosition(630 - playButton.getWidth() / 2, 50);
        instructionsButton.setPosition(630 - instructionsButton.getWidth() / 2, 165);
        leaderboardsButton.setPosition(630 - leaderboardsButton.getWidth() / 2, 238);
        soundButton.setPosition(630 - soundButton.getWidth() / 2, 312);
        quitButton.setPosition(630 - quitButton.getWidth() / 2, 384);
		
        // attachChild makes a button draw, and registerTouchArea makes it receive touches; each
        // button needs both.
        mainScene.setBackground(sceneBackground);
        mainScene.attachChild(logo);
        mainScene.attachChild(playButton);
        mainScene.registerTouchArea(playButton);
        mainScene.attachChild(instructionsButton);
        mainScene.registerTouchArea(instructionsButton);
        mainScene.attachChild(leaderboardsButton);
        mainScene.registerTouchArea(leaderboardsButton);
        mainScene.attachChild(soundButton);
        mainScene.registerTouchArea(soundButton);
        mainScene.attachChild(quitButton);
        mainScene.registerTouchArea(quitButton);

        return mainScene;
    }

    /**
     * Builds a new scene on every call and then runs the onSceneReady hook.
     */
    public Scene getScene() {
        Scene scene = createScene();
        onSceneReady();
        return scene;
    }

    /**
     * Empty hook, called by getScene after the scene is built.
     */
    private void onSceneReady() {
    }
}
