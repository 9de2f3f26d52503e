/*
 * Places plant sprites in a ring around a centre sprite and keeps them swaying. The constructor
 * reads plant rows from GameDatabase into spritesByAngle, keyed by angle. arrangeSprites then
 * attaches the sprites that sit on the fixed 15-degree slots as children of the centre sprite.
 * refresh detaches them, empties both collections and loads again, taking texture regions from the
 * textures map by file name.
 */
package com.obvetro.cuteplanet;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.obvetro.utils.GameDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.modifier.SkewXModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class OrbitRing {

	/**
	 * Keys are the Float angles passed to addSprite, and a repeated angle replaces the earlier
	 * sprite.
	 */
	HashMap spritesByAngle;
	HashMap textures;
	/**
	 * Holds only the sprites arrangeSprites actually attached, so clearSprites detaches exactly
	 * those.
	 */
	ArrayList<Sprite> orbitSprites;
	private Context context;
	VertexBufferObjectManager vertexManager;
	Sprite centerSprite;

	public OrbitRing(Context context, HashMap textures, Sprite center,
			VertexBufferObjectManager vertexManager) {
		this.centerSprite = center;
		this.context = context;
		this.vertexManager = vertexManager;
		this.textures = textures;
		spritesByAngle = new HashMap();
		orbitSprites = new ArrayList<Sprite>();
		loadSprites();
	}

	private void loadSprites() {
		try {
			// get sprite positions from database & add them to map
			GameDatabase database = GameDatabase.getInstance(context);

			Cursor plants = database.queryPlantPositions();
			if (plants.moveToFirst()) {
				while (!plants.isAfterLast()) {
					// add sprite by angle and image
					addSprite(plants.getFloat(0), plants.getString(2));
					plants.moveToNext();
				}
			}
			plants.close();

			// put the sprites in their positions
			arrangeSprites();
		} catch (Exception e) {

		}
	}

	public void refresh() {
		clearSprites();
		loadSprites();
	}

	public void addSprite(float angle, String fileName) {
		ITextureRegion region = (ITextureRegion) textures.get(fileName);
		Sprite sprite = new Sprite(0, 0, region, vertexManager);
		spritesByAngle.put(angle, sprite);
	}

	/**
	 * Each skew lasts 15 seconds between -3 and 3, and the loop alternates them. This is a shared
	 * template that is copied for each sprite.
	 */
	SkewXModifier skewForward = new SkewXModifier(15, -3, 3);
	SkewXModifier skewBack = new SkewXModifier(15, 3, -3);
	IEntityModifier loopSkew = new LoopEntityModifier(
			new SequenceEntityModifier(skewForward, skewBack));

	public void arrangeSprites() {
		// Slots run 7, 22, 37 up to 352, 24 in all. A sprite whose stored angle is not exactly one
		// of these floats stays in spritesByAngle but is never shown.
		for (float angle = 7f; angle < 360f; angle += 15f) {
			Sprite sprite = (Sprite) spritesByAngle.get(angle);
			if (sprite != null) {
				orbitSprites.add(sprite);
				// The radius adds both half heights so the sprite's centre sits one half-height
				// beyond the rim: a centre height of 200 and a sprite height of 60 give 130.
				float radius = centerSprite.getHeight() / 2 + sprite.getHeight()
						/ 2;
				// Coordinates are local to the centre sprite because the sprite becomes its child.
				// Subtracting half the size turns the centre point into a top-left position.
				float centerX = centerSprite.getRotationCenterX()
						- sprite.getWidth() / 2;
				float centerY = centerSprite.getRotationCenterY()
						- sprite.getHeight() / 2;
				double radians = Math.toRadians(angle);
				float elementX = (float) (centerX + radius * Math.cos(radians));
				float elementY = (float) (centerY + radius * Math.sin(radians));
				sprite.setPosition(elementX, elementY);

				// At angle 0 the sprite sits right of centre, and rotation 90 turns its top
				// outward. Adding the slot angle keeps every sprite pointing away from the centre.
				sprite.setRotation(90 + angle);
				// The negative z index, applied by sortChildren below, draws the ring behind the
				// centre sprite.
				sprite.setZIndex(-3);

				centerSprite.attachChild(sprite);

				// Skewing about the bottom edge keeps the base fixed while the top sways.
				sprite.setSkewCenterY(sprite.getHeight());
				// deepCopy gives each sprite its own modifier, because one modifier instance
				// tracks a single elapsed time.
				sprite.registerEntityModifier(loopSkew.deepCopy());
			}
		}
		centerSprite.sortChildren();
	}

	public void clearSprites() {

		// Detach sprites from scene & clear from lists
		try {
			for (int i = 0; i < orbitSprites.size(); i++) {
				orbitSprites.get(i).clearEntityModifiers();
				final Sprite sprite = orbitSprites.get(i);
				// The detach is queued on the update thread so the scene graph is not changed
				// mid-update. The lists are cleared at once, so the sprites can stay visible until
				// the next update.
				CuteWall.engine.runOnUpdateThread(new Runnable() {
					public void run() {
							sprite.detachSelf();
						
					}
				});
			}
			orbitSprites.clear();
			spritesByAngle.clear();
		} catch (Exception e) {
			Log.e("Detach P", e + "");
		}
	}
}
