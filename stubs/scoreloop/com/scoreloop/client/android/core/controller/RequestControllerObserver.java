// Stand-in for the leaderboard service's request observer (Scoreloop).
package com.scoreloop.client.android.core.controller;

public interface RequestControllerObserver {

	void requestControllerDidFail(RequestController controller, Exception exception);

	void requestControllerDidReceiveResponse(RequestController controller);
}
