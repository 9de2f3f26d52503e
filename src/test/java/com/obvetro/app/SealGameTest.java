package com.obvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetro.GameActivityTest;
import com.obvetro.app.SceneManager.SceneType;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreloopActivity;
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
public class SealGameTest extends GameActivityTest {

	private Main start() throws Exception {
		return launch(Main.class, SceneManager.class, AudioManager.class);
	}

	private SceneType current() {
		return SceneManager.getInstance().getCurrentType();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0.1);
	}

	/** The clock reads the wall clock's seconds, so frames run alongside real time until time is up. */
	private void playUntilTimeUp(SealGameScene game) throws InterruptedException {
		for (int i = 0; i < 900 && current() == SceneType.MAINGAME; i++) {
			Thread.sleep(100);
			idle(0.1);
		}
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
		assertEquals(2, board.getIntExtra("mode", -1));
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

	@Test
	public void countdownThenTheSealDivesWhileTouchedUntilTheClockRunsOut() throws Exception {
		start();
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

		Thread.sleep(2100);
		idle(0.1);
		assertTrue(Integer.parseInt(text(game.timeText)) < 30);
		assertTrue(Integer.parseInt(text(game.distanceText)) > 0);

		playUntilTimeUp(game);
		assertSame(SceneType.SCORE, current());
		assertEquals((int) ((game.distance - 400) / 32), prefs().getInt("finalScore", -1));
		assertEquals(game.starCount, prefs().getInt("starCount", -1));
	}

	@Test
	public void scoreScreen() throws Exception {
		start();
		int coins = new PointsManager(main).getBalances().get(0);
		tap(child(1));
		SealGameScene game = SceneManager.getInstance().mainGameScreen;
		idle(4);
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
		assertEquals(coins + 6, (int) new PointsManager(main).getBalances().get(0));

		// Submit posts the score through ScoreloopActivity; the board then shows it.
		tap(child(6));
		Intent submit = nextStarted();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(2, submit.getIntExtra("mode", -1));
		Robolectric.buildActivity(ScoreloopActivity.class, submit).setup();
		idle(1);
		tap(child(7));
		assertEquals(LeaderboardsScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		idle(0.5);
		assertEquals(Session.getCurrentSession().getUser().getName(), text((IEntity) over.scoreTexts.get(0)));
		assertEquals(String.valueOf(score), text((IEntity) over.scoreTexts.get(5)));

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
