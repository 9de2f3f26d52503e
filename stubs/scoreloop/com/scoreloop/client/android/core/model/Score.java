// Stand-in for the leaderboard service's score (Scoreloop): a result in a mode for a user.
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {

	private final Double result;
	private Integer mode = 0;
	private User user;

	public Score(Double result, Map<String, Object> context) {
		// The context map is dropped here, while Scoreloop's Score keeps it.
		this.result = result;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getMode() {
		return mode;
	}

	public Double getResult() {
		return result;
	}

	public User getUser() {
		return user;
	}

	void setUser(User user) {
		this.user = user;
	}
}
