/*
 * Plays the ball-bouncing game through GameActivityTest's helpers. The player drags to draw
 * trampolines, the ball bounces up off them, and the score counts the height climbed in steps of
 * 32 scene pixels. A round ends once the ball falls: that switches to the score scene and stores
 * the score and stars in the default preferences. letTheBallFall ends a round on purpose by
 * drawing a short trampoline away from the ball and waiting.
 */
package com.obvetro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.obvetro.GameActivityTest;
import com.obvetro.game.SceneManager.SceneType;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BallGameTest extends GameActivityTest {

	@Override
	protected void start() throws Exception {
		launch(Main.class, SceneManager.class, SoundManager.class);
	}

	@Override
	protected SceneType current() {
		return SceneManager.getInstance().getCurrentSceneType();
	}

	/** A short trampoline in the top-left corner, over the wall: the one under the ball goes away. */
	private void letTheBallFall(BallGameScene game) {
		// 390 above the camera's centre, which puts the line near the top of the view.
		float top = game.camera.getCenterY() - 390;
		drag(10, top, 40, top);
		// At most 100 steps of 0.1 s, stopping early once gameRunning turns false.
		for (int i = 0; i < 100 && game.gameRunning; i++) {
			idle(0.1);
		}
	}

	@Test
	public void menuButtons() throws Exception {
		menuButtons(1, () -> SoundManager.getInstance().buttonSound.toString(), SceneType.MAINGAME, SceneType.MENU);
	}

	@Test
	public void trampolinesDrawnByDragBounceTheBallHigherUntilItFalls() throws Exception {
		start();
		BallGameScene game = SceneManager.getInstance().mainGameController;
		// Obstacles go to the left edge, off the ball's way up.
		game.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		tap(child(1));
		idle(0.5);
		// The background draws only the tiles in view: a layer as tall as the screen, at most two a frame.
		int[] draws = {0};
		game.parallaxBackground.addLayer(new ParallaxBackground.ParallaxLayer(1,
				new Sprite(0, 0, game.backgroundRegion, main.getVertexBufferObjectManager()) {
					@Override
					public void onDraw(GLState state, Camera camera) {
						draws[0]++;
					}
				}, true));
		idle(0.1);
		// The bounds allow for however many frames ran in that 0.1 s, but the layer must have
		// drawn at least once.
		assertTrue(draws[0] > 0 && draws[0] <= 12);
		Body ball = (Body) game.ballSprite.getUserData();
		// Just past the top of each bounce, a trampoline is drawn 120 px under the ball.
		for (int i = 0; i < 400 && Integer.parseInt(text(game.scoreText)) < 10; i++) {
			idle(0.05);
			float speed = ball.getLinearVelocity().y;
			// A small positive y speed is the ball just starting down; the line drawn is 200 px
			// wide, centred under the ball.
			if (speed > 0 && speed < 3) {
				float[] c = game.ballSprite.getSceneCenterCoordinates();
				drag(c[0] - 100, c[1] + 120, c[0] + 100, c[1] + 120);
				idle(0.5);
			}
		}
		int score = Integer.parseInt(text(game.scoreText));
		assertTrue(score >= 10);
		// highestY grows more negative as the ball climbs, so -352 gives a score of 11.
		assertEquals((int) (-game.highestY / 32), score);

		letTheBallFall(game);
		assertSame(SceneType.SCORE, current());
		assertEquals(score, prefs().getInt("finalScore", -1));
		assertEquals(game.starCount, prefs().getInt("starCount", -1));
	}

	@Test
	public void scoreScreen() throws Exception {
		int coins = startAfterARound();
		tap(child(1));
		BallGameScene game = SceneManager.getInstance().mainGameController;
		idle(0.5);
		// -7 * 32 makes the score 7 by the rule checked in the test above.
		game.highestY = -7 * 32;
		game.starCount = 3;
		letTheBallFall(game);
		assertSame(SceneType.SCORE, current());
		GameOverScene over = SceneManager.getInstance().scoreController;
		assertEquals("7", text(over.scoreText));
		assertEquals("3", text(over.starText));
		assertEquals(7, prefs().getInt("finalScore", -1));
		assertEquals(3, prefs().getInt("starCount", -1));
		// Three stars bring 6 coins.
		assertEquals(coins + 6, coins());

		submitPostsTheScoreAndTheBoardShowsIt(1, over.scoreTexts, "7");

		tap(child(2));
		assertSame(SceneType.MAINGAME, current());
		letTheBallFall(game);
		assertSame(SceneType.SCORE, current());
		tap(child(3));
		assertSame(SceneType.MENU, current());
	}
}
