/*
 * Builds the main menu. Textures are loaded into three atlases when the object is constructed, and
 * createScene then assembles a Scene with a logo, a background and five touchable buttons. Most
 * buttons show tile 1 while pressed and tile 0 after release, then act on release: they start the
 * game through SceneManager, open the instructions overlay, launch the Scoreloop leaderboards
 * activity, or end the process. The sound button toggles on release and keeps the "soundOn"
 * preference and AudioManager's soundEnabled flag in step. The instructions overlay unregisters
 * the five buttons while it is open and registers them again when closed.
 */
package com.obvetro.cuteplanet.game;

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

/**
 * Main Menu screen controller.
 */
public class MenuScene extends Scene {

    BitmapTextureAtlas backgroundAtlas;
    ITextureRegion backgroundRegion;

    BitmapTextureAtlas uiAtlas;
    ITextureRegion logoRegion;
    ITiledTextureRegion playRegion;
    ITiledTextureRegion instructionsRegion;
    ITiledTextureRegion soundRegion;
    ITiledTextureRegion quitRegion;
    ITiledTextureRegion leaderboardsRegion;

    ITextureRegion panelRegion;
    ITextureRegion closeRegion;

    /**
     * Kept as fields because showInstructions unregisters and re-registers them. They are set by
     * buildMenuScene, which must run first.
     */
    TiledSprite playSprite;
    TiledSprite instructionsSprite;
    TiledSprite leaderboardsSprite;
    TiledSprite soundSprite;
    TiledSprite quitSprite;
    Sprite panelSprite;
    Sprite closeSprite;

    BaseGameActivity activity;
    SmoothCamera camera;

    /**
     * Read and written by the sound button. Both are set in buildMenuScene, not in the
     * constructor.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Only loads textures. No scene exists until createScene is called.
     */
    public MenuScene(BaseGameActivity activity, SmoothCamera camera) {
        this.activity = activity;
        this.camera = camera;
        loadTextures();
    }

    private void showInstructions(final Scene scene) {
        // Removing the buttons from the touch list stops taps behind the panel from reaching them
        // while the panel is open.
        scene.unregisterTouchArea(instructionsSprite);
        scene.unregisterTouchArea(playSprite);
        scene.unregisterTouchArea(soundSprite);
        scene.unregisterTouchArea(quitSprite);
        scene.unregisterTouchArea(leaderboardsSprite);

        panelSprite = new Sprite(0, 0, panelRegion, activity.getVertexBufferObjectManager());
        // Positioned at (395, -10) in the panel's own coordinates because it is attached as the
        // panel's child, so it moves with the panel and is removed with it.
        closeSprite = new Sprite(395, -10, closeRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionUp()) {
                    AudioManager.getOrCreateInstance(activity).playSound(1);
                    // Detaching the panel also removes the close sprite drawn on it. The close
                    // touch area has to be dropped separately because touch areas are registered
                    // on the scene, not on the panel.
                    scene.detachChild(panelSprite);
                    scene.unregisterTouchArea(this);
                    scene.registerTouchArea(instructionsSprite);
                    scene.registerTouchArea(playSprite);
                    scene.registerTouchArea(soundSprite);
                    scene.registerTouchArea(quitSprite);
                    scene.registerTouchArea(leaderboardsSprite);
                }
                return true;
            }
        };
        // Centres the panel on the point (240, 400). For example, a 300 by 400 panel is placed at
        // (90, 200).
        panelSprite.setPosition(240f - panelSprite.getWidth() / 2, 400f - panelSprite.getHeight() / 2);
        scene.registerTouchArea(closeSprite);
        panelSprite.attachChild(closeSprite);
        scene.attachChild(panelSprite);
    }

    private void loadTextures() {
        // Main menu atlas
        uiAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        // Each button image holds two frames side by side (2 columns, 1 row). Frame 0 is the
        // normal look, and frame 1 is the pressed look, or the off look for the sound button.
        // Regions are stacked down the atlas at y 0, 101, 200, 300, 400 and 500, so each image
        // must fit in the gap above the next one to avoid overlap.
        playRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(uiAtlas, activity, "games/ui/play.png", 0, 0, 2, 1);
        instructionsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(uiAtlas, activity, "games/ui/instructions.png", 0, 101, 2, 1);
        soundRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(uiAtlas, activity, "games/ui/sound.png", 0, 200, 2, 1);
        quitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(uiAtlas, activity, "games/ui/quit.png", 0, 300, 2, 1);
        leaderboardsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(uiAtlas, activity, "games/ui/leaderboards.png", 0, 400, 2, 1);
        logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(uiAtlas, activity, "games/ui/1.png", 0, 500);
        // load() hands the atlas to the texture manager so that its regions can be drawn. The
        // regions are created before this call.
        uiAtlas.load();
        // Background
        backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 1024, TextureOptions.BILINEAR);
        backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, activity, "games/ui/bgr.png", 0, 0);
        backgroundAtlas.load();
        // Instructions panel
        BitmapTextureAtlas panelAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        panelRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(panelAtlas, activity, "games/i/1.png", 0, 0);
        // The close icon sits at x 820 in the same atlas as the panel image, so the panel image
        // must be at most 820 pixels wide to avoid overlapping it.
        closeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(panelAtlas, activity, "games/i/close.png", 820, 0);
        panelAtlas.load();
    }

    private Scene buildMenuScene() {
        final Scene menuScene = new Scene();

        // Preferences are fetched here rather than in the constructor, so the sound button depends
        // on this method having run.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesEditor = preferences.edit();

        // Buttons ##############################

        // Play assets
        playSprite = new TiledSprite(0f, 0f, playRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // The click plays on press so feedback is immediate, while the action itself waits
                // for release. Returning true consumes the event.
                if(pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreateInstance(activity).playSound(1);
                    setCurrentTileIndex(1);
                } else if(pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);
                    // Switching to MAINGAME also calls the game controller's start method, so
                    // SceneManager.initScenes must have run before this button is used.
                    SceneManager.getInstance().setCurrentScene(SceneManager.SceneType.MAINGAME);
                }
                return true;
            }
        };

        // Instructions assets
        instructionsSprite = new TiledSprite(0f, 0f, instructionsRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreateInstance(activity).playSound(1);
                    setCurrentTileIndex(1);
                } else if(pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);
                    // Passes this built scene so the overlay attaches to, and edits the touch list
                    // of, the same scene that holds the buttons.
                    showInstructions(menuScene);
                }
                return true;
            }
        };

        // Leaderboard assets
        leaderboardsSprite = new TiledSprite(0f, 0f, leaderboardsRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreateInstance(activity).playSound(1);
                    setCurrentTileIndex(1);
                } else if(pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);
                    // Show leaderboards
                    Intent intent = new Intent(activity, LeaderboardsScreenActivity.class);
                    // Both extras are passed to the Scoreloop leaderboards screen as 0.
                    intent.putExtra("mode", 0);
                    intent.putExtra("leaderboard", 0);
                    activity.startActivity(intent);
                }
                return true;
            }
        };

        // Sound assets
        soundSprite = new TiledSprite(0f, 0f, soundRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Acts only on release, so there is no pressed frame. The stored preference, not
                // the current tile, decides which state the button is in.
                if(pSceneTouchEvent.isActionUp()) {
                    if(preferences.getBoolean("soundOn", true)) {
                        // The flag and the preference are updated together, so the running
                        // AudioManager and the next launch agree.
                        AudioManager.getOrCreateInstance(activity).soundEnabled = false;
                        preferencesEditor.putBoolean("soundOn", false);
                        preferencesEditor.commit();
                        setCurrentTileIndex(1);
                    } else {
                        AudioManager.getOrCreateInstance(activity).soundEnabled = true;
                        // Played after enabling, because playSound returns early while
                        // soundEnabled is false.
                        AudioManager.getOrCreateInstance(activity).playSound(1);
                        preferencesEditor.putBoolean("soundOn", true);
                        preferencesEditor.commit();
                        setCurrentTileIndex(0);
                    }
                    preferencesEditor.commit();
                }
                return true;
            }
        };

        // Quit assets
        quitSprite = new TiledSprite(0f, 0f, quitRegion, activity.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionDown()) {
                    AudioManager.getOrCreateInstance(activity).playSound(1);
                    setCurrentTileIndex(1);
                } else if(pSceneTouchEvent.isActionUp()) {
                    setCurrentTileIndex(0);
                    // Ends the app by killing its own process.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    activity.finish();
                }
                return true;
            }
        };

        // Sets the starting frame from the saved setting so the icon matches it: frame 0 when
        // sound is on, frame 1 when it is off.
        if(preferences.getBoolean("soundOn", true)) {
            soundSprite.setCurrentTileIndex(0);
        } else {
            soundSprite.setCurrentTileIndex(1);
        }

        Sprite logoSprite = new Sprite(0f, 0f, logoRegion, activity.getVertexBufferObjectManager());
        Sprite backgroundSprite = new Sprite(0f, 0f, backgroundRegion, activity.getVertexBufferObjectManager());
        SpriteBackground background = new SpriteBackground(backgroundSprite);

        // Centred items are placed at 240 minus half their width, so a 200 pixel wide button lands
        // at x 140. The sound and quit buttons share the row at y 680, one on the left and one on
        // the right.
        logoSprite.setPosition(240f - logoSprite.getWidth() / 2, 50f);
        playSprite.setPosition(240f - playSprite.getWidth() / 2, 430f);
        instructionsSprite.setPosition(240f - instructionsSprite.getWidth() / 2, 540f);
        leaderboardsSprite.setPosition(240 - leaderboardsSprite.getWidth() / 2, 610f);
        soundSprite.setPosition(57f, 680f);
        quitSprite.setPosition(306f, 680f);

        // Every button is both attached, so it is drawn, and registered, so it receives touches.
        // The logo is only attached, so it ignores taps.
        menuScene.setBackground(background);
        menuScene.attachChild(logoSprite);
        menuScene.attachChild(playSprite);
        menuScene.registerTouchArea(playSprite);
        menuScene.attachChild(instructionsSprite);
        menuScene.registerTouchArea(instructionsSprite);
        menuScene.attachChild(leaderboardsSprite);
        menuScene.registerTouchArea(leaderboardsSprite);
        menuScene.attachChild(soundSprite);
        menuScene.registerTouchArea(soundSprite);
        menuScene.attachChild(quitSprite);
        menuScene.registerTouchArea(quitSprite);

        return menuScene;
    }

    /**
     * Empty hook that createScene calls after the scene is built.
     */
    private void onBuilt() {}

    /**
     * Each call builds a fresh scene and replaces the button fields, so showInstructions always
     * works on the buttons of the latest build.
     */
    public Scene createScene() {
        Scene scene = buildMenuScene();
        onBuilt();
        return scene;
    }
}
