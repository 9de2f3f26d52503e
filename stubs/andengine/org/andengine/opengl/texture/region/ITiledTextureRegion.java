// Stand-in for the AndEngine engine: a region cut into equal tiles; it holds the current tile, so sprites that
// need their own frame take a deepCopy.
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
	int getTileCount();

	int getCurrentTileIndex();

	void setCurrentTileIndex(int pTileIndex);

	ITiledTextureRegion deepCopy();
}
