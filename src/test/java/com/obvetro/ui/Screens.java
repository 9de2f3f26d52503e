/*
 * Static helpers that the screen tests import to launch screens, click, advance the main looper,
 * and read back preferences, database rows and balances.
 */
package com.obvetro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.utils.GameDatabase;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small helpers shared by the screen tests. */
class Screens {

	static void reset() throws Exception {
		com.obvetro.cuteplanet.Wall.reset();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static GameDatabase db() {
		return GameDatabase.getInstance(app());
	}

	static <T extends Activity> T launch(Class<T> c, Intent extras) {
		// setClass changes the caller's Intent, which then serves as the launch Intent.
		return Robolectric.buildActivity(c, extras.setClass(app(), c)).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// One second of looper time lets the work the click posted run before the test reads
		// anything.
		idle(1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** [stars, cash] */
	static String balances() {
		return new PointsManager(app()).getBalances().toString();
	}

	/** Class name of the next started activity, and "broke" when it carries broke=true. */
	static String next() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		// Gives null when nothing was launched. The short name drops only a prefix equal to the
		// launching package, so ShopTest sees com.obvetro.utils.CuteCash in full.
		return i == null ? null : i.getComponent().getShortClassName() + (i.getBooleanExtra("broke", false) ? " broke" : "");
	}

	/** One row of houses by image: enabled, finished, angle. */
	static String house(String image) {
		Cursor c = db().queryByImage(image);
		// With no matching row the cursor is off the data and getInt throws. For example, "1 0
		// 51.0" is a house enabled at angle 51 but not finished.
		c.moveToFirst();
		return c.getInt(3) + " " + c.getInt(4) + " " + c.getFloat(5);
	}
}
