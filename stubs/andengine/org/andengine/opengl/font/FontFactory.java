// Stand-in for the AndEngine engine: makes fonts from font assets (a missing asset fails).
package org.andengine.opengl.font;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class FontFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Font createFromAsset(FontManager pFontManager, BitmapTextureAtlas pTexture, AssetManager pAssetManager, String pAssetPath,
			float pSize, boolean pAntiAlias, int pColor) {
		// The atlas and anti-alias flag are ignored; AndEngine renders the glyphs onto that atlas.
		try (InputStream in = pAssetManager.open(sAssetBasePath + pAssetPath)) {
			return new Font(pFontManager, pSize, pColor);
		} catch (IOException e) {
			throw new IllegalArgumentException("Font asset not found: " + sAssetBasePath + pAssetPath, e);
		}
	}
}
