/*
 * Spawns pooled Target sprites and moves them across an 800x480 area with MoveModifiers.
 * startSpawning registers two repeating timers on this entity. One sends a vertical burst plus two
 * random targets, the other a horizontal burst plus two random targets, and each reschedules
 * itself 2 to 4 seconds later. Burst sprites are staggered one second apart by one-shot timers
 * that unregister themselves. Each spawned target is added to the targets list, which clearTargets
 * hands back to TargetPool. The most recently constructed spawner is kept in a static field that
 * the static helpers use, so one must be constructed before they are called.
 */
package com.obvetro.game2;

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
import org.andengine.util.color.Color;

public class SpriteSpawner extends Entity {
	/**
	 * Static, so the last constructor call sets it for all spawners; it is passed to TargetPool on
	 * every obtain.
	 */
	private static ITiledTextureRegion textureRegion;
	private static VertexBufferObjectManager vertexBufferManager;
	/**
	 * Holds every target spawned since the last clear, including targets that have been hit but
	 * not yet recycled.
	 */
	private LinkedList targets;
	public static SpriteSpawner instance;
	
	/**
	 * Set to true by stop and never reset in this class.
	 */
	public static boolean stopped = false;
	
	BaseGameActivity activity;
	Scene scene;
	
	boolean running = false;	
	
	/**
	 * Minimum burst travel time in seconds; burst durations run from baseCount to baseCount + 2,
	 * which is 5 to 7.
	 */
	int baseCount = 5;
	float spawnInterval;
	
	public SpriteSpawner(ITiledTextureRegion textureRegion, BaseGameActivity activity, Scene scene) {		
		targets = new LinkedList();
		instance = this;
		
		SpriteSpawner.textureRegion = textureRegion;
		this.activity = activity;
		vertexBufferManager = activity.getVertexBufferObjectManager();
		this.scene = scene;
	}
	
	/**
	 * Returns an iterator over the live list, so it reflects targets that timers add or clear.
	 */
	public static Iterator iterateTargets() {
		return instance.targets.iterator();		
	}
	
	/**
	 * stop ends by calling startSpawning, so clearAll recycles the targets and then leaves fresh
	 * spawning timers running.
	 */
	public static void clearAll() {
		instance.clearTargets();
		instance.stop();
	}
	
	public static void clearHandlers() {
		// Removes every timer on this entity, including pending burst timers and both repeating
		// spawners, so spawning halts until startSpawning runs again.
		instance.clearTimers();
	}
	
	/**
	 * start is the X shared by every sprite in the burst, and end is their exit X.
	 */
	public void spawnBurst(int start, int end, int duration, int numSprites) {
		// set spawn location to top or bottom
		Random rand = new Random();
		// top or bottom
		int goTop = rand.nextInt(5);
		
		int spawnY;
		int exitY;
		// nextInt(5) gives 0 to 4, so bottom-up is chosen 2 times in 5 and top-down 3 times in 5;
		// y 500 and -100 lie just outside the 0 to 480 screen.
		if(goTop < 2) {
			// bottom
			spawnY = 500;
			exitY = -110;
		} else {
			// top
			spawnY = -100;
			exitY = 510;
		}
		
		// set random color
		final Color color = new Color((float)(Math.random() * 0.5 + 0.5), (float)(Math.random() * 0.5 + 0.5), (float)(Math.random() * 0.5 + 0.5));
		
		for(int i = 0; i < numSprites; i++) {
			final int rowSpawnY = spawnY;
			final int rowExitY = exitY;
			
			// Sprite i fires after i seconds: for numSprites 3 the sprites appear at 0, 1 and 2
			// seconds along the same path.
			registerUpdateHandler(new TimerHandler(i, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					// Obtaining from the pool runs Target.reset, which registers the touch area
					// and adds a rotation.
					final Target target = (Target)TargetPool.getInstance(textureRegion, activity, scene).obtainPoolItem();
					target.sprite.setColor(color);
					target.sprite.setPosition(start, rowSpawnY);					
					target.sprite.setVisible(true);
					
					attachChild(target.sprite);
					
					// use start and end to lay a path
					MoveModifier movModifier = new MoveModifier(duration, target.sprite.getX(), end, target.sprite.getY(), rowExitY);

					target.sprite.registerEntityModifier(movModifier);
					targets.add(target);
					// Removes the spent one-shot timer from this entity's handler list.
					unregisterUpdateHandler(pTimerHandler);
				}
			}));
		}
	}
	
	public void clearTargets() {
		// Children are detached first; recycling then also unregisters each target's touch area
		// and clears its modifiers before the list is emptied.
		detachChildren();
		for(Object target : targets) {
			TargetPool.getInstance(textureRegion, activity, scene).recyclePoolItem((Target)target);
		}
		targets.clear();
	}
	
	/**
	 * start is the Y shared by every sprite in the burst, and end is their exit Y; nextInt(4)
	 * below 2 chooses right-to-left, so each side is picked half the time.
	 */
	public void spawnWideBurst(int start, int end, int duration, int numSprites) {
		// set spawn location to left or right
		Random rand = new Random();
		// left or right
		int goRight = rand.nextInt(4);
		
		int spawnX;
		int exitX;
		if(goRight < 2) {
			// right
			spawnX = 900;
			exitX = -110;
		} else {
			// left
			spawnX = -100;
			exitX = 910;
		}
		
		// set random color
		final Color color = new Color((float)(Math.random() * 0.5 + 0.5), (float)(Math.random() * 0.5 + 0.5), (float)(Math.random() * 0.5 + 0.5));
		
		for(int i = 0; i < numSprites; i++) {
			final int rowSpawnX = spawnX;
			final int rowExitX = exitX;
			
			registerUpdateHandler(new TimerHandler(i, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					final Target target = (Target)TargetPool.getInstance(textureRegion, activity, scene).obtainPoolItem();
					target.sprite.setColor(color);
					target.sprite.setPosition(rowSpawnX, start);					
					target.sprite.setVisible(true);
					
					attachChild(target.sprite);
					
					// use start and end to lay a path
					MoveModifier movModifier = new MoveModifier(duration, target.sprite.getX(), rowExitX, target.sprite.getY(), end);
							
					target.sprite.registerEntityModifier(movModifier);
					targets.add(target);
					unregisterUpdateHandler(pTimerHandler);
				}
			}));
		}
	}
	
	public void clearTimers() {
		clearUpdateHandlers();
	}
	
	public void stop() {
		// The list is emptied without recycling; clearAll recycles first through clearTargets.
		targets.clear();
		stopped = true;
		clearEntityModifiers();
		clearUpdateHandlers();
		startSpawning();
	}
	
	public void spawnRandomTarget() {		
		// generate random spawn point, exit point and duration
		int duration;
		int spawnX = -100;
		int spawnY;
		int exitX;
		int exitY;
		
		Random rand = new Random();
		
		// far side to far side
		duration = rand.nextInt(5) + 3;		
		
		// nextInt(4) only yields 0 to 3, so the default branch never runs; it gives every
		// coordinate a value on all paths.
		switch(rand.nextInt(4)) {
			case 0:
				// right to left
				spawnY = rand.nextInt(480);
				exitY = rand.nextInt(460) + 20;
				spawnX = 900;
				exitX = -110;
				break;			
			case 1:
				// left to right
				spawnX = -100;
				exitX = 910;
				spawnY = rand.nextInt(480);
				exitY = rand.nextInt(460) + 20;
				break;
			case 2:
				// top to bottom
				spawnX = rand.nextInt(760) + 20;
				exitX = rand.nextInt(800);
				spawnY = -100;
				exitY = 510;
				break;
			case 3:
				// bottom to top
				spawnX = rand.nextInt(760) + 20;
				exitX = rand.nextInt(800);
				spawnY = 500;
				exitY = -110;
				break;
			default:
				spawnX = 0;
				spawnY = 0;
				exitX = 0;
				exitY = 0;
		}
		
		final Color color = new Color((float)(Math.random() * 0.5 + 0.5), (float)(Math.random() * 0.5 + 0.5), (float)(Math.random() * 0.5 + 0.5));
		
		final Target target = (Target)TargetPool.getInstance(textureRegion, activity, scene).obtainPoolItem();
		target.sprite.setColor(color);
		target.sprite.setPosition(spawnX, spawnY);					
		target.sprite.setVisible(true);
		
		attachChild(target.sprite);
		
		// use start and end to lay a path
		MoveModifier movModifier = new MoveModifier(duration, target.sprite.getX(), exitX, target.sprite.getY(), exitY);
				
		target.sprite.registerEntityModifier(movModifier);
		targets.add(target);		

	}	
	
	public void startSpawning() {		
		// First delay for both timers; each callback then sets its own next delay.
		spawnInterval = 1.0f;
		
		// use timer handlers to spawn small groups in random vertical and horizontal passes
		final TimerHandler vertRun = new TimerHandler(spawnInterval, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {					
				Random rand = new Random();
				// set spawn location
				int start = rand.nextInt(700) + 50;
				int end = start > 400 ? start - rand.nextInt(800 - start) : rand.nextInt(800 - start) + start;
				// between baseCount and baseCount + 2
				int duration = rand.nextInt(3) + baseCount;
				// Each burst has 1 to 3 sprites.
				int numSprites = rand.nextInt(3) + 1;
				spawnBurst(start, end, duration, numSprites);
				spawnRandomTarget();
				spawnRandomTarget();
				// The next firing is 2 to 4 seconds later.
				pTimerHandler.setTimerSeconds(rand.nextInt(3) + 2);
			}
		});
		
		final TimerHandler horRun = new TimerHandler(spawnInterval, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {					
				Random rand = new Random();
				// set spawn location
				int start = rand.nextInt(400) + 40;
				int end = start > 240 ? start - rand.nextInt(480 - start) : rand.nextInt(480 - start) + start;
				// between baseCount and baseCount + 2
				int duration = rand.nextInt(3) + baseCount;				
				int numSprites = rand.nextInt(3) + 1;
				spawnWideBurst(start, end, duration, numSprites);
				spawnRandomTarget();
				spawnRandomTarget();
				pTimerHandler.setTimerSeconds(rand.nextInt(3) + 2);
			}
		});		
		
		registerUpdateHandler(vertRun);
		registerUpdateHandler(horRun);
	}
	
	@Override
	public void onDetached() {
		// Targets are recycled and timers dropped before super so no timer spawns onto a detached
		// entity.
		clearTargets();
		clearUpdateHandlers();
		super.onDetached();
	}
}
