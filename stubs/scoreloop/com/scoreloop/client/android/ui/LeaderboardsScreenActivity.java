// Stand-in for the leaderboard service's leaderboard screen (Scoreloop): lists the names and
// results recorded in this process for the "mode" extra, best first.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;

public class LeaderboardsScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mode = getIntent().getIntExtra("mode", 0);
		StringBuilder list = new StringBuilder("Leaderboard, mode " + mode);
		int rank = 1;
		for (Score score : Session.getCurrentSession().getScores(mode)) {
			list.append('\n').append(rank++).append(". ").append(score.getUser().getName())
					.append("  ").append(score.getResult().intValue());
		}
		TextView text = new TextView(this);
		text.setText(list);
		setContentView(text);
	}
}
