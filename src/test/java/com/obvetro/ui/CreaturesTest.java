/*
 * Checks the sell and creature screens with the Wall built, so its creatures and sprites exist.
 * Each test seeds the database, launches a screen with one extra and clicks a button. It then
 * reads back the screen text, toasts, the next launch, the database rows and the [stars, cash]
 * balances.
 */
package com.obvetro.ui;

import static com.obvetro.cuteplanet.Wall.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvetro.cuteplanet.BallManager;
import com.obvetro.cuteplanet.CuteWall;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;
import com.obvetro.cuteplanet.Wall;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Selling buildings and the creature screens: the screens that need the wallpaper's creatures running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class CreaturesTest {

	@Rule
	public final TestRule fresh = fresh();

	/**
	 * A Float goes in as a float extra and anything else is cast to String, so any other type
	 * throws ClassCastException.
	 */
	private static <T extends Activity> T launch(Class<T> c, String key, Object value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (value instanceof Float) {
			i.putExtra(key, (Float) value);
		} else {
			i.putExtra(key, (String) value);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String click(Activity a, int id, int text) {
		a.findViewById(id).performClick();
		idle(200);
		// A text id of 0 gives null; otherwise the view is read only after the idle has let posted
		// work run.
		return text == 0 ? null : ((android.widget.TextView) a.findViewById(text)).getText().toString();
	}

	private static String nextScreen() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Absent extras read "null" for image and "true" for buy.
		return i.getComponent().getClassName() + " " + i.getStringExtra("image") + " " + i.getBooleanExtra("buy", true);
	}

	private static String balances() {
		return new PointsManager(RuntimeEnvironment.getApplication()).getBalances().toString();
	}

	@Test
	public void editBuildingsSellIsRefusedWhileCreaturesLiveThereElseRefundsHalf() {
		// House (1.png) and Toy Store (2.png) start enabled and finished at angles 204 and 255, as
		// row() reads back.
		db().updateHouse("House", 1, 1, 204f, 0);
		db().updateHouse("Toy Store", 1, 1, 255f, 0);
		db().activateCreature("1.png");
		Wall w = new Wall();
		assertTrue(on(w.house(2).tileSprite, CuteWall.planetSprite));
		click(launch(EditBuildings.class, "removeAngle", 204f), R.id.btSell, 0);
		// A creature lives at 1.png, so the sale is refused and its row is unchanged.
		assertEquals("Can't sell this House.\nA Naughty Monkey still lives here!", ShadowToast.getTextOfLatestToast());
		assertEquals("1 1 204.0", row("1.png"));

		EditBuildings b = launch(EditBuildings.class, "removeAngle", 255f);
		// Toy Store sells for 150 stars, half the 300 that BuyBuilding asks: 500 + 150 = 650, with
		// cash unchanged. Its row goes disabled at angle -1, and house(2)'s sprite leaves the
		// planet.
		assertEquals("150", click(b, R.id.btSell, R.id.tvCash));
		assertEquals("0 1 -1.0", row("2.png"));
		assertFalse(on(w.house(2).tileSprite, CuteWall.planetSprite));
		assertEquals("[650, 20]", balances());
	}

	@Test
	public void manageCreaturesShowsResidentsPlaysTheHouseGameBuysAndSells() {
		db().activateCreature("1.png");
		db().activateCreature("2.png");
		db().activateCreature("2.png");
		new Wall();
		ManageCreatures none = launch(ManageCreatures.class, "imageName", "3.png");
		// With no residents at 3.png, the text offers a purchase and the sell button only toasts.
		assertEquals("The Flower Shop is empty... Buy a Hoppy Bunny?", click(none, R.id.btSell, R.id.tvDesc));
		assertEquals("You don't have any Hoppy Bunnys yet!", ShadowToast.getTextOfLatestToast());
		ManageCreatures one = launch(ManageCreatures.class, "imageName", "1.png");
		assertEquals("Only 1 lonely Naughty Monkey lives here. Would you like to buy one more?", click(one, R.id.btBuy, R.id.tvDesc));
		// With one resident, buy opens BuyCreature with buy true; with two, sell opens it with buy
		// false.
		assertEquals(BuyCreature.class.getName() + " 1.png true", nextScreen());
		ManageCreatures more = launch(ManageCreatures.class, "imageName", "2.png");
		assertEquals("2 Teddy Bears live here already.", click(more, R.id.btSell, R.id.tvDesc));
		assertEquals(BuyCreature.class.getName() + " 2.png false", nextScreen());

		// Entry n − 1 is the package whose Main class n.png's play button opens; that launch
		// carries neither extra.
		String[] games = { "cuteplanet.game", "game2", "game3", "audio", "app", "game" };
		for (int n = 1; n <= 6; n++) {
			click(launch(ManageCreatures.class, "imageName", n + ".png"), R.id.btPlay, 0);
			assertEquals("com.obvetro." + games[n - 1] + ".Main null true", nextScreen());
		}
	}

	@Test
	public void buyCreatureAddsOneAndSellingPaysFiveTimesItsPriceAndRemovesExactlyOne() {
		db().activateCreature("1.png");
		db().activateCreature("1.png");
		new Wall();
		BallManager balls = BallManager.getInstance(RuntimeEnvironment.getApplication());
		click(launch(BuyCreature.class, "image", "2.png"), R.id.btBuy, 0);
		// Buying 2.png costs 5 cash (20 − 5 = 15) and adds one active creature and one ball.
		assertEquals("[500, 15]", balances());
		assertEquals(1, db().countActiveCreatures("2.png"));
		assertEquals(1, balls.countBalls("2.png"));

		Intent sell = new Intent(RuntimeEnvironment.getApplication(), BuyCreature.class).putExtra("image", "1.png").putExtra("buy", false);
		BuyCreature s = Robolectric.buildActivity(BuyCreature.class, sell).setup().get();
		// Selling one of the two 1.png creatures pays 25 stars, five times the 5-cash price, and
		// leaves one row and one ball.
		assertEquals("25", click(s, R.id.btSell, R.id.tvCash));
		assertEquals("[525, 15]", balances());
		assertEquals(1, db().countActiveCreatures("1.png"));
		assertEquals(1, balls.countBalls("1.png"));
	}
}
