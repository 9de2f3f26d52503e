// Stand-in for the AndEngine engine: a shape; contains and collidesWith use its bounds in scene coordinates.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Shape extends Entity implements IShape {
	private final VertexBufferObjectManager mVertexBufferObjectManager;

	public Shape(float pX, float pY, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	/** {minX, minY, maxX, maxY} of the local rectangle (0,0)-(width,height) in scene coordinates. */
	public float[] getSceneBounds() {
		float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (float[] corner : new float[][] { { 0, 0 }, { mWidth, 0 }, { 0, mHeight }, { mWidth, mHeight } }) {
			float[] p = convertLocalToSceneCoordinates(corner[0], corner[1]);
			b[0] = Math.min(b[0], p[0]);
			b[1] = Math.min(b[1], p[1]);
			b[2] = Math.max(b[2], p[0]);
			b[3] = Math.max(b[3], p[1]);
		}
		return b;
	}

	public boolean contains(float pX, float pY) {
		float[] p = convertSceneToLocalCoordinates(pX, pY);
		return p[0] >= Math.min(0, mWidth) && p[0] <= Math.max(0, mWidth) && p[1] >= Math.min(0, mHeight) && p[1] <= Math.max(0, mHeight);
	}

	public boolean collidesWith(IShape pOtherShape) {
		if (!(pOtherShape instanceof Shape)) {
			return false;
		}
		// This compares axis-aligned boxes around the two shapes, so rotated shapes can collide
		// here where AndEngine, which tests their actual corners, finds no collision.
		float[] a = getSceneBounds(), b = ((Shape) pOtherShape).getSceneBounds();
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}
