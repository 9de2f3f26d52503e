// Stand-in for the AndEngine engine: a particle's rotation over a time span.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

public class RotationParticleModifier<T extends IEntity> extends ParticleValues<T> {
	public RotationParticleModifier(float pFromTime, float pToTime, float pFromRotation, float pToRotation) {
		super(pFromTime, pToTime, pFromRotation, pToRotation);
	}
}
