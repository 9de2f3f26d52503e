// Stand-in for the AndEngine engine: a text of a font, holding at most its capacity of characters; its size is
// a plain estimate from the font size (half the size per character, the size per line).
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {
	private final Font mFont;
	private final int mCharactersMaximum;
	private CharSequence mText;

	public Text(float pX, float pY, Font pFont, CharSequence pText, int pCharactersMaximum, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, width(pFont, pText), height(pFont, pText), pVertexBufferObjectManager);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		setText(pText);
	}

	private static float width(Font pFont, CharSequence pText) {
		int longest = 0;
		for (String line : pText.toString().split("\n", -1)) {
			longest = Math.max(longest, line.length());
		}
		return longest * pFont.getSize() / 2;
	}

	private static float height(Font pFont, CharSequence pText) {
		return pText.toString().split("\n", -1).length * pFont.getSize();
	}

	public CharSequence getText() { return mText; }

	public void setText(CharSequence pText) {
		// This stub throws IllegalArgumentException; AndEngine throws its own
		// OutOfCharactersException when the capacity is exceeded.
		if (pText.length() > mCharactersMaximum) {
			throw new IllegalArgumentException("Text '" + pText + "' exceeds the capacity of " + mCharactersMaximum + " characters");
		}
		mText = pText;
		setSize(width(mFont, pText), height(mFont, pText));
	}

}
