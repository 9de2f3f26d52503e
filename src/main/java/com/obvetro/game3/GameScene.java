/*
 * Runs a rabbit jumping game: the constructor loads all textures, fonts and island shapes,
 * getScene builds a fresh AndEngine scene with a Box2D world, and startGame fills it with a
 * parallax background, three physics islands, the player, a HUD and three spawners. A two-second
 * countdown then registers a per-frame loop that recycles falling sakuras, stars and bugs once
 * they leave the screen or touch the rabbit. Sakuras add to the score, stars to a star count, and
 * bugs cost a life. Difficulty rises with the catch count, and the fourth bug hit ends the game,
 * saving the scores to shared preferences and switching to the score scene. getScene must run
 * before startGame, since the scene, world, player and spawners are created there.
 */
package com.obvetro.game3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.Iterator;
import java.util.Random;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.modifier.IModifier;

public class GameScene extends Scene implements Scene.IOnSceneTouchListener {

    // Game state
    float elapsedTime = 0;
    float spareFloat = 0;
    /**
     * Number of sakuras caught. It is also the score shown in the HUD and saved as finalScore, and
     * updateProgress adds one extra each time it lands on a multiple of five.
     */
    int catchCount = 0;
    /**
     * Stars collected, saved separately from the score when the game ends.
     */
    int starCount = 0;
    /**
     * Hearts left. Bug hits lower it, updateLives maps 0 to 3 onto the hearts, and dropping below
     * 0 ends the game.
     */
    int lives = 3;
    long startTime = 0;
    int spareCounter = 0;
    int maxCount = 100;
    boolean hudVisible = true;
    /**
     * Guards endGame so the scores are saved and the scene switched once per game, even if several
     * bugs hit in one frame. resetState sets it again.
     */
    boolean gameActive = true;
    // Resources
    BaseGameActivity activity;
    SmoothCamera camera;
    /**
     * Gameplay entities are attached to this separate scene rather than to GameScene itself, and
     * createScene replaces it on every call.
     */
    Scene scene;
    // System stuff
    PhysicsWorld physicsWorld;
    SharedPreferences prefs;
    /**
     * Created in createScene and reused by endGame, so createScene must have run first.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Per-frame game loop, registered when the countdown ends and unregistered by cleanup.
     */
    IUpdateHandler updateHandler;
    // Controllers
    RabbitController player;
    ParallaxEntity background;
    SakuraSpawner sakuraSpawner;
    FallingSpawner starSpawner;
    FlyerSpawner bugSpawner;
    // Hud
    Sprite lifeHeart1;
    Sprite lifeHeart2;
    Sprite lifeHeart3;
    Text scoreText;
    // ------------------------------------
    // Textures --------------------------------
    // ------------------------------------
    // Sprites
    ITiledTextureRegion sakuraRegion;
    ITiledTextureRegion starRegion;
    ITiledTextureRegion bugRegion;
    ITiledTextureRegion heartRegion;
    // Animations
    ITiledTextureRegion rabbitWalkRegion;
    ITiledTextureRegion rabbitJumpRegion;
    // Effects
    ITextureRegion scoreHolderRegion;
    ITextureRegion kaboomRegion;
    ITextureRegion poofRegion;
    ITextureRegion outchRegion;
    ITextureRegion background1Region;
    ITextureRegion background2Region;
    ITextureRegion tree1Region;
    ITextureRegion tree2Region;
    ITextureRegion island1Region;
    ITextureRegion island2Region;
    ITextureRegion island3Region;
    BitmapTextureAtlas gameAtlas;
    BitmapTextureAtlas effectAtlas;
    BitmapTextureAtlas treeAtlas;
    /**
     * Holds the body shapes read from the islands XML, looked up by the names island1 to island3
     * when the islands are built.
     */
    IslandLoader islandLoader;
    // Fonts
    private Font scoreFont;
    private Font balloonFont;


    /**
     * Textures, fonts and island shapes are loaded right away, so nothing here needs the scene,
     * which does not exist until getScene.
     */
    public GameScene(BaseGameActivity act, SmoothCamera cam) {
        activity = act;
        camera = cam;
        loadTextures();
    }

    /**
     * Builds the left island as a sprite with a physics body tagged ground and a tree child.
     * Unlike island2, no PhysicsConnector is registered for it.
     */
    private void addIsland1(float x, float y) {
        final Sprite sprite = new Sprite(x, y, island1Region, activity.getVertexBufferObjectManager());

        final Body body = islandLoader.createBody("island1", sprite, physicsWorld);
        body.setUserData("ground");

        // The tree is placed relative to the island, up and to the left of its origin, and its
        // negative z-index lets it be drawn behind the island sprite.
        Sprite tree1Sprite = new Sprite(-130, -405, tree1Region, activity.getVertexBufferObjectManager());
        tree1Sprite.setZIndex(-1);


        sprite.sortChildren();
        sprite.attachChild(tree1Sprite);
        scene.attachChild(sprite);


    }

    /**
     * Replaces the score text with the number. The Text was given room for eight characters in
     * createScoreText.
     */
    private void setScore(int score) {
        this.scoreText.setText(String.valueOf(score));
    }

    private void createScoreText(HUD hud) {

        Sprite scoreSprite = new Sprite(20, 20, scoreHolderRegion, activity.getVertexBufferObjectManager());
        // The eight-dash string only sets the Text's capacity of eight characters. The number
        // starts at 0 and sits at (10, 6) inside the holder sprite.
        scoreText = new Text(10, 6, scoreFont, "0", "--------".length(), activity.getVertexBufferObjectManager());

        hud.attachChild(scoreSprite);
        scoreSprite.attachChild(scoreText);

    }

    /**
     * Gives feedback for a bug hit: a 10 ms vibration and a hit sprite placed 10 px left of the
     * bug that grows, settles, fades and then removes itself. It reads the bug sprite's position,
     * so callers must call it before the bug is recycled.
     */
    private void playHitEffect(AnimatedSprite touched) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(10);

        float x = touched.getX() - 10;
        float y = touched.getY();

        final Sprite hitSprite = new Sprite(x, y, outchRegion, activity.getVertexBufferObjectManager());
        IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {

                final IEntity entity = iEntity;

                // Detaching is queued onto the update thread instead of being done inside the
                // callback, which runs while the entity tree is being updated.
                activity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        entity.detachSelf();
                    }
                });


            }
        };

        // Timeline of the sequence: scale from 0 to 0.8 over 0.5 s, down to 0.7 over 0.3 s, then
        // fade from opaque to clear over 1 s. The sprite is therefore removed about 1.8 s after it
        // appears.
        ScaleModifier sm = new ScaleModifier(0.5f, 0f, 0.8f);
        ScaleModifier sm2 = new ScaleModifier(0.3f, 0.8f, 0.7f);
        AlphaModifier am = new AlphaModifier(1, 1, 0, listener);

        hitSprite.registerEntityModifier(new SequenceEntityModifier(sm, sm2, am));

        scene.attachChild(hitSprite);
    }

    /**
     * Builds the middle island as a moving physics body whose sprite follows it through a
     * PhysicsConnector, with fixed rotation so the body does not tip.
     */
    private void addIsland2(float x, float y) {
        final float targetY = y;
        final float targetX = x;

        final Sprite sprite = new Sprite(x, y, island2Region, activity.getVertexBufferObjectManager());

        final Body body = islandLoader.createBody("island2", sprite, physicsWorld);
        body.setUserData("ground");
        body.setFixedRotation(true);

        final PhysicsConnector pc = new PhysicsConnector(sprite, body, true, true);
        physicsWorld.registerPhysicsConnector(pc);

        // Keeps the floating island hovering around its start position
        sprite.registerUpdateHandler(new IUpdateHandler() {
            @Override
            public void onUpdate(float v) {

                // Y grows downward, so sinking below the start height gives the body a small
                // upward velocity. This also zeroes the horizontal velocity until the checks below
                // set it again.
                if (sprite.getY() > targetY) {
                    body.setLinearVelocity(0, -1);
                }

                // Horizontally the island is kept within a 50 px band from targetX: left of it the
                // body is pushed right, and past targetX + 50 it is pushed left. For example, with
                // targetX 520, an x of 575 gives velocity -1 plus an impulse of -2.
                if (sprite.getX() < targetX) {
                    body.setLinearVelocity(1, body.getLinearVelocity().y);
                    body.applyLinearImpulse(2, 0, body.getWorldCenter().x, body.getWorldCenter().y, true);
                }
                if (sprite.getX() > targetX + 50) {
                    body.setLinearVelocity(-1, body.getLinearVelocity().y);
                    body.applyLinearImpulse(-2, 0, body.getWorldCenter().x, body.getWorldCenter().y, true);
                }
            }

            @Override
            public void reset() {

            }
        });


        scene.attachChild(sprite);
    }

    /**
     * Same as addIsland1, but with the right island's shape and the second tree, placed 5 px lower
     * relative to its island.
     */
    private void addIsland3(float x, float y) {
        final Sprite sprite = new Sprite(x, y, island3Region, activity.getVertexBufferObjectManager());

        final Body body = islandLoader.createBody("island3", sprite, physicsWorld);
        body.setUserData("ground");

        Sprite tree2Sprite = new Sprite(-130, -400, tree2Region, activity.getVertexBufferObjectManager());
        tree2Sprite.setZIndex(-1);

        sprite.sortChildren();
        sprite.attachChild(tree2Sprite);
        scene.attachChild(sprite);
    }

    /**
     * Each atlas gets its regions at fixed pixel offsets and is loaded after all its regions are
     * added. Tiled regions are cut into columns by rows, so the walk sheet gives four frames in
     * one row and the jump and bug sheets two each.
     */
    private void loadTextures() {
        //------------------------------------
        // Effects
        effectAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        kaboomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(effectAtlas, activity, "games/g4/kaboomok.png", 0, 500);
        effectAtlas.load();

        //------------------------------------
        // Game
        gameAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 512, TextureOptions.BILINEAR);
        rabbitWalkRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "games/g6/rabbitwalk.png", 0, 0, 4, 1);
        rabbitJumpRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "games/g6/rabbitjump.png", 220, 0, 2, 1);
        sakuraRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "games/g6/sakura.png", 400, 0, 1, 1);
        starRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "gfx/cutestar75.png", 500, 0, 1, 1);
        bugRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "games/g6/bug.png", 600, 0, 2, 1);
        heartRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "games/g5/heart.png", 800, 0, 1, 1);
        poofRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(gameAtlas, activity, "games/g4/poof.png", 900, 0, 1, 1);

        outchRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameAtlas, activity, "games/g6/outch.png", 0, 300);
        scoreHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(gameAtlas, activity, "games/g4/scoreholder.png", 0, 210);
        gameAtlas.load();

        //------------------------------------
        // Background
        final BitmapTextureAtlas BG_01 = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        final BitmapTextureAtlas BG_02 = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);


        background1Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(BG_01, activity, "games/g6/bgr1.png", 0, 0);
        background2Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(BG_02, activity, "games/g6/bgr2.png", 0, 0);


        BG_01.load();
        BG_02.load();

        //------------------------------------
        // Island

        final BitmapTextureAtlas islandAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 515, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        island1Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(islandAtlas, activity, "games/g6/island1.png", 0, 0);
        island2Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(islandAtlas, activity, "games/g6/island2.png", 0, 100);
        island3Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(islandAtlas, activity, "games/g6/island3.png", 0, 200);

        islandAtlas.load();


        // Trees
        //------------------------------------
        treeAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        tree1Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(treeAtlas, activity, "games/g6/tree1.png", 0, 0);
        tree2Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(treeAtlas, activity, "games/g6/tree2.png", 0, 500);

        treeAtlas.load();

        islandLoader = new IslandLoader();
        // Island body definitions come from an XML asset, and addIsland1 to addIsland3 rely on
        // this having been loaded.
        islandLoader.load(activity, "games/g6/islands.xml");
        //------------------------------------
        // Fonts
        //------------------------------------
        // Score
        FontFactory.setAssetBasePath("fonts/");

        final BitmapTextureAtlas scoreFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.scoreFont = FontFactory.createFromAsset(activity.getFontManager(), scoreFontTexture, activity.getAssets(), "myriad.ttf", 35, true, Color.parseColor("#fa6bb3"));

        // Balloon
        final BitmapTextureAtlas balloonFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
        this.balloonFont = FontFactory.createFromAsset(activity.getFontManager(), balloonFontTexture, activity.getAssets(), "balloon.ttf", 50, true, Color.parseColor("#fa6bb3"));

        this.scoreFont.load();
        this.balloonFont.load();


    }

    //Scene creation
    private Scene createScene() {

        // A new Scene is built on every call, together with a new physics world, player and
        // spawners, replacing whatever the previous call made.
        scene = new Scene();

        //Spawners
        sakuraSpawner = new SakuraSpawner(sakuraRegion, activity, scene);
        starSpawner = new FallingSpawner(starRegion, activity, scene);
        bugSpawner = new FlyerSpawner(bugRegion, activity, scene);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Gravity points along positive y at 23.12, matching the engine's downward y axis. The
        // false flag stops bodies from being allowed to sleep.
        physicsWorld = new PhysicsWorld(new Vector2(0, 23.12f), false);

        player = new RabbitController(GameScene.this);
        scene.setOnSceneTouchListener(this);


        prefsEditor = prefs.edit();
        // The stored score is reset to 0 as soon as a scene is built, before any play.
        prefsEditor.putInt("score", 0);
        prefsEditor.commit();

        // cleanup runs once on the fresh scene, so the camera is centred, the HUD removed and the
        // music stopped before startGame.
        cleanup();

        return scene;
    }

    private void registerGameUpdate() {

        // The three collision sweeps run first, so updateProgress and updateLives see this frame's
        // counts.
        updateHandler = new IUpdateHandler() {

            @Override
            public void onUpdate(float pSecondsElapsed) {
                updateSakuras();
                updateStars();
                updateBugs();
                updateProgress();
                updateLives();
            }

            @Override
            public void reset() {
            }
        };

        scene.registerUpdateHandler(updateHandler);
    }

    /**
     * Walks the sakura spawner's live sprites. Each one past y 1000 has left the screen and goes
     * back to the pool, and each one touching the rabbit is recycled too and counted as a catch.
     * The iterator's remove keeps the spawner's collection in step with the pool.
     */
    private void updateSakuras() {
        //Sakuras
        Iterator<FallingSprite> iterator = SakuraSpawner.iterateSprites();

        while (iterator.hasNext()) {
            FallingSprite item = iterator.next();
            if (item.sprite.getY() > 1000) {

                FallingSpritePool.getInstance(sakuraRegion, activity, scene).recyclePoolItem(item);
                iterator.remove();

            } else if (item.sprite.collidesWith(player.rabbitSprite)) {
                // A sakura touching the rabbit counts as a catch.
                SoundManager.getOrCreateInstance(activity).playSoundEffect(4);
                FallingSpritePool.getInstance(sakuraRegion, activity, scene).recyclePoolItem(item);
                iterator.remove();

                catchCount++;

            }
        }
    }

    /**
     * Same sweep for stars, using the shared SpritePool and a different sound, and adding to
     * starCount instead of the score.
     */
    private void updateStars() {
        //Stars
        Iterator<FallingStar> iterator = FallingSpawner.iterateSprites();

        while (iterator.hasNext()) {
            FallingStar star = iterator.next();
            if (star.sprite.getY() > 1000) {

                SpritePool.getInstance(starRegion, activity, scene).recyclePoolItem(star);
                iterator.remove();

            } else if (star.sprite.collidesWith(player.rabbitSprite)) {
                SoundManager.getOrCreateInstance(activity).playSoundEffect(5);

                SpritePool.getInstance(starRegion, activity, scene).recyclePoolItem(star);
                iterator.remove();

                starCount++;

            }
        }
    }

    /**
     * Same sweep for bugs, except that touching the rabbit costs a life instead of scoring.
     */
    private void updateBugs() {
        //Bugs
        Iterator<Flyer> iterator = FlyerSpawner.iterateSprites();

        while (iterator.hasNext()) {
            Flyer bug = iterator.next();
            if (bug.sprite.getY() > 1000) {

                FlyerPool.getInstance(bugRegion, activity, scene).recyclePoolItem(bug);
                iterator.remove();

            } else if (bug.sprite.collidesWith(player.rabbitSprite)) {

                SoundManager.getOrCreateInstance(activity).playSoundEffect(6);
                // The effect is played before recycling because it reads the bug sprite's
                // position.
                playHitEffect(bug.sprite);

                FlyerPool.getInstance(bugRegion, activity, scene).recyclePoolItem(bug);
                iterator.remove();

                // Lives start at 3 and the game ends only once lives drops below 0, so the fourth
                // hit ends it. Each hit also knocks the rabbit upward, because y grows downward
                // against the positive-y gravity.
                lives = lives - 1;
                player.rabbitBody.setLinearVelocity(0, -20);

                if (lives < 0) {
                    endGame();
                }
            }
        }
    }

    /**
     * Runs every frame. Whenever the catch count is a multiple of five, a star is spawned and the
     * count is bumped by one, so the same value does not spawn another star on the next frame. At
     * the start, 0 spawns a star and becomes 1, and reaching 5 spawns one and becomes 6.
     */
    private void updateProgress() {
        if (catchCount % 5 == 0) {
            starSpawner.spawnRandom();
            catchCount++;
        }

        // Spawn intervals tighten with progress from the resetState values of 4 and 1: above 20
        // catches they become 3 and 0.5, and above 50 they become 2 and 0.3. Both checks run every
        // frame, so above 50 the second pair wins.
        if (catchCount > 20) {
            bugSpawner.spawnInterval = 3;
            sakuraSpawner.spawnInterval = 0.5f;
        }
        if (catchCount > 50) {
            bugSpawner.spawnInterval = 2;
            sakuraSpawner.spawnInterval = 0.3f;
        }


        // The score text is rewritten from catchCount every frame.
        setScore(catchCount);
    }

    /**
     * Hearts are laid out right to left at x 720, 640 and 560, each with its own copy of the heart
     * region. The HUD is set on the camera, so it stays fixed on screen while the camera chases
     * the rabbit.
     */
    private void createHud() {
        HUD hud = new HUD();

        lifeHeart1 = new Sprite(720, 20, heartRegion.deepCopy(), activity.getVertexBufferObjectManager());
        lifeHeart2 = new Sprite(640, 20, heartRegion.deepCopy(), activity.getVertexBufferObjectManager());
        lifeHeart3 = new Sprite(560, 20, heartRegion.deepCopy(), activity.getVertexBufferObjectManager());

        hud.attachChild(lifeHeart1);
        hud.attachChild(lifeHeart2);
        hud.attachChild(lifeHeart3);

        createScoreText(hud);

        camera.setHUD(hud);
    }

    /**
     * Shows one heart per remaining life, hiding them from the left, so with 1 life only
     * lifeHeart1 at x 720 stays. Negative lives hit the default branch and leave the hearts as
     * case 0 set them.
     */
    private void updateLives() {

        if (hudVisible) {
            switch (lives) {
                case 0:
                    lifeHeart1.setVisible(false);
                    lifeHeart2.setVisible(false);
                    lifeHeart3.setVisible(false);
                    break;
                case 1:
                    lifeHeart1.setVisible(true);
                    lifeHeart2.setVisible(false);
                    lifeHeart3.setVisible(false);
                    break;
                case 2:
                    lifeHeart1.setVisible(true);
                    lifeHeart2.setVisible(true);
                    lifeHeart3.setVisible(false);
                    break;
                case 3:
                    lifeHeart1.setVisible(true);
                    lifeHeart2.setVisible(true);
                    lifeHeart3.setVisible(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Two full-size background images become parallax layers with factors 1 and 3. startGame calls
     * this before placing the islands, so the background is attached to the scene ahead of them.
     */
    private void createBackground() {

        background = new ParallaxEntity(camera, true, 2000);

        final VertexBufferObjectManager vertexBufferObjectManager = activity.getVertexBufferObjectManager();

        background.setSpeed(1);
        background.setFactor(0.05f);

        Sprite b1Sprite = new Sprite(0, 0, background1Region, vertexBufferObjectManager);

        Sprite b2Sprite = new Sprite(0, 0, background2Region, vertexBufferObjectManager);

        background.addLayer(new ParallaxEntity.Layer(1f, b1Sprite, true));
        background.addLayer(new ParallaxEntity.Layer(3f, b2Sprite, true));


        scene.attachChild(background);

    }

    /**
     * Gameplay starts 2 s after startGame. Ticks every 500 ms are ignored, and onFinish clears the
     * three spawners and only then registers the game loop.
     */
    private void startCountdown() {
        // The timer needs a looper, so it is started on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(2000, 500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        SakuraSpawner.resetSpawner();
                        FallingSpawner.resetSpawner();
                        FlyerSpawner.resetSpawner();

                        registerGameUpdate();
                    }
                }.start();
            }
        });

    }

    /**
     * Each island gets a randomised position in a fixed band. nextInt(n) returns 0 to n-1, so
     * island1 lands at x 20 to 49 and y 300 to 359, island2 at x 500 to 559 and y 250 to 299, and
     * island3 at x 910 to 969 and y 290 to 359.
     */
    private void placeIslands() {
        Random rand = new Random();
        int x = 20 + rand.nextInt(30);
        int y = 300 + rand.nextInt(60);
        addIsland1(x, y);

        x = 500 + rand.nextInt(60);
        y = 250 + rand.nextInt(50);
        addIsland2(x, y);

        x = 910 + rand.nextInt(60);
        y = 290 + rand.nextInt(70);

        addIsland3(x, y);


    }

    /**
     * Puts the counters and spawn intervals back to their starting values. It must run after
     * createScene, since it writes to the spawners made there.
     */
    private void resetState() {
        gameActive = true;
        bugSpawner.spawnInterval = 4;
        sakuraSpawner.spawnInterval = 1;
        catchCount = 0;
        starCount = 0;
        lives = 3;
        spareCounter = 0;
        startTime = 0;
        maxCount = 30;
    }

    //Public methods

    public Scene getScene() {
        // Each call builds a new scene, so getScene must be called before startGame, and the
        // returned scene is the one to show.
        return createScene();
    }

    /*Starting The Game*/
    public void startGame() {
        // Order matters here: state is reset, then the background and physics stepping go in, then
        // the HUD, the islands and the rabbit, and the spawners are attached last.
        resetState();

        CreatureAssets.getInstance(activity, scene);
        PowerUpAssets.getInstance(activity, scene);

        createBackground();

        // Registering the world as an update handler makes it step with every scene frame.
        scene.registerUpdateHandler(physicsWorld);

        createHud();
        placeIslands();
        player.createRabbit();

        // The rabbit sprite exists only after createRabbit, so the camera chase is set afterwards.
        camera.setChaseEntity(player.rabbitSprite);
        // The spawners are attached as children so they are updated with the scene.
        scene.attachChild(sakuraSpawner);
        scene.attachChild(bugSpawner);
        scene.attachChild(starSpawner);

        SoundManager.getOrCreateInstance(activity).playMusic();

        startCountdown();
    }

    /*Stopping the game*/
    public void endGame() {
        if (gameActive) {

            gameActive = false;

            SoundManager.getOrCreateInstance(activity).playSoundEffect(3);
            // cleanup does not touch catchCount or starCount, so the values saved below are those
            // of the finished game.
            cleanup();

            prefsEditor.putInt("finalScore", catchCount);
            prefsEditor.putInt("starCount", starCount);
            prefsEditor.commit();
            SceneManager.getInstance().switchScene(SceneManager.SceneType.SCORE);
        }
    }

    /*Cleanup*/
    public void cleanup() {
        // Stops the music and resets the camera right away. Detaching entities and destroying
        // bodies is queued onto the update thread, so it does not run in the middle of a frame's
        // update.
        SoundManager.getOrCreateInstance(activity).stopMusic();
        // The velocity caps are raised so the smooth camera jumps to the fixed centre (400, 240)
        // instead of gliding there. The fixed entity replaces the rabbit as chase target.
        camera.setMaxVelocityX(9999999);
        Entity pos = new Entity();
        pos.setPosition(400, 240);
        camera.setChaseEntity(pos);
        camera.setHUD(null);

        camera.setMaxVelocity(999999, 99999);
        camera.setCenter(400, 240);


        // The physics world stops stepping before its bodies are destroyed on the update thread.
        scene.unregisterUpdateHandler(physicsWorld);
        activity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                try {
                    scene.unregisterUpdateHandler(updateHandler);
                    scene.detachChildren();

                    // Every body is destroyed and removed from the world's list, and any exception
                    // raised during this is caught and dropped.
                    Iterator<Body> iterator = physicsWorld.getBodies();
                    Body body;
                    while (iterator.hasNext()) {
                        body = iterator.next();
                        physicsWorld.destroyBody(body);
                        iterator.remove();
                    }
                } catch (Exception exception) {
                    // ignored
                }
            }

        });

    }

    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
        // Only a touch-down starts a jump and is reported as handled, while moves and releases
        // return false.
        if (touchEvent.isActionDown()) {
            this.player.jump();
            return true;

        }
        return false;
    }

}
