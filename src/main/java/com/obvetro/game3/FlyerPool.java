/*
 * Recycles Flyer objects through AndEngine's GenericPool. A new flyer is built only when the pool
 * is empty, obtaining a flyer restarts its motion, and recycling a flyer stops, hides, detaches
 * and resets its sprite. getInstance keeps one shared pool.
 */
package com.obvetro.game3;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.pool.GenericPool;

public class FlyerPool extends GenericPool {

	private static ITiledTextureRegion textureRegion;
	private static VertexBufferObjectManager vertexBufferObjectManager;
	private static Scene scene;
	private static BaseGameActivity activity;
	public static FlyerPool instance;

	private FlyerPool()
	{
		
	}
	
	public static FlyerPool getInstance(ITiledTextureRegion pTextureRegion, BaseGameActivity context, Scene pScene)
	{
		// The static fields are overwritten on every call, even when the pool already exists, so
		// flyers allocated later use the most recently passed region, activity and scene.
		textureRegion = pTextureRegion;
		vertexBufferObjectManager = context.getVertexBufferObjectManager();
		scene = pScene;
		activity = context;
		if(instance == null){
			instance = new FlyerPool();
		}
		return instance;
	}
	
	@Override
	protected Object onAllocatePoolItem() {
		return createFlyer();
	}
	
	@Override
	protected void onHandleObtainItem(Object falling) {
		activateFlyer((Flyer) falling);
	}
	
	@Override
	protected void onHandleRecycleItem(Object falling) {
		deactivateFlyer((Flyer) falling);
	}
	
	protected Flyer createFlyer() {
		return new Flyer(textureRegion, activity, scene);
	}
	
	protected void activateFlyer(Flyer pFlyer) {
		pFlyer.startMoving();
	}
	
	protected void deactivateFlyer(Flyer pFlyer) {
		// Modifiers are cleared before reset, so no looping modifier keeps moving the sprite while
		// it sits in the pool.
		pFlyer.stopMoving();
		pFlyer.sprite.setVisible(false);
		pFlyer.sprite.detachSelf();
		pFlyer.sprite.reset();
	}
}
