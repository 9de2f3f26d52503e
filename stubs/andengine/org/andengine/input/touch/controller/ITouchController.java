// Stand-in for the AndEngine engine: turns a MotionEvent into TouchEvents.
package org.andengine.input.touch.controller;

import java.util.List;

import android.view.MotionEvent;

import org.andengine.input.touch.TouchEvent;

public interface ITouchController {
	List<TouchEvent> toTouchEvents(MotionEvent pMotionEvent);
}
