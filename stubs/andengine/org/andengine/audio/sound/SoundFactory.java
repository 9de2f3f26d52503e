// Stand-in for the AndEngine engine: makes sounds from assets (a missing asset throws IOException).
package org.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
		String path = sAssetBasePath + pAssetPath;
		// Only checks the asset; AndEngine loads it into a SoundPool.
		pContext.getAssets().open(path).close();
		Sound sound = new Sound(path);
		pSoundManager.add(sound);
		return sound;
	}
}
