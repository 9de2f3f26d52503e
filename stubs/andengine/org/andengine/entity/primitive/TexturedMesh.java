// Stand-in for the AndEngine engine: a textured mesh (not drawn); its size spans its
// vertices.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObject.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TexturedMesh extends Shape {
	public enum DrawMode {
		TRIANGLE_STRIP
	}

	public TexturedMesh(float pX, float pY, float[] pXs, float[] pYs, DrawMode pDrawMode, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, DrawType pDrawType) {
		super(pX, pY, pVertexBufferObjectManager);
		for (int i = 0; i < pXs.length; i++) {
			mWidth = Math.max(mWidth, pXs[i]);
			mHeight = Math.max(mHeight, pYs[i]);
		}
	}

}
