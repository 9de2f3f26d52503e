/*
 * Loads one looping music track and nine sound effects from the "sfx/" asset folder, then plays
 * them on request for the rest of the app's life. The "soundOn" preference (default true) gates
 * playing effects and starting or resuming music, but stopping and pausing always work.
 * getInstance(activity) lazily creates the single shared instance, and the no-argument getInstance
 * hands back that same object afterwards. Effects are chosen by an integer code from 1 to 9. Music
 * that is stopped is prepared again and rewound so that the next play starts from the beginning.
 */
package com.obvetro.audio;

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
	private static SoundManager instance = null;
	/**
	 * Read from preferences only in the constructor, so a later change to the preference is not
	 * seen by an existing instance.
	 */
	boolean soundOn = true;
	Engine engine;
	Context context;
	
	Music music;
	
	Sound buttonSound;
	Sound bellSound;	
	Sound squeezeSound;	
	
	Sound trampSound;
	Sound starSound;
	Sound pingSound;
	Sound lostSound;
	Sound splatSound;
	Sound breakSound;
	
	public SoundManager(BaseGameActivity ac)
	{
		engine = ac.getEngine();
		context = ac.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ac);
		soundOn = prefs.getBoolean("soundOn", true);
		
		// The base path must be set before the factory call, because the asset name "nyan.ogg" is
		// resolved against it.
		MusicFactory.setAssetBasePath("sfx/");
		try {
			music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), context, "nyan.ogg");
			music.setLooping(true);
			music.setVolume(1.0f);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		SoundFactory.setAssetBasePath("sfx/");
		// All nine effects load in one try block, so a failure on one leaves that effect and every
		// effect after it null.
		try {
			buttonSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "button.ogg");
			bellSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "bell.ogg");
			squeezeSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "squeeze.ogg");
			
			trampSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "tramp2.ogg");
			starSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "star.ogg");
			pingSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "ping.ogg");
			lostSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "lost.ogg");
			splatSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "splat.ogg");
			breakSound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), context, "break.ogg");
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances; once an instance
	 * exists, the activity argument is ignored.
	 */
	public synchronized static SoundManager getInstance(BaseGameActivity aContext){
        if(instance == null)
            instance = new SoundManager(aContext);

        return instance;
    }
    
    /**
     * Returns null until getInstance(activity) has run once.
     */
    public synchronized static SoundManager getInstance(){
        return instance;
    }
    
    public void playEffect(int code)
	{
		if(soundOn){
			// Codes map to effects in this order: 5 is ping and 6 is star, which differs from the
			// field order. For example, playEffect(5) plays pingSound. Codes outside 1 to 9 match
			// no case and play nothing.
			switch(code)
			{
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
					pingSound.play();
					break;
				case 6:
					starSound.play();
					break;
				case 7:
					lostSound.play();
					break;
				case 8:
					splatSound.play();
					break;
				case 9:
					breakSound.play();
					break;
			}
		} 
	}
        
	public void playMusic()
    {
    	if(soundOn){
	    	// A track that is already playing is restarted from zero. An Android MediaPlayer that
	    	// has been stopped must be prepared again before it can seek or play.
	    	if(music.isPlaying()){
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
	    	}else {
	    		music.play();
	    	}
    	}
    }
    
    public void stopMusic()
    {
    	// Not gated by soundOn, so the music can always be silenced.
    	if(music.isPlaying()){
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
    
    public void pauseMusic()
    {
    	if(music.isPlaying()){
    		music.pause();
    	}
    }
    
    public void resumeMusic()
    {
    	// Resumes only while the scene state is MAINGAME. Any exception thrown by resume is
    	// discarded.
    	if(soundOn && SceneManager.getInstance().getState() == SceneManager.SceneState.MAINGAME) {
    		try {
	    		music.resume();
    		}catch(Exception e)
    		{
    			
    		}
    	}
    }
}
