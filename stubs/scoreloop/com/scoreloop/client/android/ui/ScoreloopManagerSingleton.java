// Stand-in for the leaderboard service's manager (Scoreloop): records posted scores in the
// in-memory Session and reports the submit on the main looper, as a network reply would arrive.
// It may be set up again in the same process (tests create the Application each time).
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

public class ScoreloopManagerSingleton {

	private static ScoreloopManagerSingleton manager;

	Context context;
	Score lastScore;
	private OnScoreSubmitObserver observer;

	public static void init(Context context, String secret) {
		if (manager == null) {
			manager = new ScoreloopManagerSingleton();
		}
		manager.context = context;
	}

	public static ScoreloopManagerSingleton get() {
		if (manager == null) {
			throw new IllegalStateException("init was not called");
		}
		return manager;
	}

	public static void destroy() {
		if (manager != null) {
			manager.observer = null;
		}
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	/** Records the score for the current user, then reports status 1 (submitted). */
	public void onGamePlayEnded(Score score, Boolean challenge) {
		Session.getCurrentSession().submitScore(score);
		lastScore = score;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.onScoreSubmit(1, null);
				}
			}
		});
	}
}
