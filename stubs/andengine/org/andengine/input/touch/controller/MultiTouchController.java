// Stand-in for the AndEngine engine: passes on every pointer (moves for all, down/up for the one that changed).
package org.andengine.input.touch.controller;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public class MultiTouchController implements ITouchController {
	@Override
	public List<TouchEvent> toTouchEvents(MotionEvent e) {
		List<TouchEvent> events = new ArrayList<TouchEvent>();
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < e.getPointerCount(); i++) {
				events.add(new TouchEvent(e.getX(i), e.getY(i), action));
			}
		} else {
			int i = e.getActionIndex();
			int a = action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : action == MotionEvent.ACTION_POINTER_UP ? MotionEvent.ACTION_UP : action;
			events.add(new TouchEvent(e.getX(i), e.getY(i), a));
		}
		return events;
	}
}
