/*
 * Fetches up to five global scores around the current user for one game mode and writes them into
 * text labels. loadScores builds a ScoresController with ScoreObserver as its callback and starts
 * the request on the UI thread. The observer then fills the labels on the engine's update thread.
 * Names go into the first five labels and results into the next five, so score i pairs label i
 * with label i + 5.
 */
package com.obvetro.cuteplanet;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Session;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.text.Text;
import org.andengine.ui.activity.BaseGameActivity;

public class ScoreLoader {

	int mode;
	private BaseGameActivity activity;
	ArrayList<Text> labels;

	public ScoreLoader(BaseGameActivity activity, ArrayList<Text> labels,
			int gameMode) {
		this.activity = activity;
		this.labels = labels;
		this.mode = gameMode;
	}

	public void loadScores() {
		final ScoresController scoresController = new ScoresController(
				new ScoreObserver());
		scoresController.setSearchList(SearchList.getGlobalScoreSearchList());
		// The range length of 5 matches the label offset of 5 used in the observer.
		scoresController.setRangeLength(5);
		scoresController.setMode(mode);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scoresController.loadRangeForUser(Session.getCurrentSession()
						.getUser());
			}

		});
	}

	private class ScoreObserver implements RequestControllerObserver {

		/**
		 * On failure nothing happens, so the labels keep their current text.
		 */
		@Override
		public void requestControllerDidFail(RequestController requestcontroller,
				Exception exception) {

		}

		@Override
		public void requestControllerDidReceiveResponse(
				final RequestController requestcontroller) {
			final List<Score> scores = ((ScoresController) requestcontroller)
					.getScores();

			activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < scores.size(); i++) {
						// Drops the first 11 characters of the user's string form before display.
						String name = String.valueOf(scores.get(i).getUser())
								.substring(11);

						// A 15-character name becomes its first 12 characters plus "..", 14
						// characters in all.
						if (name.length() > 12) {
							name = name.substring(0, 12) + "..";
						}
						// Strips any closing bracket left over from the user's string form.
						labels.get(i).setText(name.replace("]", ""));
						labels.get(i + 5).setText(
								String.valueOf(scores.get(i).getResult()
										.intValue()));
					}
				}

			});
		}
	}

}
