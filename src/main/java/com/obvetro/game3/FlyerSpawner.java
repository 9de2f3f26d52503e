/*
 * Drops flyers from the pool at x = 1300 on a repeating 4-second timer. Each flyer is attached as
 * a child of this entity and moved straight down to y = 1024. Spawned flyers are tracked in a list
 * that iterateSprites exposes through the static instance, which is the most recently constructed
 * spawner. Spawning begins only when startSpawning is called. resetSpawner recycles every flyer,
 * then stop clears the timers and restarts spawning at once.
 */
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

public class FlyerSpawner extends Entity {
	
	private static ITiledTextureRegion textureRegion;
	private static VertexBufferObjectManager vertexBufferObjectManager;
	public static FlyerSpawner instance;
	public static boolean stopped = false;
	
	Scene scene;
	BaseGameActivity activity;
	float spawnInterval;
	boolean hasSpawned = false;
	
	private LinkedList spawned = new LinkedList();
	
	public FlyerSpawner(ITiledTextureRegion pTextureRegion, BaseGameActivity context, Scene s)
	{
		instance = this;
		textureRegion = pTextureRegion;
		activity = context;
		vertexBufferObjectManager = context.getVertexBufferObjectManager();
		scene = s;
	}
	
	public static Iterator iterateSprites() {
		return instance.spawned.iterator();
	}
	
	public static void resetSpawner() {
		instance.clearFlyers();
		instance.stop();
	}
	
	public void spawnFlyers(final int x, final int speed, int num)
	{
		for(int j = 0; j < num; j++)
		{
			// The timer for flyer j fires after j seconds, so a batch is staggered one flyer per
			// second. Each handler unregisters itself after it fires, so it runs once.
			registerUpdateHandler(new TimerHandler(j, new ITimerCallback() {
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					Flyer fall = (Flyer) FlyerPool.getInstance(textureRegion, activity, scene).obtainPoolItem();
				
					fall.sprite.setPosition(x, -100);
					fall.sprite.setVisible(true);
					attachChild(fall.sprite);
					
					// speed is a duration in seconds, so a larger value gives a slower fall. The
					// sprite moves from (x, -100) to (x, 1024).
					MoveModifier mod = new MoveModifier(speed, fall.sprite.getX(), fall.sprite.getX(), fall.sprite.getY(), 1024);
					fall.sprite.registerEntityModifier(mod);
					spawned.add(fall);
					unregisterUpdateHandler(pTimerHandler);
				}
			}));
		}
	}
	
	public void clearFlyers()
	{
		// Children are detached first; the pool's recycle step then stops, hides and resets each
		// flyer.
		detachChildren();
		Iterator it = spawned.iterator();
		while(it.hasNext())
		{
			Flyer fall = (Flyer) it.next();
			FlyerPool.getInstance(textureRegion, activity, scene).recyclePoolItem(fall);
		}
		spawned.clear();
	}
	
	public void stop()
	{
		// The list is emptied here without recycling, which is why resetSpawner calls clearFlyers
		// before stop.
		spawned.clear();
		stopped = true;
		clearEntityModifiers();
		clearUpdateHandlers();	
		startSpawning();
	}
	
	public void startSpawning()
	{
		spawnInterval = 4;
		
		// The timer repeats. Re-setting its seconds to spawnInterval on each tick means a changed
		// interval takes effect on the next period.
		registerUpdateHandler(new TimerHandler(spawnInterval, true, new ITimerCallback() {
			
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				Random random = new Random();
				// nextInt(3) + 10 gives 10, 11 or 12, so each flyer takes that many seconds to
				// fall.
				int speed = random.nextInt(3) + 10;
				spawnFlyers(1300, speed, 1);
				pTimerHandler.setTimerSeconds(spawnInterval);
			}
		}));
		
	}
	
	@Override
	public void onDetached() {
		// Flyers are recycled and timers removed before the base class handles the detach.
		clearFlyers();
		clearUpdateHandlers();
		super.onDetached();
	}
}
