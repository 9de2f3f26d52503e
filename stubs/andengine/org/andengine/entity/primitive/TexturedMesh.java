// Stand-in for the AndEngine engine: a textured mesh of given vertices (kept, not drawn).
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObject.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TexturedMesh extends Shape {
	public enum DrawMode {
		POINTS, LINE_STRIP, LINE_LOOP, LINES, TRIANGLE_STRIP, TRIANGLE_FAN, TRIANGLES
	}

	private final float[] mXs, mYs;
	private final DrawMode mDrawMode;
	private final ITextureRegion mTextureRegion;

	public TexturedMesh(float pX, float pY, float[] pXs, float[] pYs, DrawMode pDrawMode, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType) {
		super(pX, pY, pVertexBufferObjectManager);
		mXs = pXs;
		mYs = pYs;
		mDrawMode = pDrawMode;
		mTextureRegion = pTextureRegion;
		for (int i = 0; i < pXs.length; i++) {
			mWidth = Math.max(mWidth, pXs[i]);
			mHeight = Math.max(mHeight, pYs[i]);
		}
	}

	public float[] getVertexX() { return mXs; }

	public float[] getVertexY() { return mYs; }

	public DrawMode getDrawMode() { return mDrawMode; }

	public ITextureRegion getTextureRegion() { return mTextureRegion; }
}
