package com.obvetro.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Game2Test {

	@Test
	public void playTouchedOnTheSurfaceStartsTheGameAndTimeRunsIt() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle(1);
		Scene menu = main.getEngine().getScene();
		TiledSprite play = (TiledSprite) menu.getChildByIndex(1);

		// The Play button's centre, from the 800x480 camera to the surface view's pixels.
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		float x = (play.getX() + play.getWidth() / 2) * surface.getWidth() / 800f;
		float y = (play.getY() + play.getHeight() / 2) * surface.getHeight() / 480f;
		touch(surface, MotionEvent.ACTION_DOWN, x, y);
		idle(0.1);
		assertEquals(1, play.getCurrentTileIndex());
		touch(surface, MotionEvent.ACTION_UP, x, y);
		idle(0.1);

		Scene game = main.getEngine().getScene();
		assertNotSame(menu, game);
		assertSame(SceneManager.SceneState.MAINGAME, SceneManager.getInstance().getState());
		assertEquals(0, play.getCurrentTileIndex());
		assertNotNull(find(game, "30"));
		assertFalse(SpriteSpawner.iterateTargets().hasNext());

		// Ready, set and go take 3 s of engine time; then balloons fly.
		idle(2.5);
		assertFalse(SpriteSpawner.iterateTargets().hasNext());
		idle(2);
		assertTrue(SpriteSpawner.iterateTargets().hasNext());
	}

	private static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static IEntity find(IEntity entity, String text) {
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
}
