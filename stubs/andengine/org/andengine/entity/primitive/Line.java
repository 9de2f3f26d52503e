// Stand-in for the AndEngine engine: a line from (x1, y1) to (x2, y2); its bounds span both ends (nothing is drawn,
// so the line width is not kept).
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Line extends Shape {
	public Line(float pX1, float pY1, float pX2, float pY2, float pLineWidth, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1, pVertexBufferObjectManager);
		setPosition(pX1, pY1, pX2, pY2);
	}

	public void setPosition(float pX1, float pY1, float pX2, float pY2) {
		setPosition(pX1, pY1);
		mWidth = pX2 - pX1;
		mHeight = pY2 - pY1;
	}

	public float getX2() { return mX + mWidth; }

	public float getY2() { return mY + mHeight; }

}
