// Stand-in for the AndEngine engine: keeps the engine's music.
package org.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
	private final ArrayList<Music> mMusic = new ArrayList<Music>();

	void add(Music pMusic) {
		mMusic.add(pMusic);
	}
}
