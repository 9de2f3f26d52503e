/*
 * Loads one looping music track and seven sound effects from "sfx/" and plays them only while
 * soundOn is true. That flag is read from the "soundOn" preference in the constructor. playSound
 * maps numbers 1 to 7 to the effects; BonusSpawner uses 5 for the star, 6 for the timer and 7 for
 * the bomb. stopMusic and playMusic re-prepare the player and rewind it to 0, so the next play
 * starts from the beginning. resumeMusic asks SceneManager for the current state, so that
 * singleton must exist first.
 */
package com.obvetro.game2;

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
	Engine engine;
	Context context;
	Music music;
	private static SoundManager instance = null;
	Sound buttonSound,bellSound,squeezeSound,popSound,starSound,tickSound,boomSound;
	
	boolean soundOn = true;

	public SoundManager(BaseGameActivity activity){
		
		this.engine = activity.getEngine();
		this.context = activity.getApplicationContext();
		
		SharedPreferences soundPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Read only here, so a later change to the preference does not reach this instance through
		// this line.
		soundOn = soundPreferences.getBoolean("soundOn", true);
		
		//Music
		MusicFactory.setAssetBasePath("sfx/");
		try{
			// If loading fails, the exception is printed and music stays unassigned.
			music = MusicFactory.createMusicFromAsset(engine.getMusicManager(),context,"nyan.ogg");
			music.setLooping(true);
			music.setVolume(1.0f);
		}
		catch(IllegalStateException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
		SoundFactory.setAssetBasePath("sfx/");
		// One try covers all seven loads, so a failure leaves that sound and every later one
		// unassigned.
		try{
			buttonSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"button.ogg");
			bellSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"bell.ogg");
			squeezeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"squeeze.ogg");
			popSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"popfx1.ogg");
			starSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"star.ogg");
			tickSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"tick.ogg");
			boomSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(),this.context,"boom.ogg");
		}
		catch(IllegalStateException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static synchronized SoundManager getInstance(){
		return instance;
	}
	
	public static synchronized SoundManager createInstance(BaseGameActivity activity){
		if(instance == null){
			instance = new SoundManager(activity);
		}
		return instance;
	}
	
	public void playSound(int soundNumber){
		if (soundOn){
			// A number outside 1 to 7 plays nothing.
			switch(soundNumber){
				case 1: buttonSound.play(); break;
				case 2: bellSound.play(); break;	
				case 3: squeezeSound.play(); break;
				case 4: popSound.play(); break;
				case 5: starSound.play(); break;
				case 6: tickSound.play(); break;	
				case 7: boomSound.play(); break;
			}
		}
	}
	
	public void playMusic(){
		if (soundOn){
			// Android's MediaPlayer must be prepared again after stop before it can play, so a
			// running track is stopped, re-prepared and rewound to restart from the beginning.
			if(music.isPlaying()){
				music.stop();
				try{
					music.getMediaPlayer().prepare();
				} catch (MusicReleasedException e){
					e.printStackTrace();
				} catch (IllegalStateException e){
					e.printStackTrace();
				} catch (IOException e){
					e.printStackTrace();
				}
				music.seekTo(0);
				music.play();
			}
			else{
				music.play();
			}
		}
	}
	
	public void stopMusic(){
		// Unlike playMusic, stopMusic does not check soundOn.
		if (music.isPlaying()){
			music.stop();
			try{
				music.getMediaPlayer().prepare();
			} catch (MusicReleasedException e){
				e.printStackTrace();
			} catch (IllegalStateException e){
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			}
			music.seekTo(0);
		}
	}
	
	public void pauseMusic(){
		if (music.isPlaying()){
			music.pause();
		}
	}
	
	public void resumeMusic(){
		// Music resumes only while the main game scene is current; any exception from resume is
		// caught and ignored.
		if (soundOn && SceneManager.getInstance().getState() == SceneManager.SceneState.MAINGAME){
			try{
				music.resume();
			}
			catch(Exception e){}
		}
	}
}
