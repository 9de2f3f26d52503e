// Stand-in for the AndEngine engine: a touch at a point (surface, scene or camera coordinates as it travels).
package org.andengine.input.touch;

import android.view.MotionEvent;

/**
 * Keeps no pointer id, unlike AndEngine's TouchEvent.
 */
public class TouchEvent {
	private float mX, mY;
	private final int mAction;

	public TouchEvent(float pX, float pY, int pAction) {
		mX = pX;
		mY = pY;
		mAction = pAction;
	}

	public float getX() { return mX; }

	public float getY() { return mY; }

	public void set(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public boolean isActionDown() { return mAction == MotionEvent.ACTION_DOWN; }

	public boolean isActionUp() { return mAction == MotionEvent.ACTION_UP; }

	public boolean isActionMove() { return mAction == MotionEvent.ACTION_MOVE; }
}
