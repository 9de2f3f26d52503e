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
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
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
		// The music's player has no source: preparing it throws IllegalStateException, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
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

		// The popup takes the touches until its close button puts the five buttons back.
		int children = menu.getChildCount();
		tap(menu.getChildByIndex(2));
		IEntity popup = menu.getChildByIndex(children);
		assertEquals(1, menu.getTouchAreas().size());
		tap(play);
		assertSame(menu, main.getEngine().getScene());
		tap(popup.getChildByIndex(0));
		assertEquals(children, menu.getChildCount());
		assertEquals(5, menu.getTouchAreas().size());

		tap(play);
		assertSame(SceneManager.SceneType.MAINGAME, SceneManager.getInstance().getCurrentScene());
		assertSame(SceneManager.getInstance().mainGameScreen.scene, main.getEngine().getScene());
		main.onBackPressed();
		assertSame(menu, main.getEngine().getScene());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onBackPressed();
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

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	private void tap(IEntity entity) {
		float[] c = entity.getSceneCenterCoordinates();
		touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(MotionEvent.ACTION_UP, c[0], c[1]);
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
