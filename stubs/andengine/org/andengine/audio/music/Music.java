// Stand-in for the AndEngine engine: music opened from an asset, keeping a media player's play state (nothing is
// heard). As with a media player, after stop() it plays again only once getMediaPlayer().prepare() has run.
package org.andengine.audio.music;

import android.media.MediaPlayer;

import org.andengine.audio.music.exception.MusicReleasedException;

public class Music {
	private final MediaPlayer mMediaPlayer = new MediaPlayer() {
		@Override
		public void prepare() {
			mPrepared = true;
		}
	};
	private boolean mPrepared = true, mPlaying;

	Music(String pAssetPath) {
	}

	public MediaPlayer getMediaPlayer() throws MusicReleasedException {
		return mMediaPlayer;
	}

	public boolean isPlaying() { return mPlaying; }

	public void play() { mPlaying = mPrepared; }

	public void resume() { mPlaying = mPrepared; }

	public void pause() { mPlaying = false; }

	public void stop() {
		mPlaying = mPrepared = false;
	}

	/**
	 * Seek, looping and volume are ignored here; AndEngine passes them to its media player.
	 */
	public void seekTo(int pMilliseconds) { }

	public void setLooping(boolean pLooping) { }

	public void setVolume(float pVolume) { }
}
