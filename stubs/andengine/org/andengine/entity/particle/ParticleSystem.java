// Stand-in for the AndEngine engine: a particle system holding its emitter, initializers and modifiers (it spawns
// nothing, as nothing is rendered).
package org.andengine.entity.particle;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;

public class ParticleSystem<T extends IEntity> extends Entity {
	private final IParticleEmitter mEmitter;
	private final float mRateMinimum, mRateMaximum;
	private final int mParticlesMaximum;
	private final ArrayList<IParticleInitializer<T>> mInitializers = new ArrayList<IParticleInitializer<T>>();
	private final ArrayList<IParticleModifier<T>> mModifiers = new ArrayList<IParticleModifier<T>>();

	public ParticleSystem(IParticleEmitter pEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum) {
		mEmitter = pEmitter;
		mRateMinimum = pRateMinimum;
		mRateMaximum = pRateMaximum;
		mParticlesMaximum = pParticlesMaximum;
	}

	public void addParticleInitializer(IParticleInitializer<T> pInitializer) { mInitializers.add(pInitializer); }

	public void addParticleModifier(IParticleModifier<T> pModifier) { mModifiers.add(pModifier); }

	@Override
	public String toString() {
		return "ParticleSystem from " + mEmitter + ", rate " + mRateMinimum + ".." + mRateMaximum + ", max " + mParticlesMaximum + ", " + mInitializers + ", " + mModifiers;
	}
}
