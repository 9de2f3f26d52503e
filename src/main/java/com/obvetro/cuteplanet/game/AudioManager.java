/*
 * Loads one looping music track and six sound effects from the sfx/ asset folder and plays them,
 * gated by a sound switch read from the "soundOn" preference. A shared instance is created through
 * getOrCreateInstance and fetched later with getInstance, which returns null until the first
 * creation. playSound maps small integer ids to the preloaded effects. playMusic, stopMusic,
 * pauseMusic and resumeMusic drive the music, and resumeMusic checks SceneManager's current scene
 * before resuming.
 */
package com.obvetro.cuteplanet.game;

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

public class AudioManager {

    /**
     * Shared instance, assigned only inside getOrCreateInstance.
     */
    private static AudioManager instance = null;

    Engine engine;
    Context context;
    Music music;
    /**
     * Starts from the "soundOn" preference. MenuScene also writes this field directly when its
     * sound button is toggled, so the switch changes without recreating the instance. Only
     * playSound, playMusic and resumeMusic check it.
     */
    boolean soundEnabled = true;

    Sound buttonSound;
    Sound squeezeSound;
    Sound fallSound;
    Sound starSound;
    Sound helicopterSound;
    Sound lostSound;

    public AudioManager(BaseGameActivity activity) {
        this.engine = activity.getEngine();
        this.context = activity.getApplicationContext();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        soundEnabled = prefs.getBoolean("soundOn", true);

        // The base path must be set before the create call, which resolves "nyan.ogg" against it.
        // A load failure is only printed, and music then stays null.
        MusicFactory.setAssetBasePath("sfx/");
        try {
            music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), context, "nyan.ogg");
            music.setLooping(true);
            music.setVolume(1.0f);
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        SoundFactory.setAssetBasePath("sfx/");
        // All six loads share one try block, so a failure on one file skips the files after it and
        // leaves their fields null.
        try {
            buttonSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.context, "button.ogg");
            squeezeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.context, "squeeze.ogg");
            fallSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.context, "fall.ogg");
            starSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.context, "star.ogg");
            helicopterSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.context, "helicopter.ogg");
            lostSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), this.context, "lost.ogg");

        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static AudioManager getInstance() {
        return instance;
    }

    public synchronized static AudioManager getOrCreateInstance(BaseGameActivity activity) {
        if(instance == null) {
            instance = new AudioManager(activity);
        }
        return instance;
    }

    /**
     * Ids 1 and 3 to 7 map to effects. Any other id, including 2, plays nothing.
     */
    public void playSound(int id) {
        if (!soundEnabled) return;

        switch(id) {
            case 1: buttonSound.play(); break;
            case 3: squeezeSound.play(); break;
            case 4: fallSound.play(); break;
            case 5: starSound.play(); break;
            case 6: helicopterSound.play(); break;
            case 7: lostSound.play(); break;
        }
    }

    public void playMusic() {
        if(!soundEnabled) return;

        // Restarts from the top. After stop, the underlying MediaPlayer has to be prepared again
        // before it can play, and seekTo(0) then rewinds.
        if(music.isPlaying()) {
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
            music.seekTo(00);
            music.play();
        } else {
            // When the track is not playing, it plays from its current position. That is the start
            // after stopMusic, or the pause point after pauseMusic.
            music.play();
        }
    }

    /**
     * Ignores soundEnabled, so music can be stopped even while sound is off. The re-prepare and
     * rewind leave the track ready for a later playMusic.
     */
    public void stopMusic() {
        if(music.isPlaying()) {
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
            music.seekTo(00);
        }
    }

    public void pauseMusic() {
        if(music.isPlaying()) {
            music.pause();
        }
    }

    public void resumeMusic() {
        if (!soundEnabled) return;

        // Resumes only while the game scene is current, so coming back to the app on the menu or
        // score screen stays silent. Any exception from resume is swallowed.
        if(SceneManager.getInstance().getCurrentScene() == SceneManager.SceneType.MAINGAME) {
            try {
                music.resume();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
}
