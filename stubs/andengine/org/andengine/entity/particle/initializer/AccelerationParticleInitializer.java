// Stand-in for the AndEngine engine: a particle's acceleration.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

/**
 * Ignored here; AndEngine sets each new particle's acceleration.
 */
public class AccelerationParticleInitializer<T extends IEntity> extends ParticleValues<T> {
	public AccelerationParticleInitializer(float pMinAccelerationX, float pMaxAccelerationX, float pMinAccelerationY, float pMaxAccelerationY) {
		super(pMinAccelerationX, pMaxAccelerationX, pMinAccelerationY, pMaxAccelerationY);
	}
}
