/*
 * Base for Robolectric tests of several AndEngine games. launch resets the named singletons and
 * the killed-process records, builds the activity and runs half a second of engine time. touch
 * converts scene coordinates to surface pixels, and tap and drag chain touches through the real
 * input path. idle advances the main looper, which drives the engine frames. Shared menu, popup,
 * leaderboard and score-screen steps take each game's mode and scene lookups, and an @After step
 * empties the session's posted scores so each test starts with none.
 */
package com.obvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreloopActivity;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Shared steps for the game tests: a fresh process (the games keep their managers in statics,
 * which Quit and Back clear by ending the process), touches on the surface view in its pixels,
 * frames run by idling the main looper, and the menu and score-screen steps the games have in common.
 * Menu: 1 Play, 2 Instructions, 3 Leaderboards, 4 Sound, 5 Quit. Score screen: 2 Play again, 3 Menu, 6 Submit.
 */
public abstract class GameActivityTest {

	/**
	 * Set by launch, and every helper reads the scene, camera and views from it, so launch must
	 * run first.
	 */
	protected BaseGameActivity main;
	/** Engine time run after each touch. */
	protected double frame = 0.05;

	/** Launches the game's Main as a new process would. */
	protected abstract void start() throws Exception;

	/** The scene manager's current scene (each game names its getter its own way). */
	protected abstract Enum<?> current();

	@After
	public void forgetPostedScores() throws Exception {
		// The leaderboard stand-in keeps posted scores for the whole run; other tests expect none.
		Field scores = Session.class.getDeclaredField("scores");
		// Reflection reaches the scores list directly; nothing else here empties it.
		scores.setAccessible(true);
		((List<?>) scores.get(Session.getCurrentSession())).clear();
	}

	/** Unsets the game's singletons and forgets killed processes, as in a new process. */
	protected static void freshProcess(Class<?>... singletons) throws Exception {
		// Each class must declare a static field named instance, or getDeclaredField throws
		// NoSuchFieldException.
		for (Class<?> c : singletons) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Without this, a kill recorded by an earlier Quit would make killed() true at once.
		ShadowProcess.clearKilledProcesses();
	}

	protected <T extends BaseGameActivity> T launch(Class<T> mainClass, Class<?>... singletons) throws Exception {
		freshProcess(singletons);
		T activity = Robolectric.buildActivity(mainClass).setup().get();
		main = activity;
		// Half a second lets the first scene load before any tap.
		idle(0.5);
		return activity;
	}

	protected Scene scene() {
		return main.getEngine().getScene();
	}

	protected IEntity child(int index) {
		// Indexes follow the order in which the scene attached its children, and the menu helpers
		// rely on that order.
		return scene().getChildByIndex(index);
	}

	protected static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A touch at a point of the scene, converted to the surface view's pixels through the camera; then a frame. */
	protected void touch(int action, float sceneX, float sceneY) {
		Camera camera = main.getEngine().getCamera();
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// Example: for a camera from 0 that is 800 wide and a 400-pixel surface, scene x 600 maps
		// to 600 / 800 * 400 = 300 pixels.
		float x = (sceneX - camera.getXMin()) / camera.getWidth() * surface.getWidth();
		float y = (sceneY - camera.getYMin()) / camera.getHeight() * surface.getHeight();
		long now = SystemClock.uptimeMillis();
		// The event goes to the engine's view, the first child of the content frame, so the
		// engine's own touch handling runs.
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// One frame after every event lets the scene react before the next event arrives.
		idle(frame);
	}

	protected void tapAt(float sceneX, float sceneY) {
		touch(MotionEvent.ACTION_DOWN, sceneX, sceneY);
		touch(MotionEvent.ACTION_UP, sceneX, sceneY);
	}

	/** A press at one point, a move to another and the release there. */
	protected void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	protected void tap(IEntity entity) {
		// Uses scene coordinates of the centre, so children of moved parents are hit where they
		// are drawn.
		float[] c = entity.getSceneCenterCoordinates();
		tapAt(c[0], c[1]);
	}

	/** The Back key pressed and released. */
	protected void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	protected Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	protected static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	/** Quit and Back on the menu end the process and finish the activity. */
	protected boolean ended() {
		// Both are required: a kill without finishing, or finishing without a kill, does not count
		// as ended.
		return killed() && main.isFinishing();
	}

	protected android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The coin balance. */
	protected int coins() {
		return new PointsManager(RuntimeEnvironment.getApplication()).getBalances().get(0);
	}

	/** Starts the game with an earlier round's 3 stars still saved: the start pays no coins. Returns the coins. */
	protected int startAfterARound() throws Exception {
		prefs().edit().putInt("starCount", 3).commit();
		int coins = coins();
		start();
		assertEquals(coins, coins());
		return coins;
	}

	protected static String text(IEntity entity) {
		return ((Text) entity).getText().toString();
	}

	/** The first Text showing the text, in the entity or under it, or null. */
	protected static IEntity find(IEntity entity, String text) {
		// Searches depth-first with the parent before its children, so the first match in that
		// order is returned.
		if (entity instanceof Text && ((Text) entity).getText().toString().equals(text)) {
			return entity;
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity found = find(entity.getChildByIndex(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Leaderboards opens the board of the game's mode. */
	protected void leaderboardsOpensTheBoard(int mode) {
		tap(child(3));
		Intent board = nextStarted();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		// The -1 defaults make a missing extra fail the checks.
		assertEquals(mode, board.getIntExtra("mode", -1));
		assertEquals(0, board.getIntExtra("leaderboard", -1));
	}

	/** Sound turns off and on again; the preference and the button's tile follow. whileOff checks the game's own flag. */
	protected void soundTurnsOffAndOn(Runnable whileOff) {
		TiledSprite sound = (TiledSprite) child(4);
		tap(sound);
		// Opposite defaults make a missing key fail: off must be stored as false and on as true.
		assertFalse(prefs().getBoolean("soundOn", true));
		// Tile 1 shows sound off; tile 0 shows sound on.
		assertEquals(1, sound.getCurrentTileIndex());
		whileOff.run();
		tap(sound);
		assertTrue(prefs().getBoolean("soundOn", false));
		assertEquals(0, sound.getCurrentTileIndex());
	}

	/** Submit on the score screen starts ScoreloopActivity to post the score of the game's mode. */
	protected Intent submitStartsScoreloop(int mode) {
		tap(child(6));
		Intent submit = nextStarted();
		assertEquals(ScoreloopActivity.class.getName(), submit.getComponent().getClassName());
		assertEquals(mode, submit.getIntExtra("mode", -1));
		return submit;
	}

	// Steps of the block, ball and seal games (one author's menus and score screens).

	/**
	 * The menu: Sound, Leaderboards of the mode; under the instructions popup the buttons are off, its close button
	 * turns them on again and leaves no hotspot (clicks tells the click sound's plays); Play starts the game, Back
	 * goes back to the menu; Quit ends the process, and so does Back on the menu.
	 */
	protected void menuButtons(int mode, Supplier<String> clicks, Enum<?> game, Enum<?> menuType) throws Exception {
		start();
		Scene menu = scene();
		soundTurnsOffAndOn(() -> { });
		leaderboardsOpensTheBoard(mode);

		tap(child(2));
		IEntity popup = child(6);
		// Taps on Leaderboards and Play under the popup must start nothing and leave the menu as
		// the scene.
		tap(child(3));
		tap(child(1));
		assertNull(nextStarted());
		assertSame(menu, scene());
		// The close button's position is saved before the popup goes, for the later tap on the
		// empty spot.
		float[] close = popup.getChildByIndex(0).getSceneCenterCoordinates();
		tap(popup.getChildByIndex(0));
		assertFalse(popup.hasParent());
		// A tap where the close button was plays no click.
		String before = clicks.get();
		tapAt(close[0], close[1]);
		assertEquals(before, clicks.get());
		tap(child(1));
		assertSame(game, current());

		back();
		idle(0.1);
		assertSame(menuType, current());
		assertSame(menu, scene());
		assertFalse(ended());
		tap(child(5));
		assertTrue(ended());

		// A second start checks that Back on the menu alone ends the process, since Quit ended the
		// first one.
		start();
		back();
		idle(0.1);
		assertTrue(ended());
	}

	/** Submit posts the score through ScoreloopActivity; Leaderboards (child 7) opens the board, and the screen lists it. */
	protected void submitPostsTheScoreAndTheBoardShowsIt(int mode, List<?> scoreTexts, String score) {
		// Running ScoreloopActivity with the submit intent posts the score before the board is
		// opened.
		Robolectric.buildActivity(ScoreloopActivity.class, submitStartsScoreloop(mode)).setup();
		idle(1);
		tap(child(7));
		assertEquals(LeaderboardsScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
		idle(0.5);
		// Row 0 of scoreTexts shows the user name and row 5 shows the score.
		assertEquals(Session.getCurrentSession().getUser().getName(), text((IEntity) scoreTexts.get(0)));
		assertEquals(score, text((IEntity) scoreTexts.get(5)));
	}

	// Steps of the balloon, cup and rabbit games (the other author's).

	/** The popup covers the buttons until its close button takes it away; no hotspot of it stays over Play. */
	protected void instructionsPopupCoversPlayUntilClosed(Scene menu) {
		TiledSprite play = (TiledSprite) menu.getChildByIndex(1);
		int children = menu.getChildCount();
		tap(menu.getChildByIndex(2));
		// The popup is attached after the existing children, so its index equals the old count.
		IEntity close = menu.getChildByIndex(children).getChildByIndex(0);
		tap(play);
		assertSame(menu, scene());
		// The scene position of the close button's top-left corner, saved before the button goes.
		float[] corner = close.convertLocalToSceneCoordinates(0, 0);
		tap(close);
		// The child count returning to its old value shows the popup is detached.
		assertEquals(children, menu.getChildCount());
		// x is the midpoint of the corner x and Play's right edge; y is the midpoint of the corner
		// y plus 60 and the larger of the corner y and Play's top. Example: for a corner at
		// 100,200 and Play at x 300, width 200, top 250, x is (100 + 500) / 2 = 300 and y is (260
		// + 250) / 2 = 255.
		tapAt((corner[0] + play.getX() + play.getWidth()) / 2, (corner[1] + 60 + Math.max(corner[1], play.getY())) / 2);
	}

	/** Back in the game goes back to the menu, Back on the menu ends the process; so does Quit. */
	protected void backToTheMenuThenBackAndQuitEnd(Scene menu) {
		back();
		assertSame(menu, scene());
		assertFalse(killed());
		back();
		assertTrue(ended());

		// Clears the kill from Back, so the kill checked next comes from Quit alone.
		ShadowProcess.clearKilledProcesses();
		tap(menu.getChildByIndex(5));
		assertTrue(killed());
	}

	/** A score of the mode already on the leaderboard stand-in. */
	protected static void postScore(double value, int mode) {
		Score posted = new Score(value, null);
		posted.setMode(mode);
		// Lands in the session list that the @After step empties.
		Session.getCurrentSession().submitScore(posted);
	}

	/**
	 * A round that ended with finalScore and stars: show switches to the score screen, which shows both,
	 * pays the coins and lists the user and the posted score.
	 */
	protected void scoreScreenShows(int finalScore, int stars, int pay, String posted, Runnable show) {
		// Written before show runs, so the score screen reads these values.
		prefs().edit().putInt("finalScore", finalScore).putInt("starCount", stars).commit();
		int coins = coins();
		show.run();
		idle(0.5);

		Scene score = scene();
		assertNotNull(find(score, String.valueOf(finalScore)));
		assertNotNull(find(score, String.valueOf(stars)));
		// pay is the coin amount the score screen must add.
		assertEquals(coins + pay, coins());
		assertNotNull(find(score, "Player"));
		assertNotNull(find(score, posted));
	}
}
