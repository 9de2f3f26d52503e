// Stand-in for the AndEngine engine: particles from a rectangle around a centre.
package org.andengine.entity.particle.emitter;

public class RectangleParticleEmitter implements IParticleEmitter {
	private float mCenterX, mCenterY;
	private final float mWidth, mHeight;

	public RectangleParticleEmitter(float pCenterX, float pCenterY, float pWidth, float pHeight) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void setCenter(float pCenterX, float pCenterY) {
		mCenterX = pCenterX;
		mCenterY = pCenterY;
	}

	@Override
	public String toString() { return "rectangle " + mWidth + "x" + mHeight + " at " + mCenterX + "," + mCenterY; }
}
