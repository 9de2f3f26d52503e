/*
 * Tests the live wallpaper through the helpers statically imported from Wall. Every test runs
 * under the fresh() rule. db() seeds creatures, houses and plants before the wallpaper is built,
 * and each test then taps, zooms or idles through the Wall instance. Taps on houses, presents,
 * coins and menu rings start other screens, and next(key) reads one back as the screen's name plus
 * that extra, or null when none started. click() presses a button on one of those screens, and the
 * wallpaper's following frames must show what the screen wrote.
 */
package com.obvetro.cuteplanet;

import static com.obvetro.cuteplanet.Wall.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;

import com.obvetro.ui.BuyBuilding;
import com.obvetro.ui.BuyPlant;
import com.obvetro.ui.EditBuildings;
import com.obvetro.ui.ManageProgress;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The live wallpaper, driven through its wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class CuteWallTest {

	@Rule
	public final TestRule fresh = fresh();

	@Test
	public void startShowsPlanetBankBalancesCreaturesAndPlants() throws Exception {
		// Six active creatures give six balls; shrubs at 7 and 22 degrees give two orbiting
		// plants.
		for (int i = 1; i <= 6; i++) {
			db().activateCreature(i + ".png");
		}
		db().insertPlantPosition(7f, "Evergreen Shrub", "1.png", 20, 0);
		db().insertPlantPosition(22f, "Evergreen Shrub", "1.png", 20, 0);
		Wall w = new Wall();
		assertTrue(on(CuteWall.planetSprite, CuteWall.scene));
		// buildingItems holds seven entries, yet at the start only house 0's tile is attached to
		// the planet.
		assertEquals(7, w.wall.buildingItems.size());
		assertTrue(on(w.house(0).tileSprite, CuteWall.planetSprite));
		assertFalse(on(w.house(1).tileSprite, CuteWall.planetSprite));
		// A new wallpaper starts with 500 coins and 20 gems.
		assertEquals("500 20", w.wall.coinsText.getText() + " " + w.wall.gemsText.getText());
		assertEquals(6, w.wall.creatureManager.balls.size());
		assertTrue(on(w.ball(0).sprite, CuteWall.scene));
		for (int i = 0; i < 6; i++) {
			// Each ball starts in the sky, clear of the planet: one placed inside it is flung off.
			assertTrue(w.starts.get(i).dst(w.wall.planetBody.getPosition()) > (CuteWall.planetSprite.getWidth() + w.ball(i).sprite.getWidth()) / 2 / 32f);
		}
		assertEquals(2, w.wall.plantManager.orbitSprites.size());
		assertTrue(on(w.wall.plantManager.orbitSprites.get(0), CuteWall.planetSprite));
		idle(5000);
		for (Sprite plant : w.wall.plantManager.orbitSprites) {
			// Each plant sways on its own: skew -3 to 3 in 15 s, so -0.8 after 5.5 s.
			assertEquals(-0.8f, skew(plant), 0.1f);
		}
		for (int i = 0; i < 6; i++) {
			// The pull keeps balls within 3000 px of the planet's centre, even those that bounce off each
			// other onto a wide path; flung ones are mostly farther by now.
			assertTrue(w.ball(i).ballBody.getPosition().dst(w.wall.planetBody.getPosition()) < 3000 / 32f);
		}
	}

	@Test
	public void tapsFlashTheSkyZoomSpinThePlanetAndPushACreature() {
		db().activateCreature("2.png");
		Wall w = new Wall();
		int children = CuteWall.scene.getChildCount();
		// A tap near the top right of the 480-wide screen adds one child to the scene, which is
		// gone again after idle(1500).
		w.tapSurface(475, 60);
		assertEquals(children + 1, CuteWall.scene.getChildCount());
		idle(1500);
		assertEquals(children, CuteWall.scene.getChildCount());

		assertEquals(480, CuteWall.camera.getWidth(), 1);
		// zoomOut doubles the camera width from 480 to 960.
		w.zoomOut();
		assertEquals(960, CuteWall.camera.getWidth(), 1);

		w.tap(CuteWall.planetSprite);
		// A tap on the planet gives it a spin below -0.1.
		assertTrue(w.wall.planetBody.getAngularVelocity() < -0.1f);

		BallManager.BallSprite ball = w.ball(0);
		// The tap lands a tenth of the ball's width in from its left edge, at mid-height, in scene
		// coordinates. It vibrates for 30 ms and pushes the ball to a speed above 3.
		w.tap(ball.sprite.convertLocalToSceneCoordinates(ball.sprite.getWidth() * 0.1f, ball.sprite.getHeight() / 2));
		assertEquals(30, shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(ball.ballBody.getLinearVelocity().len() > 3);
	}

	@Test
	public void tapsOnHouseCoinBankAndPresentOpenTheirScreens() {
		// House 1 is built at 255 degrees; the Toy Store at 204 degrees is dated now, so it still
		// shows a present.
		db().updateHouse("House", 1, 1, 255f, 0);
		db().updateHouse("Toy Store", 1, 0, 204f, System.currentTimeMillis());
		db().activateCreature("1.png");
		// Activating the same image twice gives two balls of it.
		db().activateCreature("1.png");
		Wall w = new Wall();
		w.tap(w.house(1).tileSprite);
		assertEquals("ManageCreatures 1.png", next("imageName"));
		// Tapping house 1 opens ManageCreatures for 1.png, and the two balls are then within 2.5
		// world units of each other.
		assertTrue(w.ball(0).ballBody.getPosition().dst(w.ball(1).ballBody.getPosition()) < 2.5f);
		idle(200);
		assertEquals(1, w.wall.creatureManager.activeCount);
		IEntity coin = null;
		for (int i = 0; i < CuteWall.scene.getChildCount(); i++) {
			IEntity e = CuteWall.scene.getChildByIndex(i);
			// The coin is taken to be a scene child whose only child is a Rectangle; if several
			// match, the last one wins.
			if (e.getChildCount() == 1 && e.getChildByIndex(0) instanceof Rectangle) {
				coin = e;
			}
		}
		w.tap(coin);
		idle(1500);
		// Collecting the coin adds one to the 500 coins.
		assertEquals("501", w.wall.coinsText.getText().toString());
		long touched = w.wall.lastTouchTime;
		w.tapSurface(10, 10);
		// Any tap on the surface updates lastTouchTime.
		assertNotEquals(touched, w.wall.lastTouchTime);

		w.zoomOut();
		w.tap(w.house(0).tileSprite);
		// When zoomed out, a tap on house 0 opens CuteCash without a broke extra.
		assertEquals("CuteCash null", next("broke"));
		w.tap(w.house(2).presentSprite);
		assertEquals("ManageProgress 2.png", next("imageName"));
	}

	@Test
	public void editMenuRingsOpenEditBuildingsAndEditPlants() {
		db().updateHouse("House", 1, 1, 204f, 0);
		db().insertPlantPosition(7f, "Evergreen Shrub", "1.png", 20, 0);
		Wall w = new Wall();
		w.zoomOut();
		w.tapSurface(w.wall.editButton.getSceneCenterCoordinates()[0], w.wall.editButton.getSceneCenterCoordinates()[1]);
		idle(1000);
		w.tapSurface(w.wall.buildingButton.getSceneCenterCoordinates()[0], w.wall.buildingButton.getSceneCenterCoordinates()[1]);
		assertTrue(w.wall.buildingMenu.isShown());
		w.tap((IEntity) w.wall.buildingMenu.houseSprites.get(1));
		// Menu sprite 1 asks to add a building at 51 degrees; sprite 4, the house built at 204,
		// asks to remove it.
		assertEquals("EditBuildings 51.0", next("addAngle"));
		w.tap((IEntity) w.wall.buildingMenu.houseSprites.get(4));
		assertEquals("EditBuildings 204.0", next("removeAngle"));

		w.tapSurface(w.wall.plantButton.getSceneCenterCoordinates()[0], w.wall.plantButton.getSceneCenterCoordinates()[1]);
		// Opening the plant ring closes the building ring.
		assertFalse(w.wall.buildingMenu.isShown());
		assertTrue(w.wall.plantMenu.isShown());
		idle(1000);
		for (Object plant : w.wall.plantMenu.plantSprites) {
			// Each plant pulses on its own: 20 s to grow by a tenth.
			assertEquals(1.005f, ((Sprite) plant).getHeightScaled() / ((Sprite) plant).getHeight(), 0.005f);
		}
		w.tap((IEntity) w.wall.plantMenu.plantSprites.get(0));
		// The shrub at 7 degrees offers removal, and the next sprite offers a new plant at 22
		// degrees.
		assertEquals("EditPlants 7.0", next("removeAngle"));
		w.tap((IEntity) w.wall.plantMenu.plantSprites.get(1));
		assertEquals("EditPlants 22.0", next("addAngle"));

		w.tapSurface(w.wall.editButton.getSceneCenterCoordinates()[0], w.wall.editButton.getSceneCenterCoordinates()[1]);
		// A second tap on the edit button closes whichever ring is open.
		assertFalse(w.wall.plantMenu.isShown());
	}

	@Test
	public void aSoldBuildingsPresentTakesNoTapAfterTheUpdateAndTheMenuClose() {
		db().updateHouse("Toy Store", 1, 0, 204f, System.currentTimeMillis());
		Wall w = new Wall();
		IEntity present = w.house(2).presentSprite;
		// The Toy Store at 204 degrees is sold through EditBuildings; the edit menu is then opened
		// and closed before the old present is tapped.
		click(EditBuildings.class, new Intent().putExtra("removeAngle", 204f), R.id.btSell);
		float[] edit = w.wall.editButton.getSceneCenterCoordinates();
		w.tapSurface(edit[0], edit[1]);
		idle(1000);
		w.tapSurface(edit[0], edit[1]);
		idle(1000);
		// The present reference was taken before the sale, and a tap on it now starts no screen.
		w.tap(present);
		assertNull(next("imageName"));
	}

	@Test
	public void hourlyWorkSwapsTheSkyPaysCashAtFourAndFinishesConstructions() {
		// The wallpaper is built at local hour 3 with a construction dated six hours back.
		TimeZone.setDefault(zoneAtHour(3));
		db().updateHouse("Toy Store", 1, 0, 204f, System.currentTimeMillis() - 6 * 3600 * 1000L);
		Wall w = new Wall();
		// The first frames finish that construction: the row changes, the tile replaces the
		// present and one backup change is recorded.
		assertEquals("1 1 204.0", row("2.png"));
		assertTrue(on(w.house(2).tileSprite, CuteWall.planetSprite));
		assertFalse(on(w.house(2).presentSprite, CuteWall.planetSprite));
		assertTrue(w.wall.daytime);
		assertEquals("20", w.wall.gemsText.getText().toString());
		assertEquals(1, shadowOf(new BackupManager(RuntimeEnvironment.getApplication())).getDataChangedCount());

		// Local midnight on the equator, then the hour turns 4.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Solar midnight lies at -15 degrees of longitude per UTC hour: at 18:30 UTC that is
		// -277.5, which the +360 wrap turns into 82.5.
		double lon = -15 * (utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0);
		Location night = new Location(LocationManager.NETWORK_PROVIDER);
		night.setLongitude(lon < -180 ? lon + 360 : lon);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, night);
		// At hour 4, with the location at midnight, the hourly work sets night, pays 5 gems (20 to
		// 25) and records a second backup change.
		TimeZone.setDefault(zoneAtHour(4));
		idle(100);
		assertFalse(w.wall.daytime);
		assertEquals("25", w.wall.gemsText.getText().toString());
		assertEquals(2, shadowOf(new BackupManager(RuntimeEnvironment.getApplication())).getDataChangedCount());
	}

	@Test
	public void homeScreenSwipesSpinThePlanetAndCloudsComeEveryMinute() {
		Wall w = new Wall();
		int children = CuteWall.scene.getChildCount();
		// One minute of frames adds one cloud to the scene.
		idle(60000);
		assertEquals(children + 1, CuteWall.scene.getChildCount());
		float still = w.wall.planetBody.getAngularVelocity();
		// An x offset of 0.5 (240 px) pulls angular velocity below the still value; going back to
		// 0.25 (120 px) raises it again.
		w.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 240, 0);
		idle(20);
		float right = w.wall.planetBody.getAngularVelocity();
		assertTrue(right < still);
		w.engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 120, 0);
		idle(20);
		assertTrue(w.wall.planetBody.getAngularVelocity() > right);
	}

	/** The entity's x skew; the engine stand-in has no getter for it. */
	private static float skew(IEntity e) throws Exception {
		// Entity keeps its skew in the private field mSkewX, so reflection reads it.
		Field f = Entity.class.getDeclaredField("mSkewX");
		f.setAccessible(true);
		return f.getFloat(e);
	}

	/** Launches a screen with its extras and clicks one of its buttons. */
	private static void click(Class<? extends Activity> screen, Intent extras, int button) {
		// The screen is built with the extras and its own class set, runs through setup and has
		// one button clicked; idle(100) then gives the wallpaper frames to show the change.
		Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get()
				.findViewById(button).performClick();
		idle(100);
	}

	@Test
	public void whatTheScreensWriteShowsInTheNextFrames() {
		db().updateHouse("Toy Store", 1, 0, 204f, System.currentTimeMillis());
		Wall w = new Wall();
		assertTrue(on(w.house(2).presentSprite, CuteWall.planetSprite));
		// BuyBuilding with id 2 at 255 degrees puts house 1's tile on the planet and costs 100
		// coins, so 500 becomes 400.
		click(BuyBuilding.class, new Intent().putExtra("id", 2).putExtra("angle", 255f), R.id.btBuy);
		assertTrue(on(w.house(1).tileSprite, CuteWall.planetSprite));
		assertEquals("400", w.wall.coinsText.getText().toString());
		// The plant costs 20 coins and 2 gems: coins go from 400 to 380 and gems from 20 to 18.
		click(BuyPlant.class, new Intent().putExtra("id", 2).putExtra("angle", 22f), R.id.btBuy);
		assertTrue(on(w.wall.plantManager.orbitSprites.get(0), CuteWall.planetSprite));
		assertEquals("380 18", w.wall.coinsText.getText() + " " + w.wall.gemsText.getText());
		// ManageProgress's button finishes the 2.png construction for 5 gems, 18 to 13.
		click(ManageProgress.class, new Intent().putExtra("imageName", "2.png"), R.id.btBuy);
		assertTrue(on(w.house(2).tileSprite, CuteWall.planetSprite));
		assertFalse(on(w.house(2).presentSprite, CuteWall.planetSprite));
		assertEquals("13", w.wall.gemsText.getText().toString());
	}
}
