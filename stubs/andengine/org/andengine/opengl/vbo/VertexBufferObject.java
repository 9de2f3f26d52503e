// Stand-in for the AndEngine engine: a shape's vertex buffer (nothing is rendered).
package org.andengine.opengl.vbo;

public class VertexBufferObject {
	public enum DrawType {
		DYNAMIC
	}

	private final VertexBufferObjectManager mManager;

	public VertexBufferObject(VertexBufferObjectManager pManager) {
		mManager = pManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mManager;
	}
}
