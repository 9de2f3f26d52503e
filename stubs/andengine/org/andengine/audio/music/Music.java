// Stand-in for the AndEngine engine: music opened from an asset, with the play state of a media player (nothing is
// heard; the MediaPlayer it hands out has no source, so preparing it fails as in its idle state).
package org.andengine.audio.music;

import android.media.MediaPlayer;

import org.andengine.audio.music.exception.MusicReleasedException;

public class Music {
	private final String mAssetPath;
	private MediaPlayer mMediaPlayer;
	private boolean mPlaying, mLooping, mReleased;
	private int mPosition;
	private float mVolume = 1;

	Music(String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public MediaPlayer getMediaPlayer() throws MusicReleasedException {
		if (mReleased) {
			throw new MusicReleasedException();
		}
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		return mMediaPlayer;
	}

	public boolean isPlaying() { return mPlaying; }

	public void play() { mPlaying = true; }

	public void resume() { mPlaying = true; }

	public void pause() { mPlaying = false; }

	public void stop() {
		mPlaying = false;
		mPosition = 0;
	}

	public void seekTo(int pMilliseconds) { mPosition = pMilliseconds; }

	public void setLooping(boolean pLooping) { mLooping = pLooping; }

	public void setVolume(float pVolume) { mVolume = pVolume; }

	public void release() {
		mReleased = true;
		mPlaying = false;
	}

	@Override
	public String toString() {
		return "Music " + mAssetPath + (mPlaying ? " playing" : " stopped") + " at " + mPosition + " ms" + (mLooping ? ", looping" : "") + ", volume " + mVolume;
	}
}
