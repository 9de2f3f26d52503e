package com.obvetro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreloopActivity;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private Main main;
	private long start;

	@Before
	public void freshProcess() throws Exception {
		// Quit and Back kill the process, so each run starts with the game's singletons unset.
		for (Class<?> c : new Class<?>[] { SceneManager.class, SoundManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void forgetPostedScores() throws Exception {
		// The leaderboard stand-in keeps posted scores for the whole run; other tests expect none.
		Field scores = Session.class.getDeclaredField("scores");
		scores.setAccessible(true);
		((java.util.List<?>) scores.get(Session.getCurrentSession())).clear();
	}

	@Test
	public void menuPlayInstructionsLeaderboardsSoundQuitAndBack() {
		Scene menu = launch();
		TiledSprite play = (TiledSprite) menu.getChildByIndex(1), sound = (TiledSprite) menu.getChildByIndex(4);

		tap(menu.getChildByIndex(3));
		Intent board = shadowOf(main).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(4, board.getIntExtra("mode", -1));
		assertEquals(0, board.getIntExtra("leaderboard", -1));

		tap(sound);
		assertFalse(prefs().getBoolean("soundOn", true));
		assertEquals(1, sound.getCurrentTileIndex());
		assertFalse(SoundManager.getInstance().soundOn);
		tap(sound);
		assertTrue(prefs().getBoolean("soundOn", false));
		assertEquals(0, sound.getCurrentTileIndex());

		// The popup covers the buttons until its close button takes it away; no hotspot of it stays over Play.
		int children = menu.getChildCount();
		tap(menu.getChildByIndex(2));
		IEntity close = menu.getChildByIndex(children).getChildByIndex(0);
		tap(play);
		assertSame(menu, main.getEngine().getScene());
		float[] corner = close.convertLocalToSceneCoordinates(0, 0);
		tap(close);
		assertEquals(children, menu.getChildCount());
		tapAt((corner[0] + play.getX() + play.getWidth()) / 2, (corner[1] + 60 + Math.max(corner[1], play.getY())) / 2);
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		assertSame(SceneManager.getInstance().gameScreen.scene, main.getEngine().getScene());
		back();
		assertSame(menu, main.getEngine().getScene());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		back();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()) && main.isFinishing());

		ShadowProcess.clearKilledProcesses();
		tap(menu.getChildByIndex(5));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void roundCupsSwipedIntoColumnsScoreWhileBugsAndClashesCostLives() {
		tap(launch().getChildByIndex(1));
		GameScene game = SceneManager.getInstance().gameScreen;
		idle(3);
		assertTrue(game.items.isEmpty());
		// After ready, set, go the spawner's first item is always a star cup. Then the test picks the items:
		// the spawner stops and its FallingItem brings cups (1) and bug cups (0), 1.3 s apart on the belt.
		while (game.items.isEmpty()) {
			idle(0.02);
		}
		start = SystemClock.uptimeMillis();
		game.spawner.stop();
		Sprite star = game.items.get(0);
		assertEquals(2, star.getUserData());

		at(1.3); Sprite cup = item(game, game.cupRegion, 1);
		at(1.9); swipe(star, 10);  // column 1
		at(2.6); Sprite bug1 = item(game, game.cupBugRegion, 0);
		at(3.9); Sprite bug2 = item(game, game.cupBugRegion, 0);
		at(4.6); swipe(cup, 10);  // column 2
		at(5.2); Sprite clash1 = item(game, game.cupRegion, 1);
		at(5.9);
		assertEquals(1, game.starCount);
		at(6.5); Sprite clash2 = item(game, game.cupRegion, 1);
		at(7.8); Sprite bug3 = item(game, game.cupBugRegion, 0);
		at(8.3);
		assertEquals(2, game.score);  // the star cup's spawn counted one
		assertNotNull(find(game.scene, "2"));
		at(9.1); Sprite bug4 = item(game, game.cupBugRegion, 0);

		at(10.0); swipe(bug3, 10);  // a bug cup in column 1
		at(10.2); swipe(clash1, 10);  // column 3
		at(10.7);
		assertEquals(2, game.lives);
		assertFalse(game.heartSprite3.isVisible());
		at(11.2); swipe(bug4, -10);  // a bug cup up to the tray costs nothing
		at(11.5); swipe(clash2, 10);  // column 3 again: both cups break
		at(12.5);
		assertEquals(1, game.lives);
		assertEquals(2, game.score);
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		at(13.5);  // the first bug cup passed the right edge
		assertEquals(0, game.lives);
		at(14.8);  // so did the second: game over
		assertSame(SceneManager.SceneState.SCORE, SceneManager.getInstance().getState());
		assertEquals(2, prefs().getInt("finalScore", -1));
		assertEquals(1, prefs().getInt("starCount", -1));
	}

	@Test
	public void aHeartCupGivesBackALifeBelowThreeAndACupcakeScores() {
		tap(launch().getChildByIndex(1));
		GameScene game = SceneManager.getInstance().gameScreen;
		idle(3);
		while (game.items.isEmpty()) {
			idle(0.02);
		}
		start = SystemClock.uptimeMillis();
		game.spawner.stop();

		at(1.3); Sprite bug = item(game, game.cupBugRegion, 0);
		at(1.9); swipe(game.items.get(0), 10);  // the star cup, column 1
		at(2.6); Sprite cupcake = item(game, game.cupCakeRegion, 4);
		at(3.9); Sprite heart = item(game, game.cutHeartRegion, 3);
		at(4.6); swipe(bug, 10);  // column 2
		at(5.2); Sprite heart2 = item(game, game.cutHeartRegion, 3);
		at(5.4);
		assertEquals(2, game.lives);
		assertFalse(game.heartSprite3.isVisible());
		at(7.3); swipe(cupcake, 10);  // column 3
		at(7.4); swipe(heart, 10);  // column 2
		at(11.2);
		assertEquals(3, game.lives);
		assertEquals(2, game.score);
		assertEquals(1, game.starCount);
		at(11.6); swipe(heart2, 10);  // column 4, with three lives already
		assertTrue(game.heartSprite3.isVisible());  // once the heart has flown to the corner
		at(15.3);
		assertEquals(3, game.lives);
	}

	@Test
	public void scoreScreenShowsScoresPaysStarsAndItsButtonsWork() {
		Score posted = new Score(57.0, null);
		posted.setMode(4);
		Session.getCurrentSession().submitScore(posted);
		launch();
		prefs().edit().putInt("finalScore", 23).putInt("starCount", 5).commit();
		int coins = new PointsManager(main).getBalances().get(0);
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		idle(0.5);

		Scene score = main.getEngine().getScene();
		assertNotNull(find(score, "23"));
		assertNotNull(find(score, "5"));
		assertEquals(coins + 10, (int) new PointsManager(main).getBalances().get(0));
		assertNotNull(find(score, "Player"));
		assertNotNull(find(score, "57"));

		tap(score.getChildByIndex(6));
		Intent submit = shadowOf(main).getNextStartedActivity();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(4, submit.getIntExtra("mode", -1));

		tap(score.getChildByIndex(2));
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		tap(score.getChildByIndex(3));
		assertSame(SceneManager.SceneState.MENU, SceneManager.getInstance().getState());
	}

	private static Sprite item(GameScene game, ITextureRegion region, int type) {
		return game.spawner.new FallingItem(region, type).sprite;
	}

	/** Idles until t seconds after the round's first item. */
	private void at(double t) {
		idle(Math.max(0, start + t * 1000 - SystemClock.uptimeMillis()) / 1000);
	}

	private Scene launch() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		idle(1);
		return main.getEngine().getScene();
	}

	/** The Back key pressed and released. */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	private void tap(IEntity entity) {
		float[] c = entity.getSceneCenterCoordinates();
		tapAt(c[0], c[1]);
	}

	private void tapAt(float sceneX, float sceneY) {
		touch(MotionEvent.ACTION_DOWN, sceneX, sceneY);
		touch(MotionEvent.ACTION_UP, sceneX, sceneY);
	}

	/** Presses the entity's centre and drags dy down (up when negative). */
	private void swipe(IEntity entity, float dy) {
		float[] c = entity.getSceneCenterCoordinates();
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_MOVE, c[0], c[1] + dy);
		touch(MotionEvent.ACTION_UP, c[0], c[1] + dy);
	}

	/** A touch on the surface view, in its pixels, at a scene point; then one frame or so. */
	private void touch(int action, float sceneX, float sceneY) {
		Camera camera = main.getEngine().getCamera();
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		float x = (sceneX - camera.getXMin()) * surface.getWidth() / camera.getWidth();
		float y = (sceneY - camera.getYMin()) * surface.getHeight() / camera.getHeight();
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(0.02);
	}

	private static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private static IEntity find(IEntity entity, String text) {
		if (entity instanceof Text && ((Text) entity).getText().toString().equals(text)) {
			return entity;
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity found = find(entity.getChildByIndex(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
