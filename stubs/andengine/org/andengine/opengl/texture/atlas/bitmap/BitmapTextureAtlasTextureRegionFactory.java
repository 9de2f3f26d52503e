// Stand-in for the AndEngine engine: makes regions from asset images, reading each PNG's width and height.
package org.andengine.opengl.texture.atlas.bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pPath, int pX, int pY) {
		return createFromAsset(pAtlas, pContext.getAssets(), pPath, pX, pY);
	}

	/**
	 * Paths are used as given, with no asset base path, and the region is never added to the
	 * atlas, unlike AndEngine's factory, which prefixes its base path and adds the source to the
	 * atlas.
	 */
	public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, AssetManager pAssets, String pPath, int pX, int pY) {
		int[] size = readSize(pAssets, pPath);
		return new TextureRegion(pAtlas, pX, pY, size[0], size[1]);
	}

	public static TextureRegion createFromAsset(BuildableBitmapTextureAtlas pAtlas, Context pContext, String pPath) {
		return createFromAsset(pAtlas, pContext.getAssets(), pPath, 0, 0);
	}

	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, Context pContext, String pPath, int pX, int pY, int pColumns, int pRows) {
		return createTiledFromAsset(pAtlas, pContext.getAssets(), pPath, pX, pY, pColumns, pRows);
	}

	public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas, AssetManager pAssets, String pPath, int pX, int pY, int pColumns, int pRows) {
		int[] size = readSize(pAssets, pPath);
		return new TiledTextureRegion(pAtlas, pX, pY, size[0], size[1], pColumns, pRows);
	}

	public static TiledTextureRegion createTiledFromAsset(BuildableBitmapTextureAtlas pAtlas, Context pContext, String pPath, int pColumns, int pRows) {
		return createTiledFromAsset(pAtlas, pContext.getAssets(), pPath, 0, 0, pColumns, pRows);
	}

	/** Width and height from the PNG header (other formats through BitmapFactory); a missing asset fails. */
	static int[] readSize(AssetManager pAssets, String pPath) {
		try (InputStream in = pAssets.open(pPath)) {
			DataInputStream data = new DataInputStream(in);
			byte[] header = new byte[16];
			data.readFully(header);
			if (header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
				return new int[] { data.readInt(), data.readInt() };
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed loading asset: " + pPath, e);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pAssets.open(pPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed loading asset: " + pPath, e);
		}
		return new int[] { options.outWidth, options.outHeight };
	}
}
