// Stand-in for the AndEngine engine: a font of a size and colour (glyphs are not rendered).
package org.andengine.opengl.font;

public class Font {
	private final FontManager mFontManager;
	private final float mSize;
	private final int mColor;

	public Font(FontManager pFontManager, float pSize, int pColor) {
		mFontManager = pFontManager;
		mSize = pSize;
		mColor = pColor;
	}

	public float getSize() { return mSize; }

	public int getColor() { return mColor; }

	public void load() {
		mFontManager.loadFont(this);
	}
}
