// Stand-in for the AndEngine engine: a shape with width and height.
package org.andengine.entity.shape;

public interface IAreaShape extends IShape {
	float getWidth();

	float getHeight();

	float getWidthScaled();

	float getHeightScaled();

	void setSize(float pWidth, float pHeight);
}
