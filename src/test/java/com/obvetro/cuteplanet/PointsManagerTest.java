/*
 * Checks the coin and gem balances that PointsManager keeps in GameDatabase, starting from 100
 * coins and 5 gems. A spend that is one over either balance is refused, leaves both balances as
 * they were and leaves the updatePoints preference unset. Spending exactly both balances brings
 * them to zero, and any spend or add that goes through sets the flag.
 */
package com.obvetro.cuteplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvetro.utils.GameDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointsManagerTest {

	@Test
	public void spendsRefuseWhenShortAndChangesFlagUpdatePoints() {
		Application app = RuntimeEnvironment.getApplication();
		GameDatabase.getInstance(app).updateScore(100, 5);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		PointsManager points = new PointsManager(app);

		assertFalse(points.spendCoins(101));
		assertFalse(points.spendGems(6));
		assertFalse(points.spendCoinsAndGems(101, 5));
		assertFalse(points.spendCoinsAndGems(100, 6));
		assertEquals(Arrays.asList(100, 5), points.getBalances());
		assertFalse(prefs.getBoolean("updatePoints", false));

		assertTrue(points.spendCoinsAndGems(100, 5));
		assertEquals(Arrays.asList(0, 0), points.getBalances());
		assertTrue(prefs.getBoolean("updatePoints", false));

		// The flag is cleared by hand, so the adds below must set it again.
		prefs.edit().putBoolean("updatePoints", false).commit();
		points.addCoins(7);
		points.addGems(3);
		assertEquals(Arrays.asList(7, 3), points.getBalances());
		assertTrue(prefs.getBoolean("updatePoints", false));
	}
}
