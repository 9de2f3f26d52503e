// Stand-in for the AndEngine engine: a particle's fade over a time span.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

public class AlphaParticleModifier<T extends IEntity> extends ParticleValues<T> {
	public AlphaParticleModifier(float pFromTime, float pToTime, float pFromAlpha, float pToAlpha) {
		super(pFromTime, pToTime, pFromAlpha, pToAlpha);
	}
}
