// Stand-in for the leaderboard service's score queries (Scoreloop): reads the scores recorded in
// Session instead of a server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class ScoresController extends RequestController {

	private int rangeLength = 25;
	private int mode;
	private List<Score> scores = new ArrayList<Score>();

	public ScoresController(RequestControllerObserver observer) {
		super(observer);
	}

	/**
	 * The search list is ignored here, while Scoreloop uses it to pick which scores to load.
	 */
	public void setSearchList(SearchList searchList) {
	}

	public void setRangeLength(int rangeLength) {
		this.rangeLength = rangeLength;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public List<Score> getScores() {
		return scores;
	}

	/** Up to rangeLength scores of the mode, best first, in a window around the user's best. */
	public void loadRangeForUser(User user) {
		List<Score> all = Session.getCurrentSession().getScores(mode);
		int rank = 0;
		while (rank < all.size() && all.get(rank).getUser() != user) {
			rank++;
		}
		if (rank == all.size()) {
			rank = 0;
		}
		int from = Math.max(0, Math.min(rank - rangeLength / 2, all.size() - rangeLength));
		scores = new ArrayList<Score>(all.subList(from, Math.min(all.size(), from + rangeLength)));
		answer();
	}
}
