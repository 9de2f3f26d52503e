// Stand-in for the AndEngine engine: a particle initializer or modifier (no particle is spawned).
package org.andengine.entity.particle;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.modifier.IParticleModifier;

public abstract class ParticleValues<T extends IEntity> implements IParticleModifier<T> {
	protected ParticleValues(float... pValues) {
	}
}
