package com.obvetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/**
 * Shared steps for the game tests: a fresh process (the games keep their managers in statics,
 * which Quit and Back clear by ending the process), touches on the surface view in its pixels,
 * and frames run by idling the main looper.
 */
public abstract class GameActivityTest {

	protected BaseGameActivity main;

	protected <T extends BaseGameActivity> T launch(Class<T> mainClass, Class<?>... singletons) throws Exception {
		for (Class<?> c : singletons) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowProcess.clearKilledProcesses();
		T activity = Robolectric.buildActivity(mainClass).setup().get();
		main = activity;
		idle(0.5);
		return activity;
	}

	protected Scene scene() {
		return main.getEngine().getScene();
	}

	protected IEntity child(int index) {
		return scene().getChildByIndex(index);
	}

	protected static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A touch at a point of the scene, converted to the surface view's pixels through the camera. */
	protected void touch(int action, float sceneX, float sceneY) {
		Camera camera = main.getEngine().getCamera();
		View surface = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		float x = (sceneX - camera.getXMin()) / camera.getWidth() * surface.getWidth();
		float y = (sceneY - camera.getYMin()) / camera.getHeight() * surface.getHeight();
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(0.05);
	}

	protected void touch(int action, IEntity entity) {
		float[] c = entity.getSceneCenterCoordinates();
		touch(action, c[0], c[1]);
	}

	protected void tap(IEntity entity) {
		touch(MotionEvent.ACTION_DOWN, entity);
		touch(MotionEvent.ACTION_UP, entity);
	}

	protected Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	/** Quit and Back on the menu end the process and finish the activity. */
	protected boolean ended() {
		return ShadowProcess.wasKilled(Process.myPid()) && main.isFinishing();
	}

	protected android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	protected static String text(IEntity entity) {
		return ((Text) entity).getText().toString();
	}
}
