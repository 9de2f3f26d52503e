// Stand-in for the AndEngine engine: a region cut into columns x rows tiles; width and height are a tile's.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion implements ITiledTextureRegion {
	private final int mColumns, mRows;
	private int mCurrentTileIndex;

	public TiledTextureRegion(Object pTexture, float pTextureX, float pTextureY, float pWidth, float pHeight, int pColumns, int pRows) {
		super(pTexture, pTextureX, pTextureY, pWidth, pHeight);
		mColumns = pColumns;
		mRows = pRows;
	}

	public int getTileCount() { return mColumns * mRows; }

	public int getCurrentTileIndex() { return mCurrentTileIndex; }

	public void setCurrentTileIndex(int pTileIndex) {
		if (pTileIndex < 0 || pTileIndex >= getTileCount()) {
			throw new IndexOutOfBoundsException("Tile " + pTileIndex + " of " + getTileCount());
		}
		mCurrentTileIndex = pTileIndex;
	}

	@Override
	public float getWidth() { return mWidth / mColumns; }

	@Override
	public float getHeight() { return mHeight / mRows; }

	@Override
	public TiledTextureRegion deepCopy() {
		TiledTextureRegion copy = new TiledTextureRegion(mTexture, mTextureX, mTextureY, mWidth, mHeight, mColumns, mRows);
		copy.mCurrentTileIndex = mCurrentTileIndex;
		return copy;
	}
}
