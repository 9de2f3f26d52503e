// Stand-in for the AndEngine engine: a particle's starting scale.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.ParticleValues;

public class ScaleParticleInitializer<T extends IEntity> extends ParticleValues<T> {
	public ScaleParticleInitializer(float pMinScale, float pMaxScale) {
		super(pMinScale, pMaxScale);
	}
}
