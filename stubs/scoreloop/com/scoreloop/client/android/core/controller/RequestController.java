// Stand-in for the leaderboard service's request controller (Scoreloop): answers its observer on
// the main looper, as a network reply would arrive.
package com.scoreloop.client.android.core.controller;

import android.os.Handler;
import android.os.Looper;

public abstract class RequestController {

	final RequestControllerObserver observer;

	RequestController(RequestControllerObserver observer) {
		this.observer = observer;
	}

	/**
	 * This stub only ever reports success, while Scoreloop also reports failures through
	 * requestControllerDidFail.
	 */
	void answer() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				observer.requestControllerDidReceiveResponse(RequestController.this);
			}
		});
	}
}
