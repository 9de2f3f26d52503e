/*
 * Plays the rabbit game with a simulated accelerometer. The test tilts the device to run the
 * rabbit across the islands and taps the screen to jump, while sakura, a star and flying bugs come
 * down. start() registers the accelerometer after the activity's create and before its remaining
 * lifecycle steps, because the sensor manager is read from the created activity. The round test
 * steers with steer(), which turns a target x into a tilt, and lowest(), which picks the nearest
 * falling item above the rabbit. Both helpers read the game and rabbit fields that the round test
 * sets.
 */
package com.obvetro.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obvetro.GameActivityTest;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class Game3Test extends GameActivityTest {

	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	{
		// Overrides the base class's frame for every test here, as each instance is built.
		frame = 0.02;
	}

	/** Starts the game on a device with an accelerometer. */
	@Override
	protected void start() throws Exception {
		freshProcess(SceneManager.class, SoundManager.class, CreatureAssets.class, PowerUpAssets.class,
				SakuraSpawner.class, FallingSpawner.class, FlyerSpawner.class, FallingSpritePool.class, SpritePool.class, FlyerPool.class);
		// create() alone first, so the activity exists to hand out its SENSOR_SERVICE.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
		main = controller.get();
		sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		controller.start().postCreate(null).resume().visible();
		// A second of looper time lets the menu come up.
		idle(1);
	}

	@Override
	protected SceneManager.SceneType current() {
		return SceneManager.getInstance().getCurrentScene();
	}

	@Test
	public void menuPlayInstructionsLeaderboardsSoundQuitAndBack() throws Exception {
		start();
		Scene menu = scene();
		leaderboardsOpensTheBoard(5);
		soundTurnsOffAndOn(() -> assertFalse(SoundManager.getInstance().soundOn));
		instructionsPopupCoversPlayUntilClosed(menu);
		assertSame(SceneManager.SceneType.MAINGAME, current());
		assertSame(SceneManager.getInstance().mainGameScreen.scene, scene());
		backToTheMenuThenBackAndQuitEnd(menu);
	}

	@Test
	public void scoreScreenShowsScoresPaysStarsAndItsButtonsWork() throws Exception {
		postScore(61.0, 5);
		startAfterARound();
		scoreScreenShows(29, 6, 12, "61", () -> SceneManager.getInstance().switchScene(SceneManager.SceneType.SCORE));
		Scene score = scene();

		submitStartsScoreloop(5);

		tap(score.getChildByIndex(2));
		assertSame(SceneManager.SceneType.MAINGAME, current());
		SceneManager.getInstance().switchScene(SceneManager.SceneType.SCORE);
		tap(score.getChildByIndex(3));
		assertSame(SceneManager.SceneType.MENU, current());
	}

	@Test
	public void roundTiltJumpCatchSakuraAndAStarBugsCostLivesAFallEndsIt() throws Exception {
		start();
		tap(child(1));
		game = SceneManager.getInstance().mainGameScreen;
		rabbit = game.player;
		idle(2.5);  // 2 s to start; the rabbit has landed on the floating island
		assertEquals(0, rabbit.jumpCount);
		assertTrue(rabbit.idleSprite.isVisible());

		// A tap jumps, a second one jumps higher with a pop; a third does nothing until the rabbit lands.
		int children = game.scene.getChildCount();
		tapScreen();
		assertEquals(1, rabbit.jumpCount);
		// Upward is negative y here: the first jump must be faster than 8 upward, the second
		// faster than 13.
		assertTrue(rabbit.rabbitBody.getLinearVelocity().y < -8);
		tapScreen();
		assertEquals(2, rabbit.jumpCount);
		assertTrue(rabbit.rabbitBody.getLinearVelocity().y < -13);
		// The second jump's pop adds exactly one child to the scene.
		assertEquals(children + 1, game.scene.getChildCount());
		tapScreen();
		assertEquals(2, rabbit.jumpCount);
		idle(2);
		// Two seconds bring the rabbit down, which resets jumpCount to 0.
		assertEquals(0, rabbit.jumpCount);

		// Tilting sets the rabbit's speed across: 1.5 m/s per unit of the reading.
		float x = rabbit.rabbitSprite.getX();
		tilt(4);
		// A reading of 4 times 1.5 gives 6 m/s.
		assertEquals(6, rabbit.rabbitBody.getLinearVelocity().x, 0.01);
		idle(0.1);
		// A level reading ends the run; by then the sprite must sit right of where it began.
		tilt(0);
		assertTrue(rabbit.rabbitSprite.getX() > x);

		// Steered under them, the rabbit catches the star (which comes at the start), then sakura on the far island.
		for (int i = 0; i < 1000 && (game.starCount == 0 || game.catchCount < 3); i++) {
			float l2 = left(game.island2Region), r2 = right(game.island2Region), l3 = left(game.island3Region);
			if (game.starCount == 0 && rabbitCentre()[0] < r2) {
				// On the floating island until the star is caught; over the gap, a jump meets it.
				float[] star = lowest(FallingSpawner.iterateSprites(), l2 - 60, r2 + 120);
				float[] sakura = lowest(SakuraSpawner.iterateSprites(), l2, r2);
				// A star more than 10 px past the edge is met from the gap: the rabbit waits 15 px
				// inside the edge and jumps once the star is within 65 px above its centre.
				if (star != null && star[0] > r2 + 10) {
					steer(r2 - 15);
					if (star[1] > rabbitCentre()[1] - 65 && rabbit.jumpCount == 0) {
						jumpAcross();
					}
				} else {
					float[] target = star != null ? star : sakura;
					// Otherwise it runs under the star or the lowest sakura, clamped 15 px inside
					// the island's edges, or to the middle when nothing falls there.
					steer(target == null ? (l2 + r2) / 2 : Math.max(l2 + 15, Math.min(r2 - 15, target[0])));
				}
			} else if (rabbitCentre()[0] < l3) {
				steer(r2 + 100);
				// Once past 40 px short of the edge, and only while on the ground, the rabbit
				// jumps across.
				if (rabbitCentre()[0] > r2 - 40 && rabbit.jumpCount == 0) {
					jumpAcross();
				}
			} else {
				float[] sakura = lowest(SakuraSpawner.iterateSprites(), l3, right(game.island3Region));
				// On the far island it chases sakura, or waits 200 px inside the island's left
				// edge.
				steer(sakura == null ? l3 + 200 : sakura[0]);
			}
			idle(0.05);
		}
		assertEquals(1, game.starCount);
		assertTrue(game.catchCount >= 3);
		assertNotNull(find(main.getEngine().getCamera().getHUD(), String.valueOf(game.catchCount)));

		// A bug costs a life and knocks the rabbit up (bugs may already have hit while catching).
		int lives = game.lives;
		// Up to 1200 steps of 0.05 s, 60 s in all, until a life is lost.
		for (int i = 0; i < 1200 && game.lives == lives; i++) {
			// The island is chosen by which side of the far island's left edge the rabbit is on.
			ITextureRegion island = rabbitCentre()[0] < left(game.island3Region) ? game.island2Region : game.island3Region;
			float[] bug = lowest(FlyerSpawner.iterateSprites(), left(island), right(island));
			steer(bug == null ? rabbitCentre()[0] : Math.max(left(island) + 15, Math.min(right(island) - 15, bug[0])));
			idle(0.05);
		}
		assertEquals(lives - 1, game.lives);
		Sprite[] hearts = {game.lifeHeart1, game.lifeHeart2, game.lifeHeart3};
		// Hearts go from the last: with 3 lives before the hit, heart 3 hides and heart 2 stays.
		assertFalse(hearts[lives - 1].isVisible());
		assertTrue(lives == 1 || hearts[lives - 2].isVisible());

		// Off the island's edge the rabbit falls, and the round ends with the catches as its score.
		int caught = game.catchCount;
		for (int i = 0; i < 200 && current() == SceneManager.SceneType.MAINGAME; i++) {
			// Full tilt right, for up to 200 steps, runs the rabbit off the island.
			tilt(10);
			idle(0.05);
		}
		assertSame(SceneManager.SceneType.SCORE, current());
		assertTrue(game.catchCount >= caught);
		assertEquals(game.catchCount, prefs().getInt("finalScore", -1));
		assertEquals(1, prefs().getInt("starCount", -1));
	}

	/** A jump off the floating island's edge at full tilt, onto the far island. */
	private void jumpAcross() {
		tilt(15);
		tapScreen();
		// Up to 40 steps of 0.02 s, while the rabbit is airborne or still short of the far island.
		for (int i = 0; i < 40 && (rabbit.jumpCount > 0 || rabbitCentre()[0] < left(game.island3Region)); i++) {
			// The target stays at least 60 px ahead and at least 100 px onto the far island, so
			// steer keeps pushing right.
			steer(Math.max(rabbitCentre()[0] + 60, left(game.island3Region) + 100));
			idle(0.02);
		}
	}

	/**
	 * Set by the round test; the helpers below read them, so the helpers only work once that test
	 * has assigned them.
	 */
	private GameScene game;
	private RabbitController rabbit;

	/** The centre of the lowest sprite still above the rabbit between x0 and x1, or null. */
	private float[] lowest(java.util.Iterator<?> sprites, float x0, float x1) {
		float[] best = null;
		while (sprites.hasNext()) {
			Object o = sprites.next();
			// Anything that is not a FallingSprite or a FallingStar is cast to Flyer.
			IEntity s = o instanceof FallingSprite ? ((FallingSprite) o).sprite : o instanceof FallingStar ? ((FallingStar) o).sprite : ((Flyer) o).sprite;
			float[] c = s.getSceneCenterCoordinates();
			// Only items above the rabbit's centre and more than 20 px inside both bounds count;
			// the one with the largest y, lowest on screen, wins.
			if (c[1] < rabbitCentre()[1] && c[0] > x0 + 20 && c[0] < x1 - 20 && (best == null || c[1] > best[1])) {
				best = c;
			}
		}
		return best;
	}

	private float[] rabbitCentre() {
		return rabbit.rabbitSprite.getSceneCenterCoordinates();
	}

	/** Tilts the device to run the rabbit towards x. */
	private void steer(float x) {
		// One unit of tilt per 8 px, capped at 15: 40 px to the right tilts 5, which runs at 7.5
		// m/s, and 120 px or more tilts 15.
		tilt(Math.max(-15, Math.min(15, (x - rabbitCentre()[0]) / 8)));
	}

	private float left(Object islandTexture) {
		for (int i = 0; i < game.scene.getChildCount(); i++) {
			IEntity e = game.scene.getChildByIndex(i);
			// The island's sprite is the first scene child drawn from that region; its x is the
			// island's left edge.
			if (e instanceof Sprite && ((Sprite) e).getTextureRegion() == islandTexture) {
				return e.getX();
			}
		}
		throw new AssertionError("no island");
	}

	private float right(ITextureRegion islandTexture) {
		// The right edge is the sprite's x plus the region's width.
		return left(islandTexture) + islandTexture.getWidth();
	}

	/** A tap in the middle of the screen. */
	private void tapScreen() {
		Camera camera = main.getEngine().getCamera();
		// Down then up at the camera's centre, through the base class's touch.
		touch(MotionEvent.ACTION_DOWN, camera.getCenterX(), camera.getCenterY());
		touch(MotionEvent.ACTION_UP, camera.getCenterX(), camera.getCenterY());
	}

	/** The device tilted: x is the accelerometer's reading across the landscape screen. */
	private void tilt(float x) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}
}
