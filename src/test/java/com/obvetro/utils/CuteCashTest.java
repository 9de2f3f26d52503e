/*
 * Runs the CuteCash screen, with balances of 500 stars and 20 cash set before each test. Its three
 * pack buttons hand the pack's cash amount to BuyStars and close the screen. A broke launch toasts
 * and opens the offer wall, and on resume it turns awarded points into cash.
 */
package com.obvetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.ui.BuyStars;
import com.tapjoy.OffersActivity;
import com.tapjoy.TapjoyConnect;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuteCashTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void balances() {
		GameDatabase.getInstance(app).updateScore(500, 20);
	}

	/**
	 * One second of main-looper time runs what the screen posts before the asserts read its views.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String started() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsBalancesAndSendsPacksToBuyStars() {
		// Pairs of button id and the cash amount that pack sends: btC1 gives 10, btC2 25 and btC3
		// 50.
		int[] packs = {R.id.btC1, 10, R.id.btC2, 25, R.id.btC3, 50};
		for (int i = 0; i < packs.length; i += 2) {
			// A new screen is built on each pass, since each pack click finishes the one before.
			CuteCash cash = Robolectric.buildActivity(CuteCash.class).setup().get();
			idle();
			assertEquals("500", text(cash, R.id.tvStars));
			assertEquals("20", text(cash, R.id.tvCCash));
			assertEquals("You have 20 Cute Cash!", text(cash, R.id.tvInfo));
			cash.findViewById(packs[i]).performClick();
			Intent buy = shadowOf(app).getNextStartedActivity();
			assertEquals(BuyStars.class.getName(), buy.getComponent().getClassName());
			assertEquals(packs[i + 1], buy.getIntExtra("cash", 0));
			assertTrue(cash.isFinishing());
		}
	}

	@Test
	public void brokeOpensOfferWallAndEarnedPointsBecomeCash() {
		ActivityController<CuteCash> controller = Robolectric.buildActivity(CuteCash.class,
				new Intent(app, CuteCash.class).putExtra("broke", true)).setup();
		CuteCash cash = controller.get();
		idle();
		assertEquals("Ooops! You ran out of Cute Cash!\nGet more Cute Cash for free!",
				ShadowToast.getTextOfLatestToast());
		// The broke launch opens the offer wall at once; btTap opens it again.
		assertEquals(OffersActivity.class.getName(), started());
		cash.findViewById(R.id.btTap).performClick();
		assertEquals(OffersActivity.class.getName(), started());

		// Points earned on the offer wall; the wall stand-in has no offers, so the test awards them.
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30, null);
		// Pausing and resuming makes the screen collect the 30 points: 20 + 30 = 50 cash, both
		// shown and stored.
		controller.pause().resume();
		idle();
		assertEquals("Congratulations! You've just earned 30 Cute Cash!", text(cash, R.id.tvInfo));
		assertEquals("50", text(cash, R.id.tvCCash));
		assertEquals(50, new PointsManager(app).getBalances().get(1).intValue());

		cash.onBackPressed();
		assertTrue(cash.isFinishing());
	}
}
