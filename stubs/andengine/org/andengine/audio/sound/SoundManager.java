// Stand-in for the AndEngine engine: keeps the engine's sounds.
package org.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	private final ArrayList<Sound> mSounds = new ArrayList<Sound>();

	void add(Sound pSound) {
		mSounds.add(pSound);
	}
}
