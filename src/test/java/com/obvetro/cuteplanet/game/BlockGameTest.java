/*
 * Plays the block-dropping game through GameActivityTest's helpers. The helicopter carries each
 * block across and a tap drops it. Blocks dropped over the ground stack, while blocks dropped at
 * either end of the flight fall and cost a life. Tests wait on looper time with idle() and on the
 * real clock with Thread.sleep, and read the game's state straight from SceneManager's
 * gameController and scoreController. Once lives reach -1 the round switches to the score scene,
 * and the final score and stars land in the default preferences.
 */
package com.obvetro.cuteplanet.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obvetro.GameActivityTest;
import com.obvetro.cuteplanet.game.SceneManager.SceneType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockGameTest extends GameActivityTest {

	@Override
	protected void start() throws Exception {
		launch(Main.class, SceneManager.class, AudioManager.class);
	}

	@Override
	protected SceneType current() {
		return SceneManager.getInstance().getCurrentScene();
	}

	@Test
	public void menuButtons() throws Exception {
		menuButtons(0, () -> AudioManager.getInstance().buttonSound.toString(), SceneType.MAINGAME, SceneType.MENU);
	}

	/** Waits for the helicopter to fly over [from, to], then taps once a second has passed. */
	private void drop(GameScene game, float from, float to) throws InterruptedException {
		// The poll has no cap: it returns only once the player's x is inside the range, checking
		// every 0.02 s.
		while (game.spawner.player.getX() < from || game.spawner.player.getX() > to) {
			idle(0.02);
		}
		// A real sleep of just over a second, on top of the looper time idled above.
		Thread.sleep(1001);
		tapAt(240, 300);
	}

	/** Starts a round and drops the blocks over the ground, where they stack into a tower. */
	private GameScene tower(int blocks) throws Exception {
		start();
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameController;
		for (int i = 1; i <= blocks; i++) {
			drop(game, 150, 170);
			// Two seconds of looper time let the block land before the next drop.
			idle(2);
		}
		return game;
	}

	@Test
	public void blocksDropOnTapAndFallenOnesCostLivesUntilGameOver() throws Exception {
		// Every third block brings a star that the next block catches.
		GameScene game = tower(4);
		assertEquals("4", text(game.scoreText));
		assertEquals(1, game.starCount);
		assertEquals(3, game.lives);

		// Over either end of its flight the block misses the ground and falls off the screen.
		for (int lives = 2; lives >= -1; lives--) {
			// Even lives drop over the left end (0 to 40) and odd ones over the right (280 to
			// 320). Since -1 % 2 is -1 in Java, lives 2, 1, 0, -1 drop left, right, left, right.
			drop(game, lives % 2 == 0 ? 0 : 280, lives % 2 == 0 ? 40 : 320);
			idle(3);
			assertEquals(lives, game.lives);
			// The fallen block's body is gone, and so is its connector.
			assertNull(game.physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(game.spawner.currentBlock));
			int hearts = (game.heartSprite1.isVisible() ? 1 : 0) + (game.heartSprite2.isVisible() ? 1 : 0)
					+ (game.heartSprite3.isVisible() ? 1 : 0);
			// At -1 lives no heart shows, hence the floor at zero.
			assertEquals(Math.max(lives, 0), hearts);
		}
		idle(1);
		assertSame(SceneType.SCORE, current());
		assertEquals(game.score, prefs().getInt("finalScore", -1));
		// The tower's bodies are destroyed with their connectors.
		assertEquals(0, game.physicsWorld.getPhysicsConnectorManager().size());
	}

	@Test
	public void aStarThatFadedOutIsNotCaught() throws Exception {
		GameScene game = tower(3);
		// The star fades out after about 6.3 s; the next block passes where it was.
		idle(6);
		drop(game, 150, 170);
		idle(2);
		assertEquals("4", text(game.scoreText));
		assertEquals(0, game.starCount);
	}

	@Test
	public void scoreScreen() throws Exception {
		int coins = startAfterARound();
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameController;
		// Setting lives to -1 by hand ends the round on the next frames with this score and these
		// stars.
		game.score = 7;
		game.starCount = 3;
		game.lives = -1;
		idle(1);
		assertSame(SceneType.SCORE, current());
		GameOverScene over = SceneManager.getInstance().scoreController;
		assertEquals("7", text(over.scoreText));
		assertEquals("3", text(over.starText));
		assertEquals(7, prefs().getInt("finalScore", -1));
		assertEquals(3, prefs().getInt("starCount", -1));
		// Three stars bring 6 coins.
		assertEquals(coins + 6, coins());

		submitPostsTheScoreAndTheBoardShowsIt(0, over.scoreTexts, "7");

		tap(child(2));
		assertSame(SceneType.MAINGAME, current());
		// The retried round ends the same way; child 3 then returns to the menu.
		game.lives = -1;
		idle(1);
		assertSame(SceneType.SCORE, current());
		tap(child(3));
		assertSame(SceneType.MENU, current());
	}
}
