// Stand-in for the AndEngine engine: particles from one point.
package org.andengine.entity.particle.emitter;

public class PointParticleEmitter implements IParticleEmitter {
	public PointParticleEmitter(float pX, float pY) {
	}
}
