package com.obvetro.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class Game3Test {

	private Main main;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void freshProcess() throws Exception {
		// Quit and Back kill the process, so each run starts with the game's singletons unset.
		for (Class<?> c : new Class<?>[] { SceneManager.class, SoundManager.class, CreatureAssets.class, PowerUpAssets.class,
				ObstacleSpawner.class, FallingSpawner.class, FlyerSpawner.class, FallingSpritePool.class, SpritePool.class, FlyerPool.class }) {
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
		assertEquals(5, board.getIntExtra("mode", -1));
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
		assertSame(SceneManager.SceneType.MAINGAME, SceneManager.getInstance().getCurrentScene());
		assertSame(SceneManager.getInstance().mainGameScreen.scene, main.getEngine().getScene());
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
	public void scoreScreenShowsScoresPaysStarsAndItsButtonsWork() {
		Score posted = new Score(61.0, null);
		posted.setMode(5);
		Session.getCurrentSession().submitScore(posted);
		launch();
		prefs().edit().putInt("finalScore", 29).putInt("starCount", 6).commit();
		int coins = new PointsManager(main).getBalances().get(0);
		SceneManager.getInstance().switchScene(SceneManager.SceneType.SCORE);
		idle(0.5);

		Scene score = main.getEngine().getScene();
		assertNotNull(find(score, "29"));
		assertNotNull(find(score, "6"));
		assertEquals(coins + 12, (int) new PointsManager(main).getBalances().get(0));
		assertNotNull(find(score, "Player"));
		assertNotNull(find(score, "61"));

		tap(score.getChildByIndex(6));
		Intent submit = shadowOf(main).getNextStartedActivity();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(5, submit.getIntExtra("mode", -1));

		tap(score.getChildByIndex(2));
		assertSame(SceneManager.SceneType.MAINGAME, SceneManager.getInstance().getCurrentScene());
		SceneManager.getInstance().switchScene(SceneManager.SceneType.SCORE);
		tap(score.getChildByIndex(3));
		assertSame(SceneManager.SceneType.MENU, SceneManager.getInstance().getCurrentScene());
	}

	@Test
	public void roundTiltJumpCatchSakuraAndAStarBugsCostLivesAFallEndsIt() {
		tap(launch().getChildByIndex(1));
		game = SceneManager.getInstance().mainGameScreen;
		rabbit = game.player;
		idle(2.5);  // 2 s to start; the rabbit has landed on the floating island
		assertEquals(0, rabbit.jumpCount);
		assertTrue(rabbit.idleSprite.isVisible());

		// A tap jumps, a second one jumps higher with a pop; a third does nothing until the rabbit lands.
		int children = game.scene.getChildCount();
		tapScreen();
		assertEquals(1, rabbit.jumpCount);
		assertTrue(rabbit.ballBody.getLinearVelocity().y < -8);
		tapScreen();
		assertEquals(2, rabbit.jumpCount);
		assertTrue(rabbit.ballBody.getLinearVelocity().y < -13);
		assertEquals(children + 1, game.scene.getChildCount());
		tapScreen();
		assertEquals(2, rabbit.jumpCount);
		idle(2);
		assertEquals(0, rabbit.jumpCount);

		// Tilting sets the rabbit's speed across: 1.5 m/s per unit of the reading.
		float x = rabbit.ballSprite.getX();
		tilt(4);
		assertEquals(6, rabbit.ballBody.getLinearVelocity().x, 0.01);
		idle(0.1);
		tilt(0);
		assertTrue(rabbit.ballSprite.getX() > x);

		// Steered under them, the rabbit catches the star (which comes at the start), then sakura on the far island.
		for (int i = 0; i < 1000 && (game.starCount == 0 || game.catchCount < 3); i++) {
			float l2 = left(game.island2Texture), r2 = right(game.island2Texture), l3 = left(game.island3Texture);
			if (game.starCount == 0 && ball()[0] < r2) {
				// On the floating island until the star is caught; over the gap, a jump meets it.
				float[] star = lowest(FallingSpawner.iterateSprites(), l2 - 60, r2 + 120);
				float[] sakura = lowest(ObstacleSpawner.iterateSprites(), l2, r2);
				if (star != null && star[0] > r2 + 10) {
					steer(r2 - 15);
					if (star[1] > ball()[1] - 65 && rabbit.jumpCount == 0) {
						jumpAcross();
					}
				} else {
					float[] target = star != null ? star : sakura;
					steer(target == null ? (l2 + r2) / 2 : Math.max(l2 + 15, Math.min(r2 - 15, target[0])));
				}
			} else if (ball()[0] < l3) {
				steer(r2 + 100);
				if (ball()[0] > r2 - 40 && rabbit.jumpCount == 0) {
					jumpAcross();
				}
			} else {
				float[] sakura = lowest(ObstacleSpawner.iterateSprites(), l3, right(game.island3Texture));
				steer(sakura == null ? l3 + 200 : sakura[0]);
			}
			idle(0.05);
		}
		assertEquals(1, game.starCount);
		assertTrue(game.catchCount >= 3);
		assertNotNull(find(main.getEngine().getCamera().getHUD(), String.valueOf(game.catchCount)));

		// A bug costs a life and knocks the rabbit up.
		for (int i = 0; i < 1200 && game.lives == 3; i++) {
			ITextureRegion island = ball()[0] < left(game.island3Texture) ? game.island2Texture : game.island3Texture;
			float[] bug = lowest(FlyerSpawner.iterateSprites(), left(island), right(island));
			steer(bug == null ? ball()[0] : Math.max(left(island) + 15, Math.min(right(island) - 15, bug[0])));
			idle(0.05);
		}
		assertEquals(2, game.lives);
		assertFalse(game.lifeHeart3.isVisible());
		assertTrue(game.lifeHeart2.isVisible());

		// Off the island's edge the rabbit falls, and the round ends with the catches as its score.
		int caught = game.catchCount;
		for (int i = 0; i < 200 && SceneManager.getInstance().getCurrentScene() == SceneManager.SceneType.MAINGAME; i++) {
			tilt(10);
			idle(0.05);
		}
		assertSame(SceneManager.SceneType.SCORE, SceneManager.getInstance().getCurrentScene());
		assertTrue(game.catchCount >= caught);
		assertEquals(game.catchCount, prefs().getInt("finalScore", -1));
		assertEquals(1, prefs().getInt("starCount", -1));
	}

	/** A jump off the floating island's edge at full tilt, onto the far island. */
	private void jumpAcross() {
		tilt(15);
		tapScreen();
		for (int i = 0; i < 40 && (rabbit.jumpCount > 0 || ball()[0] < left(game.island3Texture)); i++) {
			steer(Math.max(ball()[0] + 60, left(game.island3Texture) + 100));
			idle(0.02);
		}
	}

	private GameScene game;
	private BallController rabbit;

	/** The centre of the lowest sprite still above the rabbit between x0 and x1, or null. */
	private float[] lowest(java.util.Iterator<?> sprites, float x0, float x1) {
		float[] best = null;
		while (sprites.hasNext()) {
			Object o = sprites.next();
			IEntity s = o instanceof FallingSprite ? ((FallingSprite) o).sprite : o instanceof FallingSprite2 ? ((FallingSprite2) o).sprite : ((Flyer) o).sprite;
			float[] c = s.getSceneCenterCoordinates();
			if (c[1] < ball()[1] && c[0] > x0 + 20 && c[0] < x1 - 20 && (best == null || c[1] > best[1])) {
				best = c;
			}
		}
		return best;
	}

	private float[] ball() {
		return rabbit.ballSprite.getSceneCenterCoordinates();
	}

	/** Tilts the device to run the rabbit towards x. */
	private void steer(float x) {
		tilt(Math.max(-15, Math.min(15, (x - ball()[0]) / 8)));
	}

	private float left(Object islandTexture) {
		for (int i = 0; i < game.scene.getChildCount(); i++) {
			IEntity e = game.scene.getChildByIndex(i);
			if (e instanceof Sprite && ((Sprite) e).getTextureRegion() == islandTexture) {
				return e.getX();
			}
		}
		throw new AssertionError("no island");
	}

	private float right(ITextureRegion islandTexture) {
		return left(islandTexture) + islandTexture.getWidth();
	}

	/** A tap in the middle of the screen. */
	private void tapScreen() {
		Camera camera = main.getEngine().getCamera();
		touch(MotionEvent.ACTION_DOWN, camera.getCenterX(), camera.getCenterY());
		touch(MotionEvent.ACTION_UP, camera.getCenterX(), camera.getCenterY());
	}

	/** Starts the game on a device with an accelerometer. */
	private Scene launch() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		main = controller.get();
		sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		controller.start().postCreate(null).resume().visible();
		idle(1);
		return main.getEngine().getScene();
	}

	/** The device tilted: x is the accelerometer's reading across the landscape screen. */
	private void tilt(float x) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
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

	/** A touch on the surface view, in its pixels, at a scene point; then a frame or so. */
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
