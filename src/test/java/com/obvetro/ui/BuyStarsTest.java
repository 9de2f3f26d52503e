/*
 * Opens the BuyStars screen with a "cash" extra and checks both ways its buy button can go. With
 * enough Cute Cash the stars grow, the cash drops and the screen closes. When short of cash the
 * balances stay, CuteCash opens flagged broke, and the screen stays open until cancel closes it.
 */
package com.obvetro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.utils.CuteCash;
import com.obvetro.utils.GameDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyStarsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the screen through create, start and resume, so its views exist before the test
	 * clicks them.
	 */
	private BuyStars open(int cash) {
		return Robolectric.buildActivity(BuyStars.class,
				new Intent(app, BuyStars.class).putExtra("cash", cash)).setup().get();
	}

	/** The next started screen must be CuteCash; returns its "broke" extra. */
	private boolean cuteCashBroke() {
		// Takes the earliest launch not yet taken, so successive calls check successive screens in
		// order.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CuteCash.class.getName(), next.getComponent().getClassName());
		return next.getBooleanExtra("broke", false);
	}

	@Test
	public void exchangesCashForTenTimesTheStars() {
		GameDatabase.getInstance(app).updateScore(500, 20);
		BuyStars buy = open(10);
		assertEquals("Buy 100 Stars?", ((TextView) buy.findViewById(R.id.tvTitle)).getText().toString());
		buy.findViewById(R.id.btBuy).performClick();
		// Stars 500 + 10 × 10 = 600, cash 20 − 10 = 10.
		assertEquals(Arrays.asList(600, 10), new PointsManager(app).getBalances());
		assertFalse(cuteCashBroke());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void shortOfCashGoesBrokeAndCancelReturns() {
		GameDatabase.getInstance(app).updateScore(500, 20);
		// 25 is more than the 20 held, so the buy must fail.
		BuyStars buy = open(25);
		buy.findViewById(R.id.btBuy).performClick();
		assertEquals(Arrays.asList(500, 20), new PointsManager(app).getBalances());
		assertTrue(cuteCashBroke());
		assertFalse(buy.isFinishing());
		buy.findViewById(R.id.btCancel).performClick();
		assertFalse(cuteCashBroke());
		assertTrue(buy.isFinishing());
	}
}
