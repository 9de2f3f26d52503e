// Stand-in for the AndEngine engine: keeps the fonts that are loaded.
package org.andengine.opengl.font;

import java.util.LinkedHashSet;
import java.util.Set;

public class FontManager {
	private final Set<Font> mFonts = new LinkedHashSet<Font>();

	public void loadFont(Font pFont) {
		mFonts.add(pFont);
	}
}
