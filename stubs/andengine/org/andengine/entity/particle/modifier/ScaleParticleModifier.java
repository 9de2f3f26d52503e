// Stand-in for the AndEngine engine: a particle's scale over a time span.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

public class ScaleParticleModifier<T extends IEntity> extends ParticleValues<T> {
	public ScaleParticleModifier(float pFromTime, float pToTime, float pFromScale, float pToScale) {
		super(pFromTime, pToTime, pFromScale, pToScale);
	}
}
