/*
 * Shows a three-step countdown and a time-up banner over the game scene, using four images packed
 * into one texture atlas when the object is built. showCountdown builds three sprites and hands
 * them to the three-argument animateSprite. That method grows and fades its first sprite, then
 * passes the rest to the two-argument and then the one-argument overload, and the last step calls
 * gameScene.play(). showTimeout stops physics, plays a grow-hold-fade banner and calls
 * gameScene.finishGame() once the fade ends. The readyToRun flag is shared: showCountdown sets it
 * and the first showTimeout clears it, so later showTimeout calls do nothing until the next
 * countdown.
 */
package com.obvetro.app;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class Countdown {
    /**
     * Gate for showTimeout; it starts true, so a timeout can fire even before any countdown has
     * run.
     */
    boolean readyToRun = true;
    SealGameScene gameScene;
    Scene scene;
    VertexBufferObjectManager vertexBufferManager;

    ITextureRegion readyRegion;
    ITextureRegion setRegion;
    ITextureRegion goRegion;

    // 'timeout' -- time's up
    ITextureRegion timeoutRegion;

    public Countdown(SealGameScene gameScene) {
        this.gameScene = gameScene;
        this.scene = this.gameScene.scene;
        this.vertexBufferManager = gameScene.activity.getVertexBufferObjectManager();

        // assemble the countdown textures into a texture atlas
        final BitmapTextureAtlas countdownTextureAtlas = new BitmapTextureAtlas(gameScene.activity.getTextureManager(), 1024, 256, TextureOptions.BILINEAR);
        // The images share the 1024x256 atlas, so each must fit its slot: ready.png from x 0 to
        // 380 and under 125 px tall (timeout.png starts at y 125), set.png from 380 to 600, go.png
        // from 600 to 1024.
        this.readyRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(countdownTextureAtlas, this.gameScene.activity, "games/ui/ready.png", 0, 0);
        this.setRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(countdownTextureAtlas, this.gameScene.activity, "games/ui/set.png", 380, 0);
        this.goRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(countdownTextureAtlas, this.gameScene.activity, "games/ui/go.png", 600, 0);
        this.timeoutRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(countdownTextureAtlas, this.gameScene.activity, "games/ui/timeout.png", 0, 125);
        // Registers the atlas with the texture manager; the regions created above can be drawn
        // only once this has run.
        countdownTextureAtlas.load();
    }

    /**
     * Last step of the chain: grows the sprite from scale 0 to 1 in 0.5 s, then fades alpha from 1
     * to 0 in 0.5 s, and when the fade ends resumes the game through gameScene.play() and removes
     * the sprite.
     */
    private void animateSprite(Sprite mySprite) {
        // animate sprites
        AudioManager.getOrCreate(gameScene.activity).playSound(2);
        ScaleModifier scaleModifier = new ScaleModifier(0.5f, 0, 1);

        this.scene.attachChild(mySprite);

        // create listener to detach expired sprites
        IEntityModifier.IEntityModifierListener entityModifierListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity mySprite) {
                gameScene.play();
                // Use Activity.runOnUpdateThread for all Entity modifications
                gameScene.activity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mySprite.detachSelf();
                    }
                });
            }

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }
        };
        // Only the AlphaModifier carries the listener, so the callback fires after the full 1 s
        // grow-and-fade, not after the scale step.
        mySprite.registerEntityModifier(new SequenceEntityModifier(scaleModifier, new AlphaModifier(0.5f, 1, 0, entityModifierListener)));
    }

    /**
     * Middle step: the same 1 s animation as the one-argument version, but when it finishes it
     * starts nextSprite as the final step instead of resuming the game.
     */
    private void animateSprite(Sprite mySprite, final Sprite nextSprite) {
        // animate sprites
        AudioManager.getOrCreate(gameScene.activity).playSound(2);
        ScaleModifier scaleModifier = new ScaleModifier(0.5f, 0, 1);

        this.scene.attachChild(mySprite);

        // create listener to detach expired sprites
        IEntityModifier.IEntityModifierListener entityModifierListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity mySprite) {
                animateSprite(nextSprite);
                // detach expired sprite
                // Use Activity.runOnUpdateThread for all Entity modifications
                gameScene.activity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mySprite.detachSelf();
                    }
                });
            }

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }
        };
        mySprite.registerEntityModifier(new SequenceEntityModifier(scaleModifier, new AlphaModifier(0.5f, 1, 0, entityModifierListener)));
    }

    /**
     * First step: animates mySprite and, when it finishes, starts nextSprite with lastSprite still
     * pending. With three sprites the chain runs about 3 s, and each sprite is attached only when
     * its turn comes.
     */
    private void animateSprite(Sprite mySprite, final Sprite nextSprite, final Sprite lastSprite) {
        // animate sprites
        AudioManager.getOrCreate(gameScene.activity).playSound(2);
        ScaleModifier scaleModifier = new ScaleModifier(0.5f, 0, 1);

        this.scene.attachChild(mySprite);

        // create listener to detach expired sprites
        IEntityModifier.IEntityModifierListener entityModifierListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity mySprite) {
                animateSprite(nextSprite, lastSprite);
                // detach expired sprite
                // Use Activity.runOnUpdateThread for all Entity modifications
                gameScene.activity.runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mySprite.detachSelf();
                    }
                });
            }

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }
        };
        // segue from the grow
        mySprite.registerEntityModifier(new SequenceEntityModifier(scaleModifier, new AlphaModifier(0.5f, 1, 0, entityModifierListener)));
    }

    /**
     * Shows the time-up banner once and ends the game about 2 s later: 0.5 s grow, 1 s hold, 0.5 s
     * fade, then gameScene.finishGame().
     */
    public void showTimeout() {
        // prevent multiple calls
        if (readyToRun) {
            // reset zoom
            this.gameScene.camera.setZoomFactor(1);
            // sound effect
            AudioManager.getOrCreate(gameScene.activity).playSound(3);
            // prevent further calls
            readyToRun = false;
            // stop the physics updates
            this.scene.unregisterUpdateHandler(this.gameScene.physicsWorld);

            Sprite timeoutSprite = new Sprite(0, 0, this.timeoutRegion, this.vertexBufferManager);

            IEntityModifier.IEntityModifierListener timeoutModifierListener = new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity mySprite) {
                    // end the game!
                    gameScene.finishGame();
                }

                @Override
                public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
                }
            };

            ScaleModifier scaleModifier = new ScaleModifier(0.5f, 0, 1);
            DelayModifier delay = new DelayModifier(1);
            // The listener sits on the fade only, so finishGame runs after all three modifiers of
            // the sequence.
            AlphaModifier alphaModifier= new AlphaModifier(0.5f, 1, 0, timeoutModifierListener);
            // do the fade out
            timeoutSprite.registerEntityModifier(new SequenceEntityModifier(scaleModifier, delay, alphaModifier));

            // place on screen
            timeoutSprite.setPosition(gameScene.camera.getCenterX() - timeoutSprite.getWidth() / 2, gameScene.camera.getCenterY() - timeoutSprite.getHeight() / 2);
            // The banner is placed from the camera's current centre, since the camera may have
            // moved from the start view. For example, centre (900, 240) and a 400x120 image give a
            // top-left of (700, 180).
            this.scene.attachChild(timeoutSprite);
        }
    }

    public void showCountdown() {
        // Re-arms showTimeout for the new round.
        this.readyToRun = true;
        Sprite readySprite = new Sprite(0, 0, this.readyRegion, this.vertexBufferManager);
        Sprite setSprite = new Sprite(0, 0, this.setRegion, this.vertexBufferManager);
        Sprite goSprite = new Sprite(0, 0, this.goRegion, this.vertexBufferManager);

        // Each sprite begins at scale 0, matching the start value of its ScaleModifier, so the
        // grow starts from nothing.
        readySprite.setScale(0);
        setSprite.setScale(0);
        goSprite.setScale(0);

        // place in centre of screen
        readySprite.setPosition(this.gameScene.camera.getWidth()/2  - readySprite.getWidth()/2, this.gameScene.camera.getHeight()/2  - readySprite.getHeight()/2);
        // Positions use half the camera width and height, which is the centre of the start view,
        // not the camera's current centre. With an 800x480 camera, a 300x100 sprite lands at (250,
        // 190).
        setSprite.setPosition(this.gameScene.camera.getWidth()/2  - setSprite.getWidth()/2, this.gameScene.camera.getHeight()/2  - setSprite.getHeight()/2);
        goSprite.setPosition(this.gameScene.camera.getWidth()/2  - goSprite.getWidth()/2, this.gameScene.camera.getHeight()/2  - goSprite.getHeight()/2);

        // show it!
        animateSprite(readySprite, setSprite, goSprite);
    }
}
