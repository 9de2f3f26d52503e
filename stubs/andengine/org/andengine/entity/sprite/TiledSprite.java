// Stand-in for the AndEngine engine: a sprite showing one tile of a tiled region (the region holds the current tile).
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledSprite extends Sprite {
	public TiledSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	@Override
	public ITiledTextureRegion getTextureRegion() { return (ITiledTextureRegion) mTextureRegion; }

	public int getCurrentTileIndex() { return getTextureRegion().getCurrentTileIndex(); }

	public void setCurrentTileIndex(int pTileIndex) { getTextureRegion().setCurrentTileIndex(pTileIndex); }

	public int getTileCount() { return getTextureRegion().getTileCount(); }
}
