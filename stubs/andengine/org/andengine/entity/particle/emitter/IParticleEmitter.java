// Stand-in for the AndEngine engine: where particles would appear.
package org.andengine.entity.particle.emitter;

public interface IParticleEmitter {
}
