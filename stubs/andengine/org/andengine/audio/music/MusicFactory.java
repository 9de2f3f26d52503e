// Stand-in for the AndEngine engine: makes music from assets (a missing asset throws IOException).
package org.andengine.audio.music;

import java.io.IOException;

import android.content.Context;

public class MusicFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
		String path = sAssetBasePath + pAssetPath;
		// Only checks the asset; AndEngine prepares a media player from it.
		pContext.getAssets().open(path).close();
		Music music = new Music(path);
		pMusicManager.add(music);
		return music;
	}
}
