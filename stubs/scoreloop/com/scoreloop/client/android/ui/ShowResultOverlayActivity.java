// Stand-in for the leaderboard service's result overlay (Scoreloop): shows the last posted score
// and closes with RESULT_OK on a tap or Back.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;

public class ShowResultOverlayActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		TextView text = new TextView(this);
		text.setText(message(ScoreloopManagerSingleton.get().lastScore));
		text.setOnClickListener(this);
		setContentView(text);
	}

	String message(Score score) {
		return score == null ? "No score" : "Your score: " + score.getResult().intValue();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
