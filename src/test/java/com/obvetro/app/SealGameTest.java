/*
 * Plays the seal game under Robolectric from the menu to the score screen: a round begins after a
 * three-second countdown, a held touch and its release change the seal's tile, and the wall-clock
 * timer ends the round. current() reports the scene manager's type, so loops and assertions can
 * tell when a round has ended. After each round the test compares the saved finalScore and
 * starCount with the game's own fields.
 */
package com.obvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.obvetro.GameActivityTest;
import com.obvetro.app.SceneManager.SceneType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SealGameTest extends GameActivityTest {

	@Override
	protected void start() throws Exception {
		launch(Main.class, SceneManager.class, AudioManager.class);
	}

	@Override
	protected SceneType current() {
		return SceneManager.getInstance().getCurrentType();
	}

	/** The clock reads the wall clock's seconds, so frames run alongside real time until time is up. */
	private void playUntilTimeUp(SealGameScene game) throws InterruptedException {
		// At most 900 steps of 100 ms, about 90 s, so a clock that never runs out ends the loop
		// and fails the assertion after it instead of hanging.
		for (int i = 0; i < 900 && current() == SceneType.MAINGAME; i++) {
			Thread.sleep(100);
			idle(0.1);
		}
	}

	@Test
	public void menuButtons() throws Exception {
		menuButtons(2, () -> AudioManager.getInstance().buttonSound.toString(), SceneType.MAINGAME, SceneType.MENU);
	}

	@Test
	public void countdownThenTheSealDivesWhileTouchedUntilTheClockRunsOut() throws Exception {
		start();
		// Child 1 of the menu scene starts a round.
		tap(child(1));
		SealGameScene game = SceneManager.getInstance().mainGameScreen;
		// Ready, set, go take 3 s; then the seal starts.
		idle(2.5);
		assertNull(game.seal);
		assertEquals("30", text(game.timeText));
		idle(1);
		assertNotNull(game.seal);

		touch(MotionEvent.ACTION_DOWN, 400, 240);
		idle(0.3);
		assertTrue(game.seal.getCurrentTileIndex() == 0 || game.seal.getCurrentTileIndex() == 2);
		touch(MotionEvent.ACTION_UP, 400, 240);
		idle(0.3);
		assertTrue(game.seal.getCurrentTileIndex() == 1 || game.seal.getCurrentTileIndex() == 3);

		// Two seconds of real time let the clock fall below 30 and the seal cover some distance
		// before the texts are read.
		Thread.sleep(2100);
		idle(0.1);
		assertTrue(Integer.parseInt(text(game.timeText)) < 30);
		assertTrue(Integer.parseInt(text(game.distanceText)) > 0);

		playUntilTimeUp(game);
		assertSame(SceneType.SCORE, current());
		// The saved score is the distance beyond 400 in steps of 32, truncated: a distance of 1040
		// saves (1040 - 400) / 32 = 20.
		assertEquals((int) ((game.distance - 400) / 32), prefs().getInt("finalScore", -1));
		assertEquals(game.starCount, prefs().getInt("starCount", -1));
	}

	@Test
	public void scoreScreen() throws Exception {
		int coins = startAfterARound();
		tap(child(1));
		SealGameScene game = SceneManager.getInstance().mainGameScreen;
		idle(4);
		// Once the countdown is over, a known star count and a one-second clock make the round end
		// almost at once.
		game.starCount = 3;
		game.timeLeft = 1;
		playUntilTimeUp(game);
		idle(0.5);
		assertSame(SceneType.SCORE, current());
		ScoreScene over = SceneManager.getInstance().scoreScreen;
		int score = prefs().getInt("finalScore", -1);
		assertEquals(String.valueOf(score), text(over.finalScoreText));
		assertEquals("3", text(over.starCountText));
		assertEquals(3, prefs().getInt("starCount", -1));
		// Three stars add six coins to the total read before the round.
		assertEquals(coins + 6, coins());

		submitPostsTheScoreAndTheBoardShowsIt(2, over.scoreTexts, String.valueOf(score));

		// Child 2 of the score scene starts another round; child 3 goes back to the menu.
		tap(child(2));
		assertSame(SceneType.MAINGAME, current());
		idle(4);
		game.timeLeft = 1;
		playUntilTimeUp(game);
		idle(0.5);
		assertSame(SceneType.SCORE, current());
		tap(child(3));
		assertSame(SceneType.MENU, current());
	}
}
