// Stand-in for the AndEngine engine: the engine's vertex buffer manager (nothing is rendered).
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
