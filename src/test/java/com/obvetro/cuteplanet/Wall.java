/*
 * Drives the CuteWall live wallpaper for tests. The constructor builds the service, creates its
 * engine and records where each creature body starts; it then gives the engine a 480x800 surface
 * and makes it visible. Static helpers reset the process-wide singletons and pin the clock to a
 * chosen hour through the default time zone. reset() must run before a Wall is built and restore()
 * after the test, which fresh() arranges as a JUnit rule. Taps go through the engine's COMMAND_TAP
 * on the surface; scene points are first mapped through CuteWall's camera to those 480x800 pixels.
 */
package com.obvetro.cuteplanet;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.math.Vector2;
import com.obvetro.utils.GameDatabase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.andengine.entity.IEntity;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the CuteWall live wallpaper run through its wallpaper engine on a 480x800 surface. */
public class Wall {

	public final CuteWall wall;
	public final WallpaperService.Engine engine;
	/** Where each creature ball's body was placed, in metres, before the first frame. */
	public final List<Vector2> starts = new ArrayList<>();

	/**
	 * Saved only on the first reset(), so later resets, which install a shifted zone, never
	 * overwrite the real default.
	 */
	private static TimeZone original;

	/**
	 * The app keeps process-wide singletons; each test starts with a fresh database and balls, at
	 * noon (the wallpaper pays cash when the hour turns 4). restore() puts the time zone back.
	 */
	public static void reset() throws Exception {
		if (original == null) {
			original = TimeZone.getDefault();
		}
		TimeZone.setDefault(zoneAtHour(12));
		// Nulling each class's static "instance" field by reflection makes the next getInstance
		// build a new object.
		for (Class<?> c : new Class<?>[] { GameDatabase.class, BallManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public static void restore() {
		TimeZone.setDefault(original);
	}

	/** For a test class's @Rule: reset() before each test, restore() after it. */
	public static TestRule fresh() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				reset();
			}

			@Override
			protected void after() {
				restore();
			}
		};
	}

	/** The time zone in which the clock now shows the given hour. */
	public static TimeZone zoneAtHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Maps the hour difference into -12..11, a valid GMT offset. For hour 12 at 20 UTC: (12 -
		// 20) % 24 = -8, then (-8 + 36) % 24 = 4, then 4 - 12 = -8, giving "GMT-08:00". For hour 4
		// at 23 UTC: 17 - 12 = 5, giving "GMT+05:00".
		int offset = ((hour - utc) % 24 + 36) % 24 - 12;
		return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
	}

	public static GameDatabase db() {
		return GameDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A houses row by image: enabled, finished, angle. */
	public static String row(String image) {
		Cursor c = db().queryByImage(image);
		// The row must exist: with no match, moveToFirst leaves the cursor before the first row
		// and the reads below throw.
		c.moveToFirst();
		return c.getInt(3) + " " + c.getInt(4) + " " + c.getFloat(5);
	}

	/** The next activity started, as "Class extra" for the named extra. */
	public static String next(String extra) {
		// Takes, and removes, the oldest start recorded by the application's shadow; returns null
		// once that queue is empty.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) {
			return null;
		}
		Object value = i.getExtras() == null ? null : i.getExtras().get(extra);
		// The regex drops everything up to the last dot, so a start of a.b.Foo with the extra set
		// to 4 gives "Foo 4"; a missing extra reads "null".
		return i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + value;
	}

	/** Starts the service, creates its wallpaper engine and makes it visible. */
	public Wall() {
		wall = Robolectric.buildService(CuteWall.class).create().get();
		engine = wall.onCreateEngine();
		engine.onCreate(null);
		// The list is untyped, so each element is cast; positions are copied with cpy() because
		// the bodies move once frames run.
		for (Object ball : wall.creatureManager.balls) {
			starts.add(((BallManager.BallSprite) ball).ballBody.getPosition().cpy());
		}
		engine.onSurfaceChanged(null, 0, 480, 800);
		engine.onVisibilityChanged(true);
		// Half a second of looper time lets the first frames run after the engine turns visible.
		idle(500);
	}

	/** A wallpaper tap on the surface. CuteWall times double taps by the real clock, so taps wait 310 ms. */
	public void tapSurface(float x, float y) {
		quickTap(x, y, 310);
	}

	private void quickTap(float x, float y, long wait) {
		try {
			// A wait of 0 skips the gap; zoomOut uses that for the second tap of a double tap.
			Thread.sleep(wait);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Coordinates are rounded to the int pixels COMMAND_TAP carries; 50 ms of looper time then
		// lets the tap's handling run.
		engine.onCommand(WallpaperManager.COMMAND_TAP, Math.round(x), Math.round(y), 0, null, false);
		idle(50);
	}

	/** A wallpaper tap at a scene point, through the camera. */
	public void tap(float[] p) {
		// Scene to surface: subtract the camera's minimum and scale by surface size over camera
		// size; for example, a camera 0..960 wide maps scene x 480 to surface x 240.
		tapSurface((p[0] - CuteWall.camera.getXMin()) / CuteWall.camera.getWidth() * 480,
				(p[1] - CuteWall.camera.getYMin()) / CuteWall.camera.getHeight() * 800);
	}

	public void tap(IEntity e) {
		tap(e.getSceneCenterCoordinates());
	}

	/** Double tap on the sky, right of where creatures start: zoomed out the whole planet shows. */
	public void zoomOut() {
		tapSurface(475, 20);
		// The first tap waited 310 ms and this one follows at once, so the two form one double
		// tap; 2 s then let the zoom play out.
		quickTap(475, 20, 0);
		idle(2000);
	}

	public HouseItem house(int n) {
		return (HouseItem) wall.buildingItems.get(n);
	}

	public BallManager.BallSprite ball(int n) {
		return (BallManager.BallSprite) wall.creatureManager.balls.get(n);
	}

	public static boolean on(IEntity child, IEntity parent) {
		// True only when the child hangs directly on that parent, not deeper, and is itself
		// visible.
		return child.getParent() == parent && child.isVisible();
	}
}
