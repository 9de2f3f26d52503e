/*
 * Drives the building and plant shops: each test launches a screen with id, angle or image extras
 * and clicks buy or sell. It then checks the stored rows, the update, update2 and snow
 * preferences, the balances, and the broke hand-off to CuteCash. reset() runs before every test
 * and Wall.restore() after it.
 */
package com.obvetro.ui;

import static com.obvetro.ui.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvetro.cuteplanet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The building and plant shop screens, and the building list. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@After
	public void tearDown() {
		com.obvetro.cuteplanet.Wall.restore();
	}

	/** Row n of the list: clicks its buy button and returns its name, count of rows first. */
	private static String buyRow(Activity a, int list, int n, int name, int buy) {
		ListView lv = (ListView) a.findViewById(list);
		// The adapter builds this row fresh and detached from the list, yet its buy button still
		// launches, as the next-screen checks show.
		View row = lv.getAdapter().getView(n, null, lv);
		row.findViewById(buy).performClick();
		return lv.getAdapter().getCount() + " " + ((TextView) row.findViewById(name)).getText();
	}

	@Test
	public void editBuildingsListsDisabledHousesAndOpensBuyBuilding() {
		EditBuildings a = launch(EditBuildings.class, new Intent().putExtra("addAngle", 51f));
		// Six houses are listed; row 1 is Toy Store, which opens BuyBuilding with id 3 and the add
		// angle 51.
		assertEquals("6 Toy Store", buyRow(a, R.id.buildingList, 1, R.id.tvHouseName, R.id.btBuyHouse));
		Intent i = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(BuyBuilding.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("id", 0));
		assertEquals(51f, i.getFloatExtra("angle", 0), 0);

		db().updateHouse("Cafe", 1, 1, 153.3f, 0);
		assertEquals("Cafe", text(launch(EditBuildings.class, new Intent().putExtra("removeAngle", 153.3f)), R.id.tvName));
	}

	@Test
	public void buyBuildingPlacesTheHouseOrSendsTheBrokePlayerToCuteCash() {
		BuyBuilding a = launch(BuyBuilding.class, new Intent().putExtra("id", 3).putExtra("angle", 51f));
		assertEquals("Toy Store 300", text(a, R.id.tvName) + " " + text(a, R.id.tvPoints));
		click(a, R.id.btBuy);
		// Toy Store costs 300 stars. It is placed enabled but unfinished at 51; stars go 500 − 300
		// = 200 and cash is unchanged.
		assertEquals("1 0 51.0", house("2.png"));
		assertTrue(prefs().getBoolean("update", false));
		assertEquals("[200, 20]", balances());
		assertTrue(a.isFinishing());

		BuyBuilding b = launch(BuyBuilding.class, new Intent().putExtra("id", 5).putExtra("angle", 102f));
		click(b, R.id.btBuy);
		// Id 5 (4.png) costs more than the 200 stars left, so nothing is placed and nothing is
		// spent.
		assertEquals("com.obvetro.utils.CuteCash broke", next());
		assertEquals("0 0 -1.0", house("4.png"));
		assertEquals("[200, 20]", balances());

		// No row for the id: the image can't open, and onCreate must still have called the
		// superclass (on a device ActivityThread throws SuperNotCalledException otherwise).
		Intent none = new Intent(app(), BuyBuilding.class).putExtra("id", 9);
		// create() alone suffices here; mCalled is Activity's private flag that super.onCreate
		// sets.
		assertEquals(true, ReflectionHelpers.getField(Robolectric.buildActivity(BuyBuilding.class, none).create().get(), "mCalled"));
	}

	@Test
	public void editPlantsListsAllPlantsAndSellsOneForItsFullPrice() {
		EditPlants a = launch(EditPlants.class, new Intent().putExtra("addAngle", 22f));
		// 24 plants are listed; row 3, Flower Garden, opens BuyPlant with id 4 and the add angle
		// 22.
		assertEquals("24 Flower Garden", buyRow(a, R.id.plantList, 3, R.id.tvPlantName, R.id.btBuyPlant));
		Intent i = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(BuyPlant.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("id", 0));
		assertEquals(22f, i.getFloatExtra("angle", 0), 0);

		db().insertPlantPosition(37f, "Oak Tree", "5.png", 30, 0);
		EditPlants s = launch(EditPlants.class, new Intent().putExtra("removeAngle", 37f));
		// The plant sells at its full stored price of 30 stars: 500 + 30 = 530.
		assertEquals("Oak Tree 30", text(s, R.id.tvName) + " " + text(s, R.id.tvCash));
		click(s, R.id.btSell);
		assertEquals(0, db().queryPlantPositions().getCount());
		assertTrue(prefs().getBoolean("update", false));
		assertEquals("[530, 20]", balances());

		// An angle with a fraction is found and deleted as it was stored (a widened float).
		click(launch(BuyPlant.class, new Intent().putExtra("id", 5).putExtra("angle", 37.3f)), R.id.btBuy);
		EditPlants f = launch(EditPlants.class, new Intent().putExtra("removeAngle", 37.3f));
		assertEquals("Oak Tree", text(f, R.id.tvName));
		click(f, R.id.btSell);
		assertEquals(0, db().queryPlantPositions().getCount());
	}

	@Test
	public void buyPlantSpendsStarsAndCashOrSendsTheBrokePlayerToCuteCash() {
		BuyPlant a = launch(BuyPlant.class, new Intent().putExtra("id", 22).putExtra("angle", 52f));
		click(a, R.id.btBuy);
		// Plant 22 costs 300 stars and 10 cash (500 − 300, 20 − 10) and also sets the snow
		// preference.
		assertEquals("[200, 10]", balances());
		assertEquals(1, db().queryPlantPositionByAngle(52f).getCount());
		assertTrue(prefs().getBoolean("update", false));
		assertTrue(prefs().getBoolean("snow", false));

		BuyPlant b = launch(BuyPlant.class, new Intent().putExtra("id", 24).putExtra("angle", 67f));
		click(b, R.id.btBuy);
		// Plant 24 costs more than is left, so no plant is placed at 67 and the balances stay.
		assertEquals("com.obvetro.utils.CuteCash broke", next());
		assertEquals("[200, 10]", balances());
		assertEquals(0, db().queryPlantPositionByAngle(67f).getCount());
	}

	@Test
	public void manageProgressFinishesForCashOrSendsTheBrokePlayerToCuteCashOrFinishesWhenDue() {
		long now = System.currentTimeMillis();
		db().updateHouse("Toy Store", 1, 0, 51f, now);
		ManageProgress a = launch(ManageProgress.class, new Intent().putExtra("imageName", "2.png"));
		// A Toy Store started now shows 5 days; finishing it early costs 5 cash (20 − 5 = 15) and
		// marks it finished.
		assertEquals("Toy Store 5", text(a, R.id.tvTitle) + " " + text(a, R.id.tvDays));
		click(a, R.id.btBuy);
		assertEquals("1 1 51.0", house("2.png"));
		assertTrue(prefs().getBoolean("update2", false));
		assertEquals("[500, 15]", balances());

		db().updateHouse("Pet Shop", 1, 0, 102f, now);
		click(launch(ManageProgress.class, new Intent().putExtra("imageName", "6.png")), R.id.btBuy);
		// With 15 cash left the Pet Shop can't be finished, so it stays unfinished.
		assertEquals("com.obvetro.utils.CuteCash broke", next());
		assertEquals("1 0 102.0", house("6.png"));

		// The preferences are cleared, so update2 below can only come from this launch.
		prefs().edit().clear().commit();
		// Started 40 × 3600 × 1000 = 144,000,000 ms (40 hours) ago, the Cafe is due. Opening the
		// screen therefore finishes it with no click and no cost, then closes the screen.
		db().updateHouse("Cafe", 1, 0, 153f, now - 40 * 3600 * 1000L);
		ManageProgress c = launch(ManageProgress.class, new Intent().putExtra("imageName", "4.png"));
		assertEquals("1 1 153.0", house("4.png"));
		assertTrue(prefs().getBoolean("update2", false));
		assertTrue(c.isFinishing());
		assertEquals("[500, 15]", balances());
	}
}
