package com.obvetro.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Iterator;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class Game2Test {

	private Main main;

	@Before
	public void freshProcess() throws Exception {
		// Quit and Back kill the process, so each run starts with the game's singletons unset.
		clearInstances(SceneManager.class, SoundManager.class, BonusSpawner.class, CreatureAssets.class, TargetPool.class, SpriteSpawner.class);
	}

	@After
	public void forgetPostedScores() throws Exception {
		// The leaderboard stand-in keeps posted scores for the whole run; other tests expect none.
		Field scores = Session.class.getDeclaredField("scores");
		scores.setAccessible(true);
		((java.util.List<?>) scores.get(Session.getCurrentSession())).clear();
	}

	@Test
	public void playTouchedOnTheSurfaceStartsTheGameAndTimeRunsIt() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle(1);
		Scene menu = main.getEngine().getScene();
		TiledSprite play = (TiledSprite) menu.getChildByIndex(1);

		// The Play button's centre, from the 800x480 camera to the surface view's pixels.
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		float x = (play.getX() + play.getWidth() / 2) * surface.getWidth() / 800f;
		float y = (play.getY() + play.getHeight() / 2) * surface.getHeight() / 480f;
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		idle(0.1);
		assertEquals(1, play.getCurrentTileIndex());
		touch(surface, MotionEvent.ACTION_UP, x, y);
		idle(0.1);

		Scene game = main.getEngine().getScene();
		assertNotSame(menu, game);
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		assertEquals(0, play.getCurrentTileIndex());
		assertNotNull(find(game, "30"));
		assertFalse(SpriteSpawner.iterateTargets().hasNext());

		// Ready, set and go take 3 s of engine time; then balloons fly.
		idle(2.5);
		assertFalse(SpriteSpawner.iterateTargets().hasNext());
		idle(2);
		assertTrue(SpriteSpawner.iterateTargets().hasNext());
	}

	@Test
	public void menuInstructionsLeaderboardsSoundQuitAndBack() {
		Scene menu = launch();
		TiledSprite play = (TiledSprite) menu.getChildByIndex(1), sound = (TiledSprite) menu.getChildByIndex(4);

		tap(menu.getChildByIndex(3));
		Intent board = shadowOf(main).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(3, board.getIntExtra("mode", -1));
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
	public void roundTapsBalloonsAndCatchesAStarUntilTheClockRunsOut() throws Exception {
		tap(launch().getChildByIndex(1));
		Scene game = main.getEngine().getScene();
		Text time = (Text) find(game, "30");
		idle(0.5);
		assertFalse(SpriteSpawner.iterateTargets().hasNext());
		idle(3.5);

		// A balloon in view pops on a tap and scores; at score 0 the hit also drops a star.
		tapClear(balloonInView().sprite);
		assertEquals(1, prefs().getInt("score", 0));
		assertNotNull(find(game, "1"));
		Sprite star = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().star, star.getTextureRegion());
		tapClear(star);
		idle(1.2);
		assertEquals(1, prefs().getInt("starCount", 0));

		// The clock follows the wall clock's seconds.
		int before = Integer.parseInt(time.getText().toString());
		Thread.sleep(1100);
		idle(0.1);
		assertTrue(Integer.parseInt(time.getText().toString()) < before);

		// Time up: the bonuses' "time" mailbox takes the clock to zero, the banner shows, then the score screen.
		prefs().edit().putInt("time", -before).commit();
		idle(0.5);
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		idle(2);
		assertSame(SceneManager.SceneState.SCORE, SceneManager.getInstance().getState());
		assertEquals(1, prefs().getInt("finalScore", 0));
		assertNotNull(find(main.getEngine().getScene(), "1"));
	}

	@Test
	public void timerAndBombBonusesMoveTheClockAndQuickHitsMakeACombo() {
		tap(launch().getChildByIndex(1));
		Scene game = main.getEngine().getScene();
		GameScene round = SceneManager.getInstance().mainGame;
		idle(4);
		tapClear(balloonInView().sprite);

		// The hit balloon drops the bonus that "power" asks for: a timer adds 5 s, a bomb's kaboom takes 5 s.
		prefs().edit().putInt("power", 2).commit();
		tapClear(balloonInView().sprite);
		Sprite timer = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().timer, timer.getTextureRegion());
		int before = round.timeLeft;
		tapClear(timer);
		assertTrue(round.timeLeft - before >= 4);

		prefs().edit().putInt("power", 3).commit();
		tapClear(balloonInView().sprite);
		Sprite bomb = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().bomb, bomb.getTextureRegion());
		before = round.timeLeft;
		tapClear(bomb);
		Sprite kaboom = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(round.kaboomRegion, kaboom.getTextureRegion());
		idle(1.2);
		assertTrue(before - round.timeLeft >= 5);
		assertFalse(kaboom.hasParent());

		// Hits less than a second apart build a combo; the tenth shows its banner.
		for (int i = 0; i < 40 && find(game, "10 Combo!") == null; i++) {
			tapClear(balloonInView().sprite);
		}
		assertNotNull(find(game, "10 Combo!"));
	}

	@Test
	public void scoreScreenShowsScoresPaysStarsAndItsButtonsWork() {
		Score posted = new Score(42.0, null);
		posted.setMode(3);
		Session.getCurrentSession().submitScore(posted);
		launch();
		prefs().edit().putInt("finalScore", 17).putInt("starCount", 4).commit();
		int coins = new PointsManager(main).getBalances().get(0);
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		idle(0.5);

		Scene score = main.getEngine().getScene();
		assertNotNull(find(score, "17"));
		assertNotNull(find(score, "4"));
		assertEquals(coins + 8, (int) new PointsManager(main).getBalances().get(0));
		assertNotNull(find(score, "Player"));
		assertNotNull(find(score, "42"));

		tap(score.getChildByIndex(6));
		Intent submit = shadowOf(main).getNextStartedActivity();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(3, submit.getIntExtra("mode", -1));

		tap(score.getChildByIndex(2));
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		tap(score.getChildByIndex(3));
		assertSame(SceneManager.SceneState.MENU, SceneManager.getInstance().getState());
	}

	private Target balloonInView() {
		for (Iterator<Target> it = SpriteSpawner.iterateTargets(); it.hasNext();) {
			Target t = it.next();
			float[] c = t.sprite.getSceneCenterCoordinates();
			if (t.hitsLeft == t.initialHits && c[0] > 60 && c[0] < 740 && c[1] > 60 && c[1] < 420) {
				return t;
			}
		}
		idle(0.2);
		return balloonInView();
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

	/** Presses and releases a scene point on the surface view, in view pixels. */
	private void tapAt(float sceneX, float sceneY) {
		float[] c = { sceneX, sceneY };
		Camera camera = main.getEngine().getCamera();
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		float x = (c[0] - camera.getXMin()) * surface.getWidth() / camera.getWidth();
		float y = (c[1] - camera.getYMin()) * surface.getHeight() / camera.getHeight();
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		idle(0.05);
		touch(surface, MotionEvent.ACTION_UP, x, y);
		idle(0.05);
	}

	/** Taps once no other balloon or bonus covers the entity's centre (it would take the tap), waiting up to 3 s. */
	private void tapClear(IEntity entity) {
		for (int i = 0; i < 30 && covered(entity); i++) {
			idle(0.1);
		}
		tap(entity);
	}

	private boolean covered(IEntity entity) {
		float[] c = entity.getSceneCenterCoordinates();
		Scene game = main.getEngine().getScene();
		for (int i = 0; i < game.getChildCount(); i++) {
			IEntity e = game.getChildByIndex(i);
			if (e != entity && e instanceof Sprite && ((Sprite) e).contains(c[0], c[1]) && BonusSpawner.getInstance() != null
					&& (((Sprite) e).getTextureRegion() == BonusSpawner.getInstance().star || ((Sprite) e).getTextureRegion() == BonusSpawner.getInstance().timer)) {
				return true;
			}
		}
		for (Iterator<Target> it = SpriteSpawner.iterateTargets(); it.hasNext();) {
			AnimatedSprite balloon = it.next().sprite;
			if (balloon != entity && balloon.contains(c[0], c[1])) {
				return true;
			}
		}
		return false;
	}

	static void clearInstances(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			Field f = c.getDeclaredField("instance");
			if (Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	private static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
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
