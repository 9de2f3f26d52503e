// Stand-in for the AndEngine engine: a sound effect opened from an asset; it counts its plays (nothing is heard).
package org.andengine.audio.sound;

public class Sound {
	private final String mAssetPath;
	private int mPlayCount;
	private boolean mPlaying, mLooping;
	private float mVolume = 1;

	Sound(String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public void play() {
		mPlayCount++;
		mPlaying = true;
	}

	public void stop() {
		mPlaying = false;
	}

	public void setVolume(float pVolume) { mVolume = pVolume; }

	public void setLooping(boolean pLooping) { mLooping = pLooping; }

	@Override
	public String toString() {
		return "Sound " + mAssetPath + " played " + mPlayCount + (mPlaying ? ", playing" : "") + (mLooping ? ", looping" : "") + ", volume " + mVolume;
	}
}
