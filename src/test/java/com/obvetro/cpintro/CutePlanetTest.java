/*
 * Checks the intro activity's pager and extras buttons under Robolectric. The first launch opens
 * page 0 of seven and sets the firstrun preference to false, so a later launch opens page 6;
 * extrasButtons writes that preference beforehand to start on the extras page. click() checks each
 * button's label before clicking it. Toasts, started intents and dialogs are then read back from
 * Robolectric's shadows.
 */
package com.obvetro.cpintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.meldator.BoomCodesDialog;
import com.obvetro.cuteplanet.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CutePlanetTest {

	private CutePlanet launch() {
		CutePlanet activity = Robolectric.buildActivity(CutePlanet.class).setup().get();
		// One second of main-looper time lets the work posted during setup run before the test
		// reads any view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	private static ViewPager pager(CutePlanet activity) {
		return (ViewPager) activity.findViewById(R.id.viewPager);
	}

	private static void click(CutePlanet activity, int id, String word) {
		Button button = (Button) activity.findViewById(id);
		assertEquals(word, button.getText().toString());
		button.performClick();
	}

	@Test
	public void firstLaunchOpensFirstPageLaterLaunchesOpenExtras() {
		CutePlanet first = launch();
		assertEquals(7, pager(first).getAdapter().getCount());
		assertEquals(0, pager(first).getCurrentItem());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(first).getBoolean("firstrun", true));
		// A second launch in the same test reads the cleared flag and opens the last page, index
		// 6.
		assertEquals(6, pager(launch()).getCurrentItem());
	}

	@Test
	public void extrasButtons() {
		// Marks the first run as done, so the activity opens on the extras page.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("firstrun", false).commit();
		CutePlanet activity = launch();

		click(activity, R.id.btSetWall, "Set wallpaper");
		assertEquals("Please select AFW - Cute Planet", ShadowToast.getTextOfLatestToast());
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		int[] buttons = { R.id.btRate, R.id.btWid, R.id.btUnlimited, R.id.btFB };
		String[] words = { "Rate", "Other app", "Unlimited version", "Facebook" };
		String[] urls = { "market://details?id=com.obvetro.cuteplanet", "market://details?id=com.obvetro.afwkawaii",
				"market://details?id=com.obvetro.cuteplanetu", "http://www.facebook.com/examplepage" };
		// Buttons, labels and expected view URIs match by index. getNextStartedActivity takes each
		// intent off the queue, so every click's intent is read on its own.
		for (int i = 0; i < buttons.length; i++) {
			click(activity, buttons[i], words[i]);
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}

		click(activity, R.id.btPromo, "Boom Codes");
		assertTrue(ShadowDialog.getLatestDialog() instanceof BoomCodesDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		click(activity, R.id.btTutorial, "Tutorial");
		assertEquals(0, pager(activity).getCurrentItem());
	}
}
