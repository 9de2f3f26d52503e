// Stand-in for the AndEngine engine: particles from a rectangle around a centre.
package org.andengine.entity.particle.emitter;

public class RectangleParticleEmitter implements IParticleEmitter {
	public RectangleParticleEmitter(float pCenterX, float pCenterY, float pWidth, float pHeight) {
	}

	/**
	 * Ignored; AndEngine moves the emitter.
	 */
	public void setCenter(float pCenterX, float pCenterY) { }
}
