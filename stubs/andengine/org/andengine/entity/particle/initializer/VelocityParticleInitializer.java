// Stand-in for the AndEngine engine: a particle's starting velocity.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

/**
 * Ignored here; AndEngine sets each new particle's velocity.
 */
public class VelocityParticleInitializer<T extends IEntity> extends ParticleValues<T> {
	public VelocityParticleInitializer(float pVelocityX, float pVelocityY) {
		super(pVelocityX, pVelocityY);
	}

	public VelocityParticleInitializer(float pMinVelocityX, float pMaxVelocityX, float pMinVelocityY, float pMaxVelocityY) {
		super(pMinVelocityX, pMaxVelocityX, pMinVelocityY, pMaxVelocityY);
	}
}
