/*
 * startSpawning registers a one-second repeating timer that calls spawnSakuras. spawnSakuras
 * staggers one timer per sakura, and each timer takes a FallingSprite from the pool, attaches its
 * sprite to this entity, moves it straight down and records it in spawned. clearSakuras detaches
 * the sprites and hands every recorded one back to the pool. stop drops every timer and then
 * starts the spawn loop again. The static fields hold the most recent constructor's texture and
 * buffer manager, and the static helpers act on instance.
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

/**
 * Scene entity that drops pooled FallingSprite sakuras on a repeating timer and tracks them for
 * recycling. The static instance is the last one constructed.
 */
public class SakuraSpawner extends Entity {
	/**
	 * Static, so every spawner shares whatever the most recent constructor passed.
	 */
	private static ITiledTextureRegion textureRegion;
	private static VertexBufferObjectManager vertexBufferObjectManager;
	public static SakuraSpawner instance;
	public static boolean stopped = false;
	
	Scene scene;
	BaseGameActivity activity;
	float spawnInterval;
	boolean hasSpawned = false;
	
	/**
	 * A raw list of FallingSprite; it holds each sakura from its spawn until clearSakuras or stop
	 * empties it.
	 */
	private LinkedList spawned = new LinkedList();
	
	public SakuraSpawner(ITiledTextureRegion pTextureRegion, BaseGameActivity context, Scene s)
	{
		instance = this;
		textureRegion = pTextureRegion;
		activity = context;
		vertexBufferObjectManager = context.getVertexBufferObjectManager();
		scene = s;
	}
	
	/**
	 * Needs a spawner to have been constructed first, since instance is null until then.
	 */
	public static Iterator iterateSprites() {
		return instance.spawned.iterator();
	}
	
	/**
	 * Recycles every tracked sakura, then stop() restarts the spawn timer.
	 */
	public static void resetSpawner() {
		instance.clearSakuras();
		instance.stop();
	}
	
	/**
	 * x is the scene x of every sakura in this call, speed is the fall time in seconds and num is
	 * how many; num of 0 or less spawns nothing.
	 */
	public void spawnSakuras(final int x, final int speed, int num)
	{
		for(int j = 0; j < num; j++)
		{
			// Sakura j appears j seconds after the call; j = 0 fires on the next update.
			registerUpdateHandler(new TimerHandler(j, new ITimerCallback() {
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					FallingSprite fall = FallingSpritePool.getInstance(textureRegion, activity, scene).obtainPoolItem();
				
					fall.sprite.setPosition(x, -50);
					fall.sprite.setVisible(true);
					// Attached to this entity, so detachChildren in clearSakuras removes every
					// sakura at once.
					attachChild(fall.sprite);
					
					// Falls straight down from y -50 to 1024 over speed seconds. Example: speed 8
					// gives about 134 units/s.
					MoveModifier mod = new MoveModifier(speed, fall.sprite.getX(), fall.sprite.getX(), fall.sprite.getY(), 1024);
					fall.sprite.registerEntityModifier(mod);
					spawned.add(fall);
				}
			}));
		}
	}
	
	public void clearSakuras()
	{
		// Children are detached before the tracked sakuras go back to the pool.
		detachChildren();
		Iterator it = spawned.iterator();
		while(it.hasNext())
		{
			FallingSprite fall = (FallingSprite) it.next();
			FallingSpritePool.getInstance(textureRegion, activity, scene).recyclePoolItem(fall);
		}
		spawned.clear();
	}
	
	public void stop()
	{
		// Clears tracking without recycling. It also drops all timers, including pending staggered
		// spawns. Spawning then starts afresh at the end.
		spawned.clear();
		stopped = true;
		clearEntityModifiers();
		clearUpdateHandlers();	
		startSpawning();
	}
	
	public void startSpawning()
	{
		// Reset to 1 on every start; the callback writes it back as the next period, so changing
		// spawnInterval changes the following gaps.
		spawnInterval = 1;
		// Fires every second. Each tick drops one sakura at x 1200 with a fall time of 8 to 10
		// s.
		registerUpdateHandler(new TimerHandler(spawnInterval, true, new ITimerCallback() {
			
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				Random random = new Random();
				// nextInt(3) gives 0 to 2, so speed is 8, 9 or 10 seconds.
				int speed = random.nextInt(3) + 8;
				spawnSakuras(1200, speed, 1);
				pTimerHandler.setTimerSeconds(spawnInterval);
			}
		}));
	}
	
	@Override
	public void onDetached() {
		// When the spawner leaves the scene, its sprites go back to the pool and its timers stop
		// before the base handling runs.
		clearSakuras();
		clearUpdateHandlers();
		super.onDetached();
	}
}
