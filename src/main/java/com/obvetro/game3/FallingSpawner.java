package com.obvetro.game3;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Spawns pooled sprites that fall down the screen. Each constructor overwrites the static
 * instance, so the static methods act on the most recently built spawner.
 */
public class FallingSpawner extends Entity {

	BaseGameActivity activity;	
	
	// Holds reference to the static spawners instance
	public static FallingSpawner instance;
	
	// Holds reference to the objects texture
	private static ITiledTextureRegion textureRegion;
	
	// Holds reference to the buffer manager
	private static VertexBufferObjectManager bufferManager;
	
	// Main game scene
	Scene scene;
	
	// Flag for if spawning has been stopped
	public static boolean spawningStopped = false;
	
	// Flag for if the spawner is active or not
	boolean active = false;
	
	// Active sprites
	private LinkedList activeSprites = new LinkedList();
	
	// Constructor
	public FallingSpawner(ITiledTextureRegion region, BaseGameActivity activity, Scene scene) {
				
		// Set reference to static instance
		instance = this;
		
		// Get reference to texture
		textureRegion = region;
		
		this.activity = activity;
		
		// Get buffer manager
		bufferManager = activity.getVertexBufferObjectManager();
		
		// Get scene
		this.scene = scene;
		
	}
	
	/**
	 * Returns an iterator to iterate over the active sprites
	 */
	public static Iterator iterateSprites() {
		// Needs a spawner to have been constructed. This is a live iterator: adding a sprite while
		// it is in use throws ConcurrentModificationException.
		return instance.activeSprites.iterator();
	}
		
	/*
	 * Returns the spawner to normal state. Recycles active sprites and places them in 
	 * the pool.
	 */
	public static void resetSpawner() {
		
		// This must run before stopSpawning. That method clears activeSprites, so the reverse
		// order would never return the sprites to the pool.
		instance.recycleAll();
		
		instance.stopSpawning();
		
	}
	

	
	/**
	 * Starts the spawner
	 */
	public void spawnSprites(final int x, final int duration, int size) {

	      // Sprite i is released i seconds after the call. For example, size 3 drops at 0, 1 and 2
	      // seconds, all at the same x and with the same duration.
	      for(int i = 0; i < size; i++) {
	             // The timers are registered on this entity, so clearUpdateHandlers in
	             // stopSpawning and onDetached cancels drops not yet released.
	             registerUpdateHandler(new TimerHandler(i, new ITimerCallback()
	                {
	                        public void onTimePassed(final TimerHandler pTimerHandler)
	                        {
	                        	// Get the next item
	                    		FallingStar s = (FallingStar) SpritePool.getInstance(textureRegion, FallingSpawner.this.activity, scene).obtainPoolItem();
	                    		
	                        	// Set his location
	                        	s.sprite.setPosition(x,-50);
	                        	
	                        	// Set him to visible
	                        	s.sprite.setVisible(true);
	                        	
	                        	// Attach him to scene
	                        	attachChild(s.sprite);
	                        	
	                        	// Fall straight down
	                        	MoveModifier motion = new MoveModifier(duration, s.sprite.getX(), s.sprite.getX(), s.sprite.getY(), 1024);
	                        	
	                        	// Falls from y -50 to y 1024 over duration seconds, with x held
	                        	// fixed.
	                        	s.sprite.registerEntityModifier(motion);
	                        	
	                        	// Add s to active list
	                        	activeSprites.add(s);
	                        }
	                }));
	        }
    }	
	
	/**
	 * Detaches every child, returns each tracked sprite to the pool, then empties the list.
	 */
	public void recycleAll() {
	
        // Detach children from scene
        this.detachChildren();
		
        Iterator it = activeSprites.iterator();
        
        while (it.hasNext()) {
        	
        	FallingStar s = (FallingStar) it.next();
        	
    		// Recycle the item
    		SpritePool.getInstance(textureRegion, activity, scene).recyclePoolItem(s);
        	
        }
        // Clear active list
        activeSprites.clear();
        
		
	}
	
	/**
	 * This drops the references without recycling, and leaves the sprites attached. Only modifiers
	 * and handlers on this entity are cleared, not those on the sprites.
	 */
	public void stopSpawning() {

		// Clear active list
		activeSprites.clear();
		
        // Make sure we don't spawn anymore
        spawningStopped = true;
        
        // Clear entity modifiers
        clearEntityModifiers();
     
        // Clear update handlers
        clearUpdateHandlers();
		
	}
	
	public void spawnRandom() {
	    
        // Get random number generator
        Random r = new Random();
        // For example, x is from 600 to 899 and the fall takes 15 to 19 seconds, for one sprite.
        spawnSprites(r.nextInt(300) + 600, 15 + r.nextInt(5), 1);
        
	}
	
    @Override
    public void onDetached() {
            // Returns sprites to the pool before the entity leaves the scene.
            recycleAll();
            
            clearUpdateHandlers();
            super.onDetached();
    }	
	
}
