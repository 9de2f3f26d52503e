// Stand-in for the AndEngine engine: passes on the first pointer only.
package org.andengine.input.touch.controller;

import java.util.Collections;
import java.util.List;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class SingleTouchController implements ITouchController {
	@Override
	public List<TouchEvent> toTouchEvents(MotionEvent pMotionEvent) {
		int action = pMotionEvent.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			return Collections.emptyList();
		}
		return Collections.singletonList(new TouchEvent(pMotionEvent.getX(), pMotionEvent.getY(), action));
	}
}
