// Stand-in for the AndEngine engine: a shape with a size; it scales and rotates about its centre by default.
package org.andengine.entity.shape;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class RectangularShape extends Shape implements IAreaShape {
	public RectangularShape(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pVertexBufferObjectManager);
		mWidth = pWidth;
		mHeight = pHeight;
		setRotationCenter(pWidth / 2, pHeight / 2);
		setScaleCenter(pWidth / 2, pHeight / 2);
	}

	public float getWidth() { return mWidth; }

	public float getHeight() { return mHeight; }

	public float getWidthScaled() { return mWidth * mScaleX; }

	public float getHeightScaled() { return mHeight * mScaleY; }

	public void setSize(float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void setWidth(float pWidth) { mWidth = pWidth; }

}
