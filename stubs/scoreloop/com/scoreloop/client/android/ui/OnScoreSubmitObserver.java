// Stand-in for the leaderboard service's submit observer (Scoreloop).
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {

	void onScoreSubmit(int status, Exception error);
}
