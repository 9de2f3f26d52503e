// Stand-in for the AndEngine engine: a rectangle of a texture atlas.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getWidth();

	float getHeight();

	ITextureRegion deepCopy();
}
