/*
 * Loads one looping music track and seven sound effects through the AndEngine factories and plays
 * them on request, gated by a sound-on setting read once from the default shared preferences.
 * getOrCreateInstance builds the single shared manager and getInstance fetches it afterwards,
 * returning null until that first creation. Effects are picked by small integer codes. Music is
 * restarted, stopped, paused or resumed through the engine's music wrapper, and resuming also
 * requires the scene manager to report the main game scene.
 */
package com.obvetro.game3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.exception.MusicReleasedException;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.ui.activity.BaseGameActivity;

public class SoundManager {

    /**
     * Set only by getOrCreateInstance; both accessors synchronize on the class, so two concurrent
     * callers can't each build a manager.
     */
    private static SoundManager instance = null;

    // Sounds
    Sound clickSound;
    Sound bellSound;
    Sound squeezeSound;
    Sound chimeSound;
    Sound starSound;
    Sound squeezeSound2;
    Sound trampSound;

    // Music
    Music music;

    // State
    boolean soundOn = true;

    // Engine and context
    Engine engine;
    Context context;


    // Constructor
    public SoundManager(BaseGameActivity activity) {

        engine = activity.getEngine();
        context = activity.getApplicationContext();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read only here, so changing the "soundOn" preference later does not affect an existing
        // instance.
        soundOn = prefs.getBoolean("soundOn", true);

        // Load Music
        MusicFactory.setAssetBasePath("sfx/");

        // A load failure is only printed, and music stays null.
        try {
            music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), context, "nyan.ogg");
            music.setLooping(true);
            music.setVolume(1f);
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // Load Sounds
        SoundFactory.setAssetBasePath("sfx/");

        // A failure stops the sequence at that point, so every sound after the failing one stays
        // unassigned.
        try {
            clickSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "button.ogg");
            bellSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "bell.ogg");
            squeezeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "squeeze.ogg");
            // Codes 2 and 4 load the same asset, as do codes 3 and 6, each into its own Sound
            // object.
            chimeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context,  "bell.ogg");
            starSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "star.ogg");
            squeezeSound2 = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "squeeze.ogg");
            trampSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "tramp2.ogg");
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized SoundManager getInstance() {
        return instance;
    }

    public static synchronized SoundManager getOrCreateInstance(BaseGameActivity activity) {
        if (instance == null)
            instance = new SoundManager(activity);

        return instance;
    }

    /**
     * Codes 1 to 7 map to the sounds in declaration order, so 5 plays the star sound; any other
     * code, or soundOn false, plays nothing.
     */
    public void playSoundEffect(int resId) {
        if (soundOn) {
            switch (resId) {
                case 1: clickSound.play();
                        break;
                case 2: bellSound.play();
                        break;
                case 3: squeezeSound.play();
                        break;
                case 4: chimeSound.play();
                        break;
                case 5: starSound.play();
                        break;
                case 6: squeezeSound2 .play();
                        break;
                case 7: trampSound.play();
                        break;
            }
        }
    }

    public void playMusic() {
        if (soundOn) {
            // Android's MediaPlayer must be prepared again after stop before it can start, so a
            // playing track is stopped, re-prepared and sought to 0, which restarts it from the
            // beginning.
            if (music.isPlaying()) {
                music.stop();
                try {
                    music.getMediaPlayer().prepare();
                } catch (final MusicReleasedException e) {
                    e.printStackTrace();
                } catch (final IllegalStateException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                music.seekTo(0);
                music.play();
            } else {
                music.play();
            }
        }
    }

    /**
     * Leaves the track prepared at position 0 so a later playMusic can start it directly; does
     * nothing if it isn't playing.
     */
    public void stopMusic() {
        if (music.isPlaying()) {
            music.stop();
            try {
                music.getMediaPlayer().prepare();
            } catch (final MusicReleasedException e) {
                e.printStackTrace();
            } catch (final IllegalStateException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            music.seekTo(0);
        }
    }

    /**
     * Unlike playMusic, this ignores soundOn.
     */
    public void pauseMusic() {
        if (music.isPlaying())
            music.pause();
    }

    public void resumeMusic() {
        // Resumes only while the main game scene is current; any exception from resume is
        // swallowed.
        if (soundOn && SceneManager.getInstance().getCurrentScene() == SceneManager.SceneType.MAINGAME) {
            try {
                music.resume();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
}
