// Stand-in for the leaderboard service's post-score overlay (Scoreloop): says where the last score
// was posted and closes with RESULT_OK on a tap or Back.
package com.scoreloop.client.android.ui;

import com.scoreloop.client.android.core.model.Score;

public class PostScoreOverlayActivity extends ShowResultOverlayActivity {

	@Override
	String message(Score score) {
		return score == null ? "No score" : "Score " + score.getResult().intValue()
				+ " posted to leaderboard " + score.getMode();
	}
}
