/*
 * Keeps one lazily created AndEngine GenericPool of FallingStar items: obtaining an item resets
 * its motion, and recycling stops its animation, hides its sprite, detaches it and resets it.
 */
package com.obvetro.game3;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.pool.GenericPool;

/**
 * One shared pool of FallingStar items.
 */
public class SpritePool extends GenericPool {
	
	public static SpritePool instance;
	
	private static ITiledTextureRegion textureRegion;
	
	private static VertexBufferObjectManager bufferManager;
	
	private static Scene scene;
	
	private static BaseGameActivity activity;
	
	private SpritePool() {
	}
	
	/**
	 * Every call overwrites the stored texture, activity and scene even when the pool already
	 * exists, and createItem reads the latest values, so new items use the most recent arguments.
	 */
	public static SpritePool getInstance(ITiledTextureRegion region, BaseGameActivity activity, Scene scene) {
		
		textureRegion = region;
		
		bufferManager = activity.getVertexBufferObjectManager();
		
		SpritePool.scene = scene;
		
		SpritePool.activity = activity;
		
		if (instance == null) {
			instance = new SpritePool();
		}
		
		return instance;
		
	}
	
	protected FallingStar createItem() {
		return new FallingStar(textureRegion, activity, scene);
	}
 
 
	protected void initItem(FallingStar item) {
		item.resetMotion();
	}
 
	protected void resetItem(FallingStar item) {
		item.stopAnimation();
		
		item.sprite.setVisible(false);
		// Detach the sprite from the scene
		item.sprite.detachSelf();
		  
		// Reset the sprite
		item.sprite.reset();
	}
 
	@Override
	protected Object onAllocatePoolItem() {
		return this.createItem();
	}
 
	@Override
	protected void onHandleObtainItem(Object item) {
		this.initItem((FallingStar)item);
	}
 
	@Override
	protected void onHandleRecycleItem(Object item) {
		this.resetItem((FallingStar)item);
	}
	
}
