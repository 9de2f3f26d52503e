// Stand-in for the leaderboard service's session (Scoreloop): one local user, and the scores
// posted in this process kept in memory in place of the server.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Session {

	private static final Session CURRENT = new Session();

	private final User user = new User("Player");
	private final List<Score> scores = new ArrayList<Score>();

	public static Session getCurrentSession() {
		return CURRENT;
	}

	public User getUser() {
		return user;
	}

	/** Records a score for the current user. */
	public synchronized void submitScore(Score score) {
		score.setUser(user);
		scores.add(score);
	}

	/** The recorded scores of one mode, best first. */
	public synchronized List<Score> getScores(int mode) {
		List<Score> list = new ArrayList<Score>();
		for (Score score : scores) {
			if (score.getMode() == mode) {
				list.add(score);
			}
		}
		Collections.sort(list, new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				return Double.compare(b.getResult(), a.getResult());
			}
		});
		return list;
	}
}
