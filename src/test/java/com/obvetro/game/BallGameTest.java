package com.obvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;
import com.obvetro.GameActivityTest;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreloopActivity;
import com.obvetro.game.SceneManager.SceneType;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BallGameTest extends GameActivityTest {

	private Main start() throws Exception {
		return launch(Main.class, SceneManager.class, SoundManager.class);
	}

	private SceneType current() {
		return SceneManager.getInstance().getCurrentSceneType();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0.1);
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** A short trampoline in the top-left corner, over the wall: the one under the ball goes away. */
	private void letTheBallFall(BallGameScene game) {
		float top = game.camera.getCenterY() - 390;
		drag(10, top, 40, top);
		for (int i = 0; i < 100 && game.gameRunning; i++) {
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
		assertEquals(1, board.getIntExtra("mode", -1));
		assertEquals(0, board.getIntExtra("leaderboard", -1));

		// Under the instructions popup the buttons, Leaderboards too, are off; close turns them on.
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
		String clicks = SoundManager.getInstance().buttonSound.toString();
		touch(MotionEvent.ACTION_DOWN, close[0], close[1]);
		touch(MotionEvent.ACTION_UP, close[0], close[1]);
		assertEquals(clicks, SoundManager.getInstance().buttonSound.toString());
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
	public void trampolinesDrawnByDragBounceTheBallHigherUntilItFalls() throws Exception {
		start();
		BallGameScene game = SceneManager.getInstance().mainGameController;
		// Obstacles go to the left edge, off the ball's way up.
		game.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		tap(child(1));
		idle(0.5);
		Body ball = (Body) game.ballSprite.getUserData();
		// Just past the top of each bounce, a trampoline is drawn 120 px under the ball.
		for (int i = 0; i < 400 && Integer.parseInt(text(game.scoreText)) < 10; i++) {
			idle(0.05);
			float speed = ball.getLinearVelocity().y;
			if (speed > 0 && speed < 3) {
				float[] c = game.ballSprite.getSceneCenterCoordinates();
				drag(c[0] - 100, c[1] + 120, c[0] + 100, c[1] + 120);
				idle(0.5);
			}
		}
		int score = Integer.parseInt(text(game.scoreText));
		assertTrue(score >= 10);
		assertEquals((int) (-game.highestY / 32), score);

		letTheBallFall(game);
		assertSame(SceneType.SCORE, current());
		assertEquals(score, prefs().getInt("finalScore", -1));
		assertEquals(game.starCount, prefs().getInt("starCount", -1));
	}

	@Test
	public void scoreScreen() throws Exception {
		start();
		int coins = new PointsManager(main).getBalances().get(0);
		tap(child(1));
		BallGameScene game = SceneManager.getInstance().mainGameController;
		idle(0.5);
		game.highestY = -7 * 32;
		game.starCount = 3;
		letTheBallFall(game);
		assertSame(SceneType.SCORE, current());
		GameOverScene over = SceneManager.getInstance().scoreController;
		assertEquals("7", text(over.scoreText));
		assertEquals("3", text(over.hscoreText));
		assertEquals(7, prefs().getInt("finalScore", -1));
		assertEquals(3, prefs().getInt("starCount", -1));
		assertEquals(coins + 6, (int) new PointsManager(main).getBalances().get(0));

		// Submit posts the score through ScoreloopActivity; the board then shows it.
		tap(child(6));
		Intent submit = nextStarted();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(1, submit.getIntExtra("mode", -1));
		Robolectric.buildActivity(ScoreloopActivity.class, submit).setup();
		idle(1);
		tap(child(7));
		assertEquals(LeaderboardsScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		idle(0.5);
		assertEquals(Session.getCurrentSession().getUser().getName(), text((IEntity) over.scoreTexts.get(0)));
		assertEquals("7", text((IEntity) over.scoreTexts.get(5)));

		tap(child(2));
		assertSame(SceneType.MAINGAME, current());
		letTheBallFall(game);
		assertSame(SceneType.SCORE, current());
		tap(child(3));
		assertSame(SceneType.MENU, current());
	}
}
