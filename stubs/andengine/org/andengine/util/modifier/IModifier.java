// Stand-in for the AndEngine engine: a change of an item over a duration.
package org.andengine.util.modifier;

/**
 * Lacks AndEngine's modifier listener registration and deepCopy methods.
 */
public interface IModifier<T> {
	/** Advances by up to the given seconds and returns the seconds used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();

	float getDuration();

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
