/*
 * Keeps a single shared pool of FallingSprite objects on AndEngine's GenericPool. getInstance
 * writes the region, activity, scene and buffer manager into static fields on every call but
 * creates the pool only once, so items allocated later use the values passed most recently.
 * Obtaining an item restarts its fall, and recycling stops its animation and takes it off the
 * scene.
 */
package com.obvetro.game3;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.pool.GenericPool;

public class FallingSpritePool extends GenericPool<FallingSprite> {

	public static FallingSpritePool instance;
	private static ITiledTextureRegion itemRegion;
	private static VertexBufferObjectManager bufferManager;
	private static Scene scene;
	private static BaseGameActivity activity;

	/*
	 * Constructor
	 */
	private FallingSpritePool() {
	}

	/*
	 * Gets an instance of the FallingSpritePool
	 */
	public static FallingSpritePool getInstance(
			ITiledTextureRegion textureRegion, BaseGameActivity activity,
			Scene scene) {
		// These statics are overwritten even when the pool already exists.
		FallingSpritePool.itemRegion = textureRegion;
		FallingSpritePool.bufferManager = activity
				.getVertexBufferObjectManager();
		FallingSpritePool.scene = scene;
		FallingSpritePool.activity = activity;

		if (instance == null) {
			instance = new FallingSpritePool();
		}

		return instance;
	}

	/*
	 * Create a new FallingSprite
	 */
	protected FallingSprite createItem() {
		// Reads the static fields, so getInstance must run before any item is allocated.
		return new FallingSprite(itemRegion, activity, scene);
	}

	/*
	 * Prepare obtained FallingSprite
	 */
	@Override
	protected void onHandleObtainItem(final FallingSprite item) {
		prepareItem(item);
	}

	/*
	 * Release freed FallingSprite
	 */
	@Override
	protected void onHandleRecycleItem(final FallingSprite item) {
		resetItem(item);
	}

	/*
	 * Create a new FallingSprite
	 */
	@Override
	protected FallingSprite onAllocatePoolItem() {
		return this.createItem();
	}

	/*
	 * Obtain FallingSprite
	 */
	protected void prepareItem(FallingSprite item) {
		// Draws and starts a new falling item
		item.startFalling();
	}

	/*
	 * Return FallingSprite
	 */
	protected void resetItem(FallingSprite item) {
		// Stops the looping sway and spin so they don't run while the item sits in the pool.
		item.clearModifiers();

		item.sprite.setVisible(false);
		// Hidden and detached so a pooled sprite is neither drawn nor updated by the scene;
		// startFalling sets scale and position again when the item is obtained.
		item.sprite.detachSelf();
		item.sprite.reset();
	}

}
