/*
 * Plays the cup-sorting game under Robolectric with 20 ms frames, which are fine enough for swipes
 * timed to tenths of a second. Each round test waits for the spawner's first item, records the
 * uptime and stops the spawner. It then builds its own items through FallingItem, so their order
 * is fixed. at(t) idles to a time measured from that mark, and swipe drags an item down into a
 * column or up to the tray. The assertions then check score, stars, lives, heart sprites, the
 * scene's touch areas and the saved score.
 */
package com.obvetro.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.obvetro.GameActivityTest;

import java.lang.reflect.Field;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends GameActivityTest {

	/**
	 * Uptime in ms at the round's first item, which at() measures from;
	 * stopTheSpawnerAtItsFirstItem must set it before any call to at.
	 */
	private long start;

	{
		frame = 0.02;
	}

	@Override
	protected void start() throws Exception {
		launch(Main.class, SceneManager.class, SoundManager.class);
		// Every test begins half a second into the menu.
		idle(0.5);
	}

	@Override
	protected SceneManager.SceneState current() {
		return SceneManager.getInstance().getState();
	}

	@Test
	public void menuPlayInstructionsLeaderboardsSoundQuitAndBack() throws Exception {
		start();
		Scene menu = scene();
		leaderboardsOpensTheBoard(4);
		soundTurnsOffAndOn(() -> assertFalse(SoundManager.getInstance().soundOn));
		instructionsPopupCoversPlayUntilClosed(menu);
		assertSame(SceneManager.SceneState.MAINGAME, current());
		assertSame(SceneManager.getInstance().gameScreen.scene, scene());
		backToTheMenuThenBackAndQuitEnd(menu);
	}

	@Test
	public void roundCupsSwipedIntoColumnsScoreWhileBugsAndClashesCostLives() throws Exception {
		start();
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameScreen;
		idle(3);
		// Three seconds of frames have not yet spawned anything; stopTheSpawnerAtItsFirstItem
		// waits for the first item.
		assertTrue(game.items.isEmpty());
		// After ready, set, go the spawner's first item is always a star cup. Then the test picks the items:
		// the spawner stops and its FallingItem brings cups (1) and bug cups (0), 1.3 s apart on the belt.
		stopTheSpawnerAtItsFirstItem(game);
		Sprite star = game.items.get(0);
		// User data 2 marks the star cup; the test's own items use 1 for a cup, 0 for a bug cup, 3
		// for a heart cup and 4 for a cupcake.
		assertEquals(2, star.getUserData());

		at(1.3); Sprite cup = item(game, game.cupRegion, 1);
		at(1.9); swipe(star, 10);  // column 1
		at(2.6); Sprite bug1 = item(game, game.cupBugRegion, 0);
		at(3.9); Sprite bug2 = item(game, game.cupBugRegion, 0);
		at(4.6); swipe(cup, 10);  // column 2
		at(5.2); Sprite clash1 = item(game, game.cupRegion, 1);
		at(5.9);
		// So far only the swiped star cup has counted as a star.
		assertEquals(1, game.starCount);
		at(6.5); Sprite clash2 = item(game, game.cupRegion, 1);
		at(7.8); Sprite bug3 = item(game, game.cupBugRegion, 0);
		at(8.3);
		assertEquals(2, game.score);  // the star cup's spawn counted one
		assertNotNull(find(game.scene, "2"));
		at(9.1); Sprite bug4 = item(game, game.cupBugRegion, 0);

		at(10.0); swipe(bug3, 10);  // a bug cup in column 1
		at(10.2); swipe(clash1, 10);  // column 3
		at(10.7);
		// The bug cup swiped into column 1 has cost one life, and the third heart sprite is hidden
		// with it.
		assertEquals(2, game.lives);
		assertFalse(game.heartSprite3.isVisible());
		at(11.2); swipe(bug4, -10);  // a bug cup up to the tray costs nothing
		at(11.5); swipe(clash2, 10);  // column 3 again: both cups break
		at(12.5);
		// The clash costs another life and adds nothing: lives go from 2 to 1 and the score stays
		// at 2.
		assertEquals(1, game.lives);
		assertEquals(2, game.score);
		assertSame(SceneManager.SceneState.MAINGAME, current());
		at(13.5);  // the first bug cup passed the right edge, and its touch area went with it
		assertEquals(0, game.lives);
		// The scene's touch list is read by reflection to show that the passed item's first child
		// has left it.
		assertFalse(touchAreas(game.scene).contains(bug1.getChildByIndex(0)));
		at(14.8);  // so did the second: game over
		assertSame(SceneManager.SceneState.SCORE, current());
		// The save holds the two points counted before the losses and the single star.
		assertEquals(2, prefs().getInt("finalScore", -1));
		assertEquals(1, prefs().getInt("starCount", -1));
	}

	@Test
	public void aHeartCupGivesBackALifeBelowThreeAndACupcakeScores() throws Exception {
		start();
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameScreen;
		idle(3);
		stopTheSpawnerAtItsFirstItem(game);

		at(1.3); Sprite bug = item(game, game.cupBugRegion, 0);
		at(1.9); swipe(game.items.get(0), 10);  // the star cup, column 1
		at(2.6); Sprite cupcake = item(game, game.cupCakeRegion, 4);
		at(3.9); Sprite heart = item(game, game.cutHeartRegion, 3);
		at(4.6); swipe(bug, 10);  // column 2
		at(5.2); Sprite heart2 = item(game, game.cutHeartRegion, 3);
		at(5.4);
		// The bug cup in column 2 has taken a life, so a heart cup now has a life to give back.
		assertEquals(2, game.lives);
		assertFalse(game.heartSprite3.isVisible());
		at(7.3); swipe(cupcake, 10);  // column 3
		at(7.4); swipe(heart, 10);  // column 2
		at(11.2);
		// The heart cup in column 2 restored the third life, and the cupcake in column 3 raised
		// the score from 1 to 2.
		assertEquals(3, game.lives);
		assertEquals(2, game.score);
		assertEquals(1, game.starCount);
		at(11.6); swipe(heart2, 10);  // column 4, with three lives already
		assertTrue(game.heartSprite3.isVisible());  // once the heart has flown to the corner
		at(15.3);
		assertEquals(3, game.lives);
	}

	@Test
	public void aRoundAfterBackOrTryAgainTakesAStarCupWhereTheOldRoundHadCups() throws Exception {
		start();
		tap(child(1));
		GameScene game = SceneManager.getInstance().gameScreen;
		idle(3);
		stopTheSpawnerAtItsFirstItem(game);
		at(1.9); swipe(game.items.get(0), 10);  // the star cup, column 1
		at(2.6);
		back();
		tap(child(1));

		// After Back column 1 is free again.
		game.items.clear();
		// The list was cleared just above, so the item waited for here is the new round's first
		// spawn, and items.get(0) is its star cup.
		idle(3);
		stopTheSpawnerAtItsFirstItem(game);
		Sprite star = game.items.get(0);
		at(0.5); Sprite left = item(game, game.cupRegion, 1);  // still on the belt at game over
		at(1.9); swipe(star, 10);  // column 1
		at(2.5); Sprite bug = item(game, game.cupBugRegion, 0);
		at(5.6);
		assertEquals(1, game.starCount);
		assertEquals(3, game.lives);
		// With no lives left, the next bug cup swiped into a column ends the round.
		game.lives = 0;
		swipe(bug, 10);
		at(6.2);
		assertSame(SceneManager.SceneState.SCORE, current());
		tap(child(2));

		// After Try again the ended round's cup takes no swipe.
		game.items.clear();
		idle(3);
		stopTheSpawnerAtItsFirstItem(game);
		star = game.items.get(0);
		// Idles frame by frame until the new star cup reaches the old round's leftover cup on the
		// belt, so the swipe lands where the leftover also sits.
		while (star.getX() < left.getX()) {
			idle(0.02);
		}
		swipe(star, 10);
		idle(3.6);
		assertEquals(1, game.starCount);
	}

	@Test
	public void scoreScreenShowsScoresPaysStarsAndItsButtonsWork() throws Exception {
		// A score of 57 is posted before launch, so the board has an entry for the score screen to
		// show.
		postScore(57.0, 4);
		startAfterARound();
		scoreScreenShows(23, 5, 10, "57", () -> SceneManager.getInstance().setState(SceneManager.SceneState.SCORE));
		Scene score = scene();

		submitStartsScoreloop(4);

		// Child 2 leads back to a round and child 3 to the menu; the state is set to SCORE again
		// between the two taps.
		tap(score.getChildByIndex(2));
		assertSame(SceneManager.SceneState.MAINGAME, current());
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		tap(score.getChildByIndex(3));
		assertSame(SceneManager.SceneState.MENU, current());
	}

	private static List<?> touchAreas(Scene scene) throws Exception {
		// Scene keeps its touch areas in the private field mTouchAreas, which has no getter, so
		// reflection opens it.
		Field areas = Scene.class.getDeclaredField("mTouchAreas");
		areas.setAccessible(true);
		return (List<?>) areas.get(scene);
	}

	private static Sprite item(GameScene game, ITextureRegion region, int type) {
		return game.spawner.new FallingItem(region, type).sprite;
	}

	private void stopTheSpawnerAtItsFirstItem(GameScene game) {
		while (game.items.isEmpty()) {
			idle(0.02);
		}
		// The mark is taken as soon as the first item exists and before the spawner stops, so
		// every at(t) counts from that item.
		start = SystemClock.uptimeMillis();
		game.spawner.stop();
	}

	/** Idles until t seconds after the round's first item. */
	private void at(double t) {
		// Idles only the gap that remains and never a negative one: with start at 10000 ms, t =
		// 1.3 and uptime 10800, it idles (11300 - 10800) / 1000 = 0.5 s; once past the mark it
		// idles 0.
		idle(Math.max(0, start + t * 1000 - SystemClock.uptimeMillis()) / 1000);
	}

	/** Presses the entity's centre and drags dy down (up when negative). */
	private void swipe(IEntity entity, float dy) {
		float[] c = entity.getSceneCenterCoordinates();
		drag(c[0], c[1], c[0], c[1] + dy);
	}
}
