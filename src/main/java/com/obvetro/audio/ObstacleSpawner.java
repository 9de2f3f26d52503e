/*
 * Spawns items on a timer, slides them across the scene and lets the player flick them up or down.
 * start registers an auto-resetting TimerHandler on the scene captured at construction. On each
 * tick it either spawns an item chosen from score and a random number and keeps the period at
 * spawnInterval, or notices that GameScene changed spawnInterval, skips spawning and waits one
 * extra second. Each FallingItem builds a sprite, an invisible enlarged touch rectangle and a
 * horizontal move. A flick hands the sprite to ItemHandler, and a sprite that slides past x 850 is
 * detached. stop restores the default interval and unregisters the timer.
 */
package com.obvetro.audio;

import java.util.Random;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class ObstacleSpawner{
	 
	 // ============================================
	 // fields
	 // ============================================
	
	 // game items
	 GameScene game;
	 BaseGameActivity activity;
	 /**
	  * Receives flicked sprites and player hits; GameScene.resetGame clears its column map.
	  */
	 ItemHandler itemHandler;
	 
	 // spawn timing
	 float spawnInterval 		= 1.8f;
	 /**
	  * The period the timer last switched to; a tick that finds spawnInterval different from this
	  * treats the difficulty as changed.
	  */
	 float lastInterval 		= 1.8f;
	 
	 // andengine components
	 Scene scene;
	 TimerHandler spawnTimer;
	 VertexBufferObjectManager vbo;
	 
	 // ============================================
	 // constructors
	 // ============================================
	 
	 public ObstacleSpawner(final GameScene game){
		 this.game = game;
		 this.activity = game.activity;
		 this.scene = game.scene;
		 this.vbo = game.activity.getVertexBufferObjectManager();
		 this.itemHandler = new ItemHandler(game);
	 }
	
	 
	 
	 // ============================================
	 // public methods
	 // ============================================
	 public void start(){
		 	// An initial period of 0 makes the first tick fire at once; auto-reset then repeats it
		 	// with whatever period the callback sets.
		 	spawnTimer = new TimerHandler(0,
		            true, // Is auto-reset
		            new ITimerCallback() // Timer Callback
		            {
		                @Override
		                public void onTimePassed(final TimerHandler pTimerHandler)
		                {
		                	Random rand = new Random();
		   	    			int randomNum = rand.nextInt(10);
		   	    			
		   	    			// interval unchanged since the last spawn
		   	    			if(spawnInterval == lastInterval){
		   	    				// On a multiple of 5 a star cup spawns and score is bumped past
		   	    				// it, so the next tick cannot spawn another star; a fresh game at
		   	    				// score 0 opens with a star.
		   	    				if(game.score%5 == 0){
			   	    				new FallingItem(game.cupStarRegion, 2);
			   	    				game.score++;
			   	    			}
			   	    			else{
			   	    				// Of the ten random values, 0, 1, 2 and 8 give a plain cup
			   	    				// (type 1); 3 and 6 a bug cup (type 0); 4 a heart (type 3); 7
			   	    				// and 9 a cupcake (type 4); 5 spawns nothing.
			   	    				if(randomNum < 3 || randomNum == 8){
			   		    				new FallingItem(game.cupRegion, 1);
			   		    			}
			   	    				else if(randomNum == 3 || randomNum == 6){
			   		    				new FallingItem(game.cupBugRegion, 0);
			   		    			}
			   		    			else if(randomNum == 4){
			   		    				new FallingItem(game.cutHeartRegion, 3);
			   		    			}
			   		    			else if(randomNum == 9 || randomNum == 7){
			   		    				new FallingItem(game.cupCakeRegion, 4);
			   		    			}
			   	    			}
		   	    				
		   	    				// keep the current spawn rate
				                pTimerHandler.setTimerSeconds(spawnInterval);
		   	    			}
		   	    			else{
		   	    				// interval changed: remember it and pause one extra second
		   	    				lastInterval = spawnInterval;
			                    // Example: once score reaches 5, GameScene sets 1.2; the next tick
			                    // finds 1.2 against 1.8, spawns nothing and waits 2.2 s, and later
			                    // ticks spawn every 1.2 s.
			                    pTimerHandler.setTimerSeconds(spawnInterval + 1f);
		   	    				
		   	    			}
		                }         
		            });
		 			
		 			scene.registerUpdateHandler(spawnTimer);

	 }
	 
	 public void stop(){
		 // Restoring both defaults means the next start resumes at the slowest rate with no
		 // pending change.
		 spawnInterval = 1.8f;
		 lastInterval 	= 1.8f;
		 scene.unregisterUpdateHandler(spawnTimer);
	 }
	 
	 // ============================================
	 // inner classes and interfaces
	 // ============================================

	 
	 public class FallingItem{
		 
		 Sprite sprite;
		 float offset = 0;
		 float startY = 0;
		 float deltaY = 0;
		 
		 /**
		  * Duration is fixed when the item is created: at 1.8 it takes 10.8 s to cross from x -200
		  * to 900, and at 0.5 it takes 3 s.
		  */
		 MoveXModifier fallModifier = new MoveXModifier(spawnInterval*6, -200, 900);
		 
			public FallingItem(final ITextureRegion item, final int type){
				// create us a new breakfast item
				sprite = new Sprite(200, 145, item, vbo);
				
				// touchable, larger area
				Rectangle touchable = new Rectangle(-20, -20, sprite.getWidth()+40, sprite.getHeight()+40, vbo){
					
					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						
						if(pSceneTouchEvent.isActionDown()){
							startY = pSceneTouchEvent.getY();
				            return true;
						}
						else if(pSceneTouchEvent.isActionMove()){
							// Positive means the finger moved up. From a down at y 300, a move to
							// 308 gives -8, which drops the item, and a move to 292 gives 8, which
							// sends it to the tray; moves within 5 px do nothing.
							deltaY = startY - pSceneTouchEvent.getY();
							if(deltaY < -5){
								SoundManager.getInstance().playEffect(4);
								sprite.unregisterEntityModifier(fallModifier);
								// The touch area is unregistered so that later moves in the same
								// gesture cannot hand the sprite over a second time.
								scene.unregisterTouchArea(this);
								itemHandler.dropSprite(sprite, pSceneTouchEvent.getX());
							}
							else if(deltaY > 5){
								SoundManager.getInstance().playEffect(4);
								sprite.unregisterEntityModifier(fallModifier);
								scene.unregisterTouchArea(this);
								itemHandler.sendToTray(sprite, pSceneTouchEvent.getX());
							}
							
							return true;
						}
						else{
							return false;
						}
					}
				};
				// Alpha 0 hides the rectangle, but it stays a registered touch area.
				touchable.setAlpha(0);
				sprite.attachChild(touchable);
				sprite.registerEntityModifier(fallModifier);
				scene.registerTouchArea(touchable);
				
				// set the type data
				sprite.setUserData(type);
				
	    	 	// add to the scene
				scene.attachChild(sprite);
	    	 	game.items.add(sprite);
	    	 	
	    	 	// remove the item once it has passed the right edge
	    	 	sprite.registerUpdateHandler(new IUpdateHandler(){
					@Override
					public void onUpdate(float pSecondsElapsed) {
						// Checked every frame; 850 is reached before the modifier's end at 900, so
						// any item that was never flicked is caught here.
						if(sprite.getX() > 850){
							
							// a bug cup that got through counts as a hit
							if(type == 0){
								SoundManager.getInstance().playEffect(8);
								// A bug cup that got through counts as a hit on the player.
								itemHandler.onPlayerHit(0, 0, 0);
							}
							// detach this and its touch area from the scene
							game.activity.runOnUpdateThread(new Runnable() {
			    			     @Override
			    			     public void run(){
			    			        // Runs on the update thread, so the sprite leaves the scene
			    			        // graph outside the pass that is iterating it.
			    			        sprite.detachSelf();
			    			        scene.unregisterTouchArea(touchable);
			    			     }
			    			});
						}
					}

					@Override
					public void reset() {
						
					}
				});
			
	 	}
	 	
		 
	 }
}
