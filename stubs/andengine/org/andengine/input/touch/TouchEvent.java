// Stand-in for the AndEngine engine: a touch at a point (surface, scene or camera coordinates as it travels).
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	private float mX, mY;
	private final int mAction, mPointerID;
	private final MotionEvent mMotionEvent;

	public TouchEvent(float pX, float pY, int pAction, int pPointerID, MotionEvent pMotionEvent) {
		mX = pX;
		mY = pY;
		mAction = pAction;
		mPointerID = pPointerID;
		mMotionEvent = pMotionEvent;
	}

	public float getX() { return mX; }

	public float getY() { return mY; }

	public void set(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public int getAction() { return mAction; }

	public int getPointerID() { return mPointerID; }

	public MotionEvent getMotionEvent() { return mMotionEvent; }

	public boolean isActionDown() { return mAction == ACTION_DOWN; }

	public boolean isActionUp() { return mAction == ACTION_UP; }

	public boolean isActionMove() { return mAction == ACTION_MOVE; }

	public boolean isActionCancel() { return mAction == ACTION_CANCEL; }
}
