// Stand-in for the AndEngine engine: a particle initializer or modifier, holding its values (no particle is spawned).
package org.andengine.entity.particle;

import java.util.Arrays;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.modifier.IParticleModifier;

public abstract class ParticleValues<T extends IEntity> implements IParticleModifier<T> {
	private final float[] mValues;

	protected ParticleValues(float... pValues) {
		mValues = pValues;
	}

	@Override
	public String toString() { return getClass().getSimpleName() + Arrays.toString(mValues); }
}
