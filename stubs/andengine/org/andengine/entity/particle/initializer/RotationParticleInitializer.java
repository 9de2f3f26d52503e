// Stand-in for the AndEngine engine: a particle's starting rotation.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

public class RotationParticleInitializer<T extends IEntity> extends ParticleValues<T> {
	public RotationParticleInitializer(float pMinRotation, float pMaxRotation) {
		super(pMinRotation, pMaxRotation);
	}
}
