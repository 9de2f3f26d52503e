/*
 * Posts the final score from default shared preferences for the game mode passed in the intent,
 * with a progress dialog shown until the submission callback arrives. onScoreSubmit then opens the
 * result overlay (request 0). That result leads to the post-score overlay (request 1) unless the
 * status is 4, and request 1's result opens the leaderboard and closes this screen. The submit
 * observer is registered only between onResume and onPause.
 */
package com.obvetro.cuteplanet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

public class ScoreloopActivity extends Activity implements OnScoreSubmitObserver {

	/**
	 * Status from the last onScoreSubmit, which decides the branch taken after request 0.
	 */
	private int submitStatus;
	int gameMode;
	
	private Dialog createPostingDialog() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		// Not cancelable, so the dialog stays until onScoreSubmit dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Posting Score");

		return progressDialog;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 0:
			/*
			 * After result overlay: show the post score overlay unless the
			 * submit status is 4, which closes this screen
			 */
			if (this.submitStatus != 4) {
				startActivityForResult(new Intent(this, PostScoreOverlayActivity.class), 1);
			} else {
				finish();
			}
			break;
		case 1:
			/*
			 * After post overlay: show leaderboard
			 */
			Intent i = new Intent(this, LeaderboardsScreenActivity.class);
			i.putExtra("mode", gameMode);
			// Passes the game mode read in onCreate to the leaderboard, along with leaderboard
			// index 0.
			i.putExtra("leaderboard", 0);
			startActivity(i);			
			finish();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Retrieve game mode from the intent.
		 */
		gameMode = getIntent().getIntExtra("mode", 0);
		
		// Id 12 is built by onCreateDialog and dismissed in onScoreSubmit.
		showDialog(12);
		
		Double result;
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Falls back to 0 when no score is stored.
			int finalScore = settings.getInt("finalScore", 0);
			result = (double) finalScore;
		} catch (NumberFormatException e) {
			result = 0.0;
		}
		
        /*
         * Finally post user score to scoreloop.
         */
        final Score score = new Score(result, null);
        score.setMode(gameMode);
        ScoreloopManagerSingleton.get().onGamePlayEnded(score, null);       
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case 12:
			dialog = createPostingDialog();
			break;
		}

		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the null in onPause, so submission callbacks arrive only while this activity
		// is in the foreground.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
	}

	@Override
	public void onScoreSubmit(final int status, final Exception error) {

		dismissDialog(12);
		this.submitStatus = status;
		startActivityForResult(new Intent(this, ShowResultOverlayActivity.class), 0);
	}

}
