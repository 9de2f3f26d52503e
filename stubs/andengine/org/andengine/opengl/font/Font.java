// Stand-in for the AndEngine engine: a font of a size (glyphs are not rendered, so its colour is not kept).
package org.andengine.opengl.font;

public class Font {
	private final FontManager mFontManager;
	private final float mSize;

	public Font(FontManager pFontManager, float pSize, int pColor) {
		mFontManager = pFontManager;
		mSize = pSize;
	}

	public float getSize() { return mSize; }

	public void load() {
		mFontManager.loadFont(this);
	}
}
