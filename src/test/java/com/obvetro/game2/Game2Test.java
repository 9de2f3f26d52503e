/*
 * Plays the balloon-tapping game. After a 3 s countdown balloons fly; a tap pops one for a point
 * and may drop a star, timer or bomb. A 30 s clock runs down until the score scene. The tests
 * steer bonuses and time through the default preferences: "power" picks the bonus of the next hit,
 * and "time" is added to the clock. tapClear and covered keep taps from landing on another balloon
 * or bonus lying over the target. balloonInView waits until an untouched balloon is well inside
 * the 800x480 view. Most asserts read SpriteSpawner's live targets, the scene's last child (where
 * a new bonus goes), and the "score" and "starCount" preferences.
 */
package com.obvetro.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.GameActivityTest;
import java.util.Iterator;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Game2Test extends GameActivityTest {

	@Override
	protected void start() throws Exception {
		launch(Main.class, SceneManager.class, SoundManager.class, BonusSpawner.class, CreatureAssets.class, TargetPool.class, SpriteSpawner.class);
		// Half a second of looper time after launch lets the menu scene be set.
		idle(0.5);
	}

	@Override
	protected SceneManager.SceneState current() {
		return SceneManager.getInstance().getState();
	}

	@Test
	public void playTouchedOnTheSurfaceStartsTheGameAndTimeRunsIt() throws Exception {
		start();
		Scene menu = scene();
		TiledSprite play = (TiledSprite) menu.getChildByIndex(1);

		// The Play button's centre, from the 800x480 camera to the surface view's pixels.
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// A surface of 1600x960 doubles each camera coordinate, so a centre at camera 400,240 is
		// touched at 800,480.
		float x = (play.getX() + play.getWidth() / 2) * surface.getWidth() / 800f;
		float y = (play.getY() + play.getHeight() / 2) * surface.getHeight() / 480f;
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		idle(0.1);
		// Tile 1 is the pressed look, shown while the finger is down; it goes back to 0 once the
		// round starts.
		assertEquals(1, play.getCurrentTileIndex());
		touch(surface, MotionEvent.ACTION_UP, x, y);
		idle(0.1);

		Scene game = scene();
		assertNotSame(menu, game);
		assertSame(SceneManager.SceneState.MAINGAME, current());
		assertEquals(0, play.getCurrentTileIndex());
		// "30" is the clock's starting text; no balloons exist until the countdown ends.
		assertNotNull(find(game, "30"));
		assertFalse(SpriteSpawner.iterateTargets().hasNext());

		// Ready, set and go take 3 s of engine time; then balloons fly.
		idle(2.5);
		assertFalse(SpriteSpawner.iterateTargets().hasNext());
		// 2.5 s plus 2 s puts the engine at 4.5 s, past the 3 s countdown.
		idle(2);
		assertTrue(SpriteSpawner.iterateTargets().hasNext());
	}

	@Test
	public void menuInstructionsLeaderboardsSoundQuitAndBack() throws Exception {
		start();
		Scene menu = scene();
		leaderboardsOpensTheBoard(3);
		soundTurnsOffAndOn(() -> assertFalse(SoundManager.getInstance().soundOn));
		instructionsPopupCoversPlayUntilClosed(menu);
		// The instructions helper ends inside a running round, before the back step.
		assertSame(SceneManager.SceneState.MAINGAME, current());
		backToTheMenuThenBackAndQuitEnd(menu);
	}

	@Test
	public void roundTapsBalloonsAndCatchesAStarUntilTheClockRunsOut() throws Exception {
		start();
		tap(child(1));
		Scene game = scene();
		// The clock's Text is kept so its count can be read later.
		Text time = (Text) find(game, "30");
		idle(0.5);
		assertFalse(SpriteSpawner.iterateTargets().hasNext());
		idle(3.5);

		// A balloon in view pops on a tap and scores; at score 0 the hit also drops a star.
		tapClear(balloonInView().sprite);
		assertEquals(1, prefs().getInt("score", 0));
		assertNotNull(find(game, "1"));
		// The star is found as the scene's last child, which is where a dropped bonus is attached.
		Sprite star = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().star, star.getTextureRegion());
		tapClear(star);
		idle(1.2);
		// 1.2 s lets the caught star reach the "starCount" preference.
		assertEquals(1, prefs().getInt("starCount", 0));

		// The clock follows the wall clock's seconds.
		int before = Integer.parseInt(time.getText().toString());
		// Sleeping 1.1 s on the real clock guarantees a new second has begun; 0.1 s of frames then
		// redraws the count.
		Thread.sleep(1100);
		idle(0.1);
		assertTrue(Integer.parseInt(time.getText().toString()) < before);

		// Time up: the bonuses' "time" mailbox takes the clock to zero, the banner shows, then the score screen.
		prefs().edit().putInt("time", -before).commit();
		idle(0.5);
		// Half a second in, the time-up banner still keeps the game state; two more seconds reach
		// the score scene, which must show the final 1.
		assertSame(SceneManager.SceneState.MAINGAME, current());
		idle(2);
		assertSame(SceneManager.SceneState.SCORE, current());
		assertEquals(1, prefs().getInt("finalScore", 0));
		assertNotNull(find(scene(), "1"));
	}

	@Test
	public void timerAndBombBonusesMoveTheClockAndQuickHitsMakeACombo() throws Exception {
		start();
		tap(child(1));
		Scene game = scene();
		GameScene round = SceneManager.getInstance().mainGame;
		idle(4);
		tapClear(balloonInView().sprite);
		// The first hit's star is collected, so it covers no later bonus.
		tapClear(game.getChildByIndex(game.getChildCount() - 1));

		// The hit balloon drops the bonus that "power" asks for: a timer adds 5 s, a bomb's kaboom takes 5 s.
		popFor(2);
		Sprite timer = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().timer, timer.getTextureRegion());
		// The clock also loses one per wall-clock second begun since a frame before "before".
		long second = System.currentTimeMillis() / 1000;
		idle(frame);
		int before = round.timeLeft;
		tapClear(timer);
		// With before 20, one second begun since, and timeLeft 24: 24 - 20 + 1 = 5, which meets
		// the timer's 5 s.
		assertTrue(round.timeLeft - before + System.currentTimeMillis() / 1000 - second >= 5);

		popFor(3);
		Sprite bomb = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().bomb, bomb.getTextureRegion());
		before = round.timeLeft;
		tapClear(bomb);
		Sprite kaboom = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(round.kaboomRegion, kaboom.getTextureRegion());
		idle(1.2);
		// Within 1.2 s the bomb has taken at least 5 s off the clock, and the kaboom sprite has
		// been removed.
		assertTrue(before - round.timeLeft >= 5);
		assertFalse(kaboom.hasParent());

		// Left alone, a bomb bursts after 5 s into four puffs, and each fades out and goes.
		popFor(3);
		bomb = (Sprite) game.getChildByIndex(game.getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().bomb, bomb.getTextureRegion());
		// Up to 300 steps of 0.02 s, 6 s in all, waiting for the bomb to leave the scene on its
		// own.
		for (int i = 0; i < 300 && bomb.hasParent(); i++) {
			idle(0.02);
		}
		int n = game.getChildCount();
		// The four puffs are the last four children, attached when the bomb bursts.
		IEntity[] puffs = { game.getChildByIndex(n - 1), game.getChildByIndex(n - 2), game.getChildByIndex(n - 3), game.getChildByIndex(n - 4) };
		idle(2.2);
		for (IEntity puff : puffs) {
			assertFalse(puff.hasParent());
		}

		// Hits less than a second apart build a combo; the tenth shows its banner.
		for (int i = 0; i < 40 && find(game, "10 Combo!") == null; i++) {
			tapClear(balloonInView().sprite);
		}
		assertNotNull(find(game, "10 Combo!"));
	}

	@Test
	public void tapsOnEmptySkyAfterAnUntouchedTimerAndWhereBalloonsFlewOffChangeNothing() throws Exception {
		start();
		tap(child(1));
		GameScene round = SceneManager.getInstance().mainGame;
		idle(4);
		tapClear(balloonInView().sprite);
		popFor(2);
		Sprite timer = (Sprite) scene().getChildByIndex(scene().getChildCount() - 1);
		assertSame(BonusSpawner.getInstance().timer, timer.getTextureRegion());

		// No more balloons come; the timer shrinks away and the balloons fly off and go back to the pool.
		SpriteSpawner.clearHandlers();
		// Up to 10 s, until the timer is gone and every target has returned to the pool.
		for (int i = 0; i < 100 && (timer.hasParent() || SpriteSpawner.iterateTargets().hasNext()); i++) {
			idle(0.1);
		}
		// Score and time are read once the sky is empty; neither tap below may raise them.
		int score = prefs().getInt("score", 0);
		int time = round.timeLeft;
		tapAt(400, 240);

		// A fresh balloon from the pool leaves by the top; its lower part still shows where it is tapped.
		SpriteSpawner.instance.spawnRandomTarget();
		Target gone = (Target) SpriteSpawner.iterateTargets().next();
		gone.sprite.clearEntityModifiers();
		// With its modifiers cleared and y set to -101, the balloon sits off the top; one frame
		// later no target is left.
		gone.sprite.setPosition(350, -101);
		idle(0.1);
		assertFalse(SpriteSpawner.iterateTargets().hasNext());
		// At y 20 the tap lands where the balloon's sprite still reaches into view, yet it must
		// score nothing.
		tapAt(400, 20);
		idle(0.1);
		assertEquals(score, prefs().getInt("score", 0));
		// timeLeft may drop with the wall clock but must not rise.
		assertTrue(round.timeLeft <= time);
	}

	@Test
	public void aTapWhereABalloonWasBeforeBackScoresNothingInTheNextRound() throws Exception {
		start();
		Scene menu = scene();
		tap(child(1));
		idle(4);
		// The balloon's centre is recorded before back() leaves the round.
		float[] c = balloonInView().sprite.getSceneCenterCoordinates();
		back();
		tap(menu.getChildByIndex(1));
		idle(0.5);
		// Half a second into the new round no balloon has come yet, so the old spot must score
		// nothing; "score" must read 0, not the missing-key default -1.
		tapAt(c[0], c[1]);
		assertEquals(0, prefs().getInt("score", -1));
	}

	@Test
	public void scoreScreenShowsScoresPaysStarsAndItsButtonsWork() throws Exception {
		postScore(42.0, 3);
		startAfterARound();
		scoreScreenShows(17, 4, 8, "42", () -> SceneManager.getInstance().setState(SceneManager.SceneState.SCORE));
		Scene score = scene();

		submitStartsScoreloop(3);

		tap(score.getChildByIndex(2));
		assertSame(SceneManager.SceneState.MAINGAME, current());
		SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
		tap(score.getChildByIndex(3));
		assertSame(SceneManager.SceneState.MENU, current());
	}

	private Target balloonInView() {
		for (Iterator<Target> it = SpriteSpawner.iterateTargets(); it.hasNext();) {
			Target t = it.next();
			float[] c = t.sprite.getSceneCenterCoordinates();
			// Only untouched balloons qualify, with the centre more than 60 px from each edge of
			// the 800x480 view.
			if (t.hitsLeft == t.initialHits && c[0] > 60 && c[0] < 740 && c[1] > 60 && c[1] < 420) {
				return t;
			}
		}
		// When none qualifies, 0.2 s pass and the search repeats, with no cap on retries.
		idle(0.2);
		return balloonInView();
	}

	/**
	 * Taps once no other balloon or bonus covers the entity's centre (it would take the tap). Balloons there are sent
	 * off the top, where the pool takes them; bonuses are waited out, up to 6 s, longer than one lasts.
	 */
	private void tapClear(IEntity entity) {
		tapClear(entity, () -> {});
	}

	/** As tapClear, with a step run just before the tap; no frame, so no clock tick, comes between them. */
	private void tapClear(IEntity entity, Runnable step) {
		// Up to 60 rounds of 0.1 s, 6 s in all.
		for (int i = 0; i < 60 && covered(entity); i++) {
			float[] c = entity.getSceneCenterCoordinates();
			for (Iterator<Target> it = SpriteSpawner.iterateTargets(); it.hasNext();) {
				AnimatedSprite balloon = it.next().sprite;
				// Only balloons are moved out of the way; a covering bonus is waited out instead.
				if (balloon != entity && balloon.contains(c[0], c[1])) {
					balloon.clearEntityModifiers();
					balloon.setPosition(balloon.getX(), -101);
				}
			}
			idle(0.1);
		}
		step.run();
		tap(entity);
	}

	/** Pops a balloon in view; its hit drops the bonus that "power" asks for, which each clock tick may also roll. */
	private void popFor(int power) {
		// Power 2 drops a timer and power 3 a bomb, as the tests above check.
		tapClear(balloonInView().sprite, () -> prefs().edit().putInt("power", power).commit());
	}

	private boolean covered(IEntity entity) {
		float[] c = entity.getSceneCenterCoordinates();
		Scene game = scene();
		for (int i = 0; i < game.getChildCount(); i++) {
			IEntity e = game.getChildByIndex(i);
			// Only star and timer bonuses count as covering; the null check keeps this working
			// before BonusSpawner exists.
			if (e != entity && e instanceof Sprite && ((Sprite) e).contains(c[0], c[1]) && BonusSpawner.getInstance() != null
					&& (((Sprite) e).getTextureRegion() == BonusSpawner.getInstance().star || ((Sprite) e).getTextureRegion() == BonusSpawner.getInstance().timer)) {
				return true;
			}
		}
		// Any other balloon whose bounds hold the centre covers it too.
		for (Iterator<Target> it = SpriteSpawner.iterateTargets(); it.hasNext();) {
			AnimatedSprite balloon = it.next().sprite;
			if (balloon != entity && balloon.contains(c[0], c[1])) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// downTime and eventTime are both now and metaState is 0; the event goes straight to the
		// view's dispatchTouchEvent.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
