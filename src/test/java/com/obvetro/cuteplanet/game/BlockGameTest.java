package com.obvetro.cuteplanet.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetro.GameActivityTest;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreloopActivity;
import com.obvetro.cuteplanet.game.SceneManager.SceneType;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockGameTest extends GameActivityTest {

	private Main start() throws Exception {
		return launch(Main.class, SceneManager.class, AudioManager.class);
	}

	private SceneType current() {
		return SceneManager.getInstance().getCurrentScene();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0.1);
	}

	@Test
	public void menuButtons() throws Exception {
		start();
		Scene menu = scene();
		TiledSprite sound = (TiledSprite) child(4);
		tap(sound);
		assertFalse(prefs().getBoolean("soundOn", true));
		assertEquals(1, sound.getCurrentTileIndex());
		tap(sound);
		assertTrue(prefs().getBoolean("soundOn", false));
		assertEquals(0, sound.getCurrentTileIndex());

		tap(child(3));
		Intent board = nextStarted();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(0, board.getIntExtra("mode", -1));
		assertEquals(0, board.getIntExtra("leaderboard", -1));

		// Under the instructions popup the buttons are off; its close button turns them on again.
		tap(child(2));
		IEntity popup = child(6);
		tap(child(3));
		tap(child(1));
		assertNull(nextStarted());
		assertSame(menu, scene());
		float[] close = popup.getChildByIndex(0).getSceneCenterCoordinates();
		tap(popup.getChildByIndex(0));
		assertFalse(popup.hasParent());
		// No hotspot of the close button stays: a tap where it was plays no click.
		String clicks = AudioManager.getInstance().buttonSound.toString();
		touch(MotionEvent.ACTION_DOWN, close[0], close[1]);
		touch(MotionEvent.ACTION_UP, close[0], close[1]);
		assertEquals(clicks, AudioManager.getInstance().buttonSound.toString());
		tap(child(1));
		assertSame(SceneType.MAINGAME, current());

		back();
		assertSame(SceneType.MENU, current());
		assertSame(menu, scene());
		assertFalse(ended());
		tap(child(5));
		assertTrue(ended());

		start();
		back();
		assertTrue(ended());
	}

	/** Waits for the helicopter to fly over [from, to], then taps once a second has passed. */
	private void drop(GameScene game, float from, float to) throws InterruptedException {
		while (game.spawner.player.getX() < from || game.spawner.player.getX() > to) {
			idle(0.02);
		}
		Thread.sleep(1001);
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		touch(MotionEvent.ACTION_UP, 240, 300);
	}

	@Test
	public void blocksDropOnTapAndFallenOnesCostLivesUntilGameOver() throws Exception {
		start();
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameController;
		// Blocks dropped over the ground stack into a tower; every third block brings a star
		// that the next block catches.
		for (int blocks = 1; blocks <= 4; blocks++) {
			drop(game, 150, 170);
			idle(2);
		}
		assertEquals("4", text(game.scoreText));
		assertEquals(1, game.starCount);
		assertEquals(3, game.lives);

		// Over either end of its flight the block misses the ground and falls off the screen.
		for (int lives = 2; lives >= -1; lives--) {
			drop(game, lives % 2 == 0 ? 0 : 280, lives % 2 == 0 ? 40 : 320);
			idle(3);
			assertEquals(lives, game.lives);
			int hearts = (game.heartSprite1.isVisible() ? 1 : 0) + (game.heartSprite2.isVisible() ? 1 : 0)
					+ (game.heartSprite3.isVisible() ? 1 : 0);
			assertEquals(Math.max(lives, 0), hearts);
		}
		idle(1);
		assertSame(SceneType.SCORE, current());
		assertEquals(game.score, prefs().getInt("finalScore", -1));
	}

	@Test
	public void scoreScreen() throws Exception {
		start();
		int coins = new PointsManager(main).getBalances().get(0);
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameController;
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
		assertEquals(coins + 6, (int) new PointsManager(main).getBalances().get(0));

		// Submit posts the score through ScoreloopActivity; the board then shows it.
		tap(child(6));
		Intent submit = nextStarted();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(0, submit.getIntExtra("mode", -1));
		Robolectric.buildActivity(ScoreloopActivity.class, submit).setup();
		idle(1);
		tap(child(7));
		assertEquals(LeaderboardsScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		idle(0.5);
		assertEquals(Session.getCurrentSession().getUser().getName(), text(over.scoreTexts.get(0)));
		assertEquals("7", text(over.scoreTexts.get(5)));

		tap(child(2));
		assertSame(SceneType.MAINGAME, current());
		game.lives = -1;
		idle(1);
		assertSame(SceneType.SCORE, current());
		tap(child(3));
		assertSame(SceneType.MENU, current());
	}
}
