// Stand-in for the AndEngine engine: a particle's life time.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

public class ExpireParticleModifier<T extends IEntity> extends ParticleValues<T> {
	public ExpireParticleModifier(float pMinLifeTime, float pMaxLifeTime) {
		super(pMinLifeTime, pMaxLifeTime);
	}
}
