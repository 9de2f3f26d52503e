// Stand-in for the AndEngine engine: the GL state handed to draw hooks; nothing is rendered, so its calls do nothing.
package org.andengine.opengl.util;

public class GLState {
	public void pushModelViewGLMatrix() { }

	public void popModelViewGLMatrix() { }

	public void translateModelViewGLMatrixf(float pX, float pY, float pZ) { }
}
