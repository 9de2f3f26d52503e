/*
 * Prints, rather than asserts, what one app component shows after a few seconds of main-looper
 * time. start() loads the class named by the "start" system property. A Service is treated as a
 * live wallpaper: its engine is created, sized to the display and made visible. Anything else is
 * built as an Activity through its whole lifecycle. Both paths then dump a tree, two spaces deeper
 * per level: Android views by class, resource id name and text, and AndEngine entities by class,
 * position, size, visibility, tile and text.
 */
package com.obvetro.cuteplanet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the component named by -Dstart (by default the launcher
 * activity), lets the main looper run a few seconds and prints what shows: the views, and for a game
 * or the live wallpaper the engine's scene and HUD. Not a test; the plain test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Class<?> component = Class.forName(System.getProperty("start", "com.obvetro.cpintro.CutePlanet"));
		// Only Service subclasses take this branch; they must also be a WallpaperService and a
		// BaseLiveWallpaperService, or the casts below throw ClassCastException.
		if (Service.class.isAssignableFrom(component)) {
			// A live wallpaper: its engine created, given the display as surface and made visible.
			Service service = Robolectric.buildService(component.asSubclass(Service.class)).create().get();
			WallpaperService.Engine wallpaper = ((WallpaperService) service).onCreateEngine();
			wallpaper.onCreate(null);
			// The surface holder passed is null; only the display's pixel size reaches the engine.
			wallpaper.onSurfaceChanged(null, 0, service.getResources().getDisplayMetrics().widthPixels,
					service.getResources().getDisplayMetrics().heightPixels);
			wallpaper.onVisibilityChanged(true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("== " + component.getName());
			print(((BaseLiveWallpaperService) service).getEngine());
			// Returns here, so the activity path below never receives a service class.
			return;
		}
		// setup() drives create, start, postCreate, resume and visible, so the decor view is
		// attached by the time it is printed.
		Activity activity = Robolectric.buildActivity(component.asSubclass(Activity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("== " + component.getName());
		print(activity.getWindow().getDecorView(), "");
		if (activity instanceof BaseGameActivity) {
			print(((BaseGameActivity) activity).getEngine());
		}
	}

	private static void print(Engine engine) {
		if (engine.getScene() != null) {
			print(engine.getScene(), "");
		}
		// The HUD is printed after the scene, as a second top-level tree.
		if (engine.getCamera().hasHUD()) {
			print(engine.getCamera().getHUD(), "");
		}
	}

	private static void print(IEntity entity, String indent) {
		Class<?> type = entity.getClass();
		// Anonymous subclasses have an empty simple name, so the loop climbs to the first named
		// superclass; for example, an anonymous Sprite subclass prints as "Sprite".
		while (type.getSimpleName().isEmpty()) {
			type = type.getSuperclass();
		}
		String size = entity instanceof org.andengine.entity.shape.IAreaShape
				? " " + ((org.andengine.entity.shape.IAreaShape) entity).getWidth() + "x" + ((org.andengine.entity.shape.IAreaShape) entity).getHeight() : "";
		// One line per entity, e.g. "Sprite at 10.0,20.0 64.0x32.0 hidden" for a hidden area
		// shape.
		System.out.println(indent + type.getSimpleName() + " at " + entity.getX() + "," + entity.getY() + size
				+ (entity.isVisible() ? "" : " hidden")
				+ (entity instanceof TiledSprite ? " tile " + ((TiledSprite) entity).getCurrentTileIndex() : "")
				+ (entity instanceof Text ? " \"" + ((Text) entity).getText() + "\"" : ""));
		for (int i = 0; i < entity.getChildCount(); i++) {
			print(entity.getChildByIndex(i), indent + "  ");
		}
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id report View.NO_ID, which is -1, so only positive ids are looked up.
		String id = view.getId() > 0 ? idName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
