// Stand-in for the AndEngine engine: runs modifiers one after another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private IEntityModifier[] mModifiers;
	private int mCurrent;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	/**
	 * An empty modifier list is taken here with duration zero, unlike AndEngine, whose sequence
	 * modifier throws IllegalArgumentException when given none.
	 */
	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(sum(pModifiers), pListener);
		mModifiers = pModifiers;
	}

	private static float sum(IEntityModifier[] pModifiers) {
		float d = 0;
		for (IEntityModifier m : pModifiers) {
			d += m.getDuration();
		}
		return d;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (!running(pItem)) {
			return 0;
		}
		float left = pSecondsElapsed;
		while (!mFinished) {
			IEntityModifier m = mModifiers[mCurrent];
			left -= m.onUpdate(left, pItem);
			if (!m.isFinished()) {
				break;
			}
			if (++mCurrent == mModifiers.length) {
				mFinished = true;
				fireFinished(pItem);
			}
		}
		return pSecondsElapsed - left;
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		SequenceEntityModifier copy = (SequenceEntityModifier) super.deepCopy();
		copy.mModifiers = new IEntityModifier[mModifiers.length];
		for (int i = 0; i < mModifiers.length; i++) {
			copy.mModifiers[i] = mModifiers[i].deepCopy();
		}
		copy.mCurrent = 0;
		return copy;
	}

	@Override
	public void reset() {
		super.reset();
		mCurrent = 0;
		for (IEntityModifier m : mModifiers) {
			m.reset();
		}
	}
}
