// Stand-in for the AndEngine engine: a particle system of sprites of one region.
package org.andengine.entity.particle;

import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteParticleSystem extends ParticleSystem<Sprite> {
	private final ITextureRegion mTextureRegion;

	/**
	 * This stub ignores the buffer manager; AndEngine builds particle sprites with it.
	 */
	public SpriteParticleSystem(IParticleEmitter pEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pEmitter, pRateMinimum, pRateMaximum, pParticlesMaximum);
		mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() { return mTextureRegion; }
}
