/*
 * Loads one looping music track and six sound effects from the "sfx/" asset folder once, then
 * plays them on request while the "soundOn" preference allows it. A single shared instance is
 * built by getOrCreate, and getInstance returns null until that has run. Sound effects are picked
 * by an integer index from 1 to 6. Music played while it is already playing restarts from the
 * beginning; pause and resume keep the position.
 */
package com.obvetro.app;

import android.content.Context;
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
	 * Set only by getOrCreate and never reset here, so the first activity passed in supplies the
	 * engine and context for the rest of the process.
	 */
	private static AudioManager instance = null;	
	
	Engine engine;
	Context context;
	/**
	 * Read once in the constructor, so a later change to the "soundOn" preference is not seen by
	 * an existing instance.
	 */
	boolean soundEnabled = true;
	
	Music music;	
	
	Sound buttonSound;
	Sound bellSound;
	Sound squeezeSound;
	Sound trampSound;
	Sound starSound;
	Sound pingSound;
	
	public AudioManager(BaseGameActivity activity) {
		engine = activity.getEngine();
		context = activity.getApplicationContext();
		soundEnabled = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("soundOn", true);
		
		// load music
		MusicFactory.setAssetBasePath("sfx/");
		// A failed load is printed and construction continues, leaving music unassigned.
		try {
			music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), context, "nyan.ogg");
			music.setLooping(true);
			music.setVolume(1.0f);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// load sfx
		SoundFactory.setAssetBasePath("sfx/");
		// One try block covers all six loads, so a failure stops at that file and leaves it and
		// every later sound unassigned.
		try {
			buttonSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "button.ogg");
			bellSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "bell.ogg");
			squeezeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "squeeze.ogg");
			trampSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "tramp2.ogg");
			starSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "star.ogg");
			pingSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "ping.ogg");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if getOrCreate has not run yet.
	 */
	public static synchronized AudioManager getInstance() {
		return instance;
	}
	
	/**
	 * Synchronized so that two first callers cannot build two instances; the activity argument is
	 * used only on the first call.
	 */
	public static synchronized AudioManager getOrCreate(BaseGameActivity activity) {
		if(instance == null) {
			instance = new AudioManager(activity);
		}
		return instance;
	}
	
	// plays a sound from the preloaded sound effects
	public void playSound(int index) {
		// Index 1 is button, 2 bell, 3 squeeze, 4 tramp, 5 star, 6 ping; any other index, or sound
		// being off, plays nothing.
		if(soundEnabled) {
			switch(index) {
				case 1:
					buttonSound.play();
					break;
				case 2:
					bellSound.play();
					break;
				case 3:
					squeezeSound.play();
					break;
				case 4:
					trampSound.play();
					break;
				case 5:
					starSound.play();
					break;
				case 6:
					pingSound.play();
					break;
			}
		}
	}
	
	public void playMusic() {		
		if(soundEnabled) {
			// An Android MediaPlayer must be prepared again after stop before it can play, so the
			// restart path is stop, prepare, seek to 0, then play.
			if(music.isPlaying()) {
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
	
	public void stopMusic() {
		// Uses the same stop, prepare and seek-to-0 sequence so the next play starts from the
		// beginning; unlike playMusic it does not check soundEnabled.
		if(music.isPlaying()) {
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
		// Pause keeps the playback position, which resumeMusic continues from.
		if(music.isPlaying()) {
			music.pause();
		}
	}
	
	public void resumeMusic() {
		// Music resumes only when sound is on and the current scene type is MAINGAME; any
		// exception from resume is swallowed.
		if(soundEnabled && SceneManager.getInstance().getCurrentType() == SceneManager.SceneType.MAINGAME) {
			try {
				music.resume();
			} catch(Exception e) {
				
			}
		}
	}	

}
