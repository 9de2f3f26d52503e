// Stand-in for the AndEngine engine: repeats a modifier forever.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private IEntityModifier mModifier;

	/**
	 * Only the endless form exists here; AndEngine's LoopEntityModifier also takes a loop count
	 * and a loop listener.
	 */
	public LoopEntityModifier(IEntityModifier pModifier) {
		super(Float.POSITIVE_INFINITY, null);
		mModifier = pModifier;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (!running(pItem)) {
			return 0;
		}
		float left = pSecondsElapsed;
		while (!mFinished) {
			float used = mModifier.onUpdate(left, pItem);
			left -= used;
			if (!mModifier.isFinished()) {
				break;
			}
			mModifier.reset();
			if (left <= 0 || used <= 0) {
				break;
			}
		}
		return pSecondsElapsed - left;
	}

	@Override
	public LoopEntityModifier deepCopy() {
		LoopEntityModifier copy = (LoopEntityModifier) super.deepCopy();
		copy.mModifier = mModifier.deepCopy();
		return copy;
	}

	@Override
	public void reset() {
		super.reset();
		mModifier.reset();
	}
}
