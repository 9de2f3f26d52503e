// Stand-in for the AndEngine engine: a sprite showing a texture region, sized like it by default.
package org.andengine.entity.sprite;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends RectangularShape {
	protected final ITextureRegion mTextureRegion;
	private final VertexBufferObject mVertexBufferObject;
	private boolean mFlippedHorizontal;

	public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pWidth, pHeight, pTextureRegion, new VertexBufferObject(pVertexBufferObjectManager));
	}

	public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObject pVertexBufferObject) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObject);
	}

	private Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObject pVertexBufferObject) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObject.getVertexBufferObjectManager());
		mTextureRegion = pTextureRegion;
		mVertexBufferObject = pVertexBufferObject;
	}

	public ITextureRegion getTextureRegion() { return mTextureRegion; }

	public VertexBufferObject getVertexBufferObject() { return mVertexBufferObject; }

	public boolean isFlippedHorizontal() { return mFlippedHorizontal; }

	/**
	 * This only records the flag; AndEngine also mirrors the sprite's texture coordinates.
	 */
	public void setFlippedHorizontal(boolean pFlipped) { mFlippedHorizontal = pFlipped; }

}
