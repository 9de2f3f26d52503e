/*
 * A single GenericPool of Target objects. Each getInstance call overwrites the static texture,
 * activity and scene, and createItem uses them only for newly allocated targets. Obtaining an item
 * runs Target.reset, and recycling it runs recycleItem.
 */
package com.obvetro.game2;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.pool.GenericPool;

public class TargetPool extends GenericPool {
	private static ITiledTextureRegion textureRegion;
	private static VertexBufferObjectManager vertexBufferManager;
	private static Scene scene;
	private static BaseGameActivity activity;
	public static TargetPool instance;
	
	private TargetPool() {		
	}
	
	/**
	 * The arguments replace the static fields even when the instance already exists, so the latest
	 * caller's scene is used for new targets.
	 */
	public static TargetPool getInstance(ITiledTextureRegion textureRegion, BaseGameActivity activity, Scene scene) {
		TargetPool.textureRegion = textureRegion;
		TargetPool.vertexBufferManager = activity.getVertexBufferObjectManager();
		TargetPool.scene = scene;
		TargetPool.activity = activity;
		
		if(instance == null) {
			instance = new TargetPool();
		}
		return instance;
	}
	
	protected Target createItem() {
		// Called by the pool only when no recycled target is available.
		return new Target(textureRegion, activity, scene);
	}
	
	protected void resetItem(Target t) {
		t.reset();
	}
	
	/**
	 * Stops movement and rotation, gives back the touch area, hides the sprite and detaches it
	 * from its spawner before it returns to the pool.
	 */
	protected void recycleItem(Target t) {
		// Modifiers are cleared before the sprite is detached, so movement and rotation do not
		// carry over to the next obtain.
		t.clearModifiers();
		t.scene.unregisterTouchArea(t.sprite);
		t.sprite.setVisible(false);
		t.sprite.detachSelf();
		t.sprite.reset();
	}

	@Override
	protected Object onAllocatePoolItem() {
		return createItem();
	}
	
	@Override
	protected void onHandleObtainItem(Object obj) {
		resetItem((Target)obj);
	}
	
	@Override
	protected void onHandleRecycleItem(Object obj) {
		recycleItem((Target)obj);		
	}
}
