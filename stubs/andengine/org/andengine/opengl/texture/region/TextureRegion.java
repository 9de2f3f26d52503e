// Stand-in for the AndEngine engine: a rectangle of a texture atlas.
package org.andengine.opengl.texture.region;

public class TextureRegion implements ITextureRegion {
	protected final Object mTexture;
	protected final float mTextureX, mTextureY, mWidth, mHeight;

	public TextureRegion(Object pTexture, float pTextureX, float pTextureY, float pWidth, float pHeight) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() { return mWidth; }

	public float getHeight() { return mHeight; }

	public TextureRegion deepCopy() {
		return new TextureRegion(mTexture, mTextureX, mTextureY, mWidth, mHeight);
	}
}
