// Stand-in for the AndEngine engine: keeps the textures that are loaded.
package org.andengine.opengl.texture;

import java.util.LinkedHashSet;
import java.util.Set;

public class TextureManager {
	private final Set<Object> mLoaded = new LinkedHashSet<Object>();

	public boolean loadTexture(Object pTexture) {
		return mLoaded.add(pTexture);
	}

	public boolean unloadTexture(Object pTexture) {
		return mLoaded.remove(pTexture);
	}
}
