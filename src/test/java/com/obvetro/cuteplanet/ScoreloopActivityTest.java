/*
 * Checks, under Robolectric, that ScoreloopApplication can be created, terminated and created
 * again, and how ScoreloopActivity posts a score. The posting test writes a final score into the
 * default preferences and starts the activity with a mode extra. It then answers each activity
 * started for a result with RESULT_OK, in the order the activity needs: first the result overlay,
 * then the post-score overlay. After that the activity opens the leaderboard and finishes.
 */
package com.obvetro.cuteplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;
import com.tapjoy.TapjoyConnect;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScoreloopActivityTest {

	/**
	 * Runs the main looper's tasks due within the next second, so posted work and short delays
	 * complete before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void appStartsAgainAndAgain() {
		ScoreloopApplication app = (ScoreloopApplication) RuntimeEnvironment.getApplication();
		// onCreate is called by hand twice, around onTerminate; the singletons asserted below must
		// still be there after the second create.
		app.onCreate();
		app.onTerminate();
		app.onCreate();
		idle();
		assertNotNull(ScoreloopManagerSingleton.get());
		assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
	}

	@Test
	public void postsScoreThenOverlaysThenLeaderboard() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("finalScore", 120).commit();
		Activity post = Robolectric.buildActivity(ScoreloopActivity.class, new Intent()
				.putExtra("mode", 4)).setup().get();
		idle();
		// The Session's scores for mode 4 must hold the 120 written to "finalScore" above, so the
		// mode extra selects which score list is filled.
		assertEquals(120, Session.getCurrentSession().getScores(4).get(0).getResult().intValue());

		ShadowActivity screen = shadowOf(post);
		ShadowActivity.IntentForResult overlay = screen.getNextStartedActivityForResult();
		assertEquals(ShowResultOverlayActivity.class.getName(), overlay.intent.getComponent().getClassName());
		// Each RESULT_OK handed back is followed by the next start checked below.
		screen.receiveResult(overlay.intent, Activity.RESULT_OK, null);
		overlay = screen.getNextStartedActivityForResult();
		assertEquals(PostScoreOverlayActivity.class.getName(), overlay.intent.getComponent().getClassName());
		screen.receiveResult(overlay.intent, Activity.RESULT_OK, null);

		Intent board = screen.getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(4, board.getIntExtra("mode", -1));
		// The mode and leaderboard 0 travel as extras of the plain start, not of a start for
		// result.
		assertEquals(0, board.getIntExtra("leaderboard", -1));
		assertTrue(post.isFinishing());
	}
}
