// Stand-in for the AndEngine engine: a particle system (it spawns nothing, as nothing is rendered).
package org.andengine.entity.particle;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;

public class ParticleSystem<T extends IEntity> extends Entity {
	public ParticleSystem(IParticleEmitter pEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum) {
	}

	/**
	 * Discarded here, as are modifiers; AndEngine applies both to each particle.
	 */
	public void addParticleInitializer(IParticleInitializer<T> pInitializer) { }

	public void addParticleModifier(IParticleModifier<T> pModifier) { }
}
