/*
 * Loads the music track and seven sound effects from the sfx/ asset folder when the single shared
 * instance is built, and plays them on request. A sound-on preference, read once at construction,
 * gates playSound, playMusic and resumeMusic, while pauseMusic and resetMusic act regardless.
 * resumeMusic also reads SceneManager's shared instance and resumes only while the main game scene
 * is current.
 */
package com.obvetro.game;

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
	Music music;
	Context context;
	Engine engine;
	private static SoundManager instance = null;
	/**
	 * Read only in the constructor, from the default shared preferences key soundOn with true as
	 * default, so later changes to that preference are not seen by an existing instance.
	 */
	boolean soundEnabled = true;
	
	Sound buttonSound;
	Sound bellSound;
	Sound squeezeSound;
	Sound boingSound;
	Sound woodSound;
	Sound starSound;
	Sound trampSound;
	
	public SoundManager(BaseGameActivity activity) {
		engine = activity.getEngine();
		context = activity.getApplicationContext();
		
		SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(activity);
		soundEnabled = options.getBoolean("soundOn", true);

        // The base path is set before each factory is used, so the file names below resolve inside
        // sfx/.
        MusicFactory.setAssetBasePath("sfx/");
        try {
            music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), context, "nyan.ogg");
            music.setLooping(true);
            music.setVolume(1);
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        
        SoundFactory.setAssetBasePath("sfx/");
        // One try covers all seven loads: if one throws, the stack trace is printed, construction
        // continues, and the sounds after it stay unassigned.
        try {
			buttonSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "button.ogg");
			bellSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "bell.ogg");
			squeezeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "squeeze.ogg");
			boingSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "boing.ogg");
			woodSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "wood.ogg");
			starSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "star.ogg");
			trampSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "tramp2.ogg");
		} catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
	}
	
	public static synchronized SoundManager getInstance() {
		return instance;
	}
	
	public static synchronized SoundManager getOrCreateInstance(BaseGameActivity activity) {
		if (instance == null ) {
			instance = new SoundManager(activity);
		}
		return instance;
	}
	
	/**
	 * Ids 1 to 7 map to the sound fields in declaration order, from buttonSound to trampSound. Any
	 * other id plays nothing, and nothing plays while sound is off.
	 */
	public void playSound(int id) {
		if (soundEnabled) {
			switch (id) {
			case 1: buttonSound.play(); break;
			case 2: bellSound.play(); break;
			case 3: squeezeSound.play(); break;
			case 4: boingSound.play(); break;
			case 5: woodSound.play(); break;
			case 6: starSound.play(); break;
			case 7: trampSound.play(); break;
			}
		}
	}
	
	/**
	 * If the track is already playing, it restarts from the start: after stop() the media player
	 * needs prepare() before seekTo(0) and play() can work. Otherwise play() continues from
	 * wherever the track was left, for example after pauseMusic.
	 */
	public void playMusic() {
		if (soundEnabled) {
			if (music.isPlaying()) {
				music.stop();
				try {
					music.getMediaPlayer().prepare();
				} catch (MusicReleasedException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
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
	 * Uses the same stop, prepare and rewind steps as playMusic but does not start playback. It
	 * does nothing while the music is not playing, so a paused track keeps its position.
	 */
	public void resetMusic() {
		if (music.isPlaying()) {
			music.stop();
			try {
				music.getMediaPlayer().prepare();
			} catch (MusicReleasedException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			music.seekTo(0);
		}
	}
	
	public void pauseMusic() {
		if (music.isPlaying()) {
			music.pause();
		}
	}
	
	public void resumeMusic() {
		// Any exception from resume is caught and ignored, so a failed resume leaves the music
		// silent without an error.
		if (soundEnabled && SceneManager.getInstance().getCurrentSceneType() == SceneManager.SceneType.MAINGAME) {
			try {
				music.resume();
			} catch (Exception e) {
			}
		}
	}
}
