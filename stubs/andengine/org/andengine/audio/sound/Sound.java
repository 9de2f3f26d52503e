// Stand-in for the AndEngine engine: a sound effect opened from an asset; it counts its plays (nothing is heard).
package org.andengine.audio.sound;

public class Sound {
	private final String mAssetPath;
	private int mPlayCount;

	Sound(String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public void play() {
		mPlayCount++;
	}

	@Override
	public String toString() {
		return "Sound " + mAssetPath + " played " + mPlayCount + " times";
	}
}
