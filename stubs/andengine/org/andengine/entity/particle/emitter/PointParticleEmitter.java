// Stand-in for the AndEngine engine: particles from one point.
package org.andengine.entity.particle.emitter;

public class PointParticleEmitter implements IParticleEmitter {
	private final float mX, mY;

	public PointParticleEmitter(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public String toString() { return "point " + mX + "," + mY; }
}
