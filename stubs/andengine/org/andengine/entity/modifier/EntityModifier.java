// Stand-in for the AndEngine engine: a modifier running over a duration; span modifiers interpolate linearly.
package org.andengine.entity.modifier;

import java.util.ArrayList;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier, Cloneable {
	protected final float mDuration;
	protected float mSecondsElapsed;
	protected boolean mStarted, mFinished;
	private final ArrayList<IModifierListener<IEntity>> mListeners = new ArrayList<IModifierListener<IEntity>>();

	protected EntityModifier(float pDuration, IEntityModifierListener pListener) {
		mDuration = pDuration;
		if (pListener != null) {
			mListeners.add(pListener);
		}
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (!running(pItem)) {
			return 0;
		}
		float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
		mSecondsElapsed += used;
		onValue(pItem, mDuration <= 0 ? 1 : mSecondsElapsed / mDuration);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
			fireFinished(pItem);
		}
		return used;
	}

	/** False once finished; on the first update it calls onStart, then the started listeners. */
	protected boolean running(IEntity pItem) {
		if (mFinished) {
			return false;
		}
		if (!mStarted) {
			mStarted = true;
			onStart(pItem);
			fireStarted(pItem);
		}
		return true;
	}

	/** Called on the first update, before the started listeners. */
	protected void onStart(IEntity pItem) { }

	/** Applies the value at the given fraction (0..1) of the duration. */
	protected void onValue(IEntity pItem, float pPercent) { }

	protected static float lerp(float pFrom, float pTo, float pPercent) {
		return pFrom + (pTo - pFrom) * pPercent;
	}

	protected void fireStarted(IEntity pItem) {
		for (IModifierListener<IEntity> l : new ArrayList<IModifierListener<IEntity>>(mListeners)) {
			l.onModifierStarted(this, pItem);
		}
	}

	protected void fireFinished(IEntity pItem) {
		for (IModifierListener<IEntity> l : new ArrayList<IModifierListener<IEntity>>(mListeners)) {
			l.onModifierFinished(this, pItem);
		}
	}

	@Override
	public EntityModifier deepCopy() {
		try {
			EntityModifier copy = (EntityModifier) clone();
			copy.mSecondsElapsed = 0;
			copy.mStarted = copy.mFinished = false;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean isFinished() { return mFinished; }

	@Override
	public float getDuration() { return mDuration; }

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mStarted = mFinished = false;
	}
}
