/*
 * Adds clouds around a body on a repeating timer that start registers. Each tick below maxCount
 * calls spawnCloud. spawnCloud makes a fully transparent sprite with its own dynamic box body and
 * links the two with a PhysicsConnector. It then spins the body and pins it to the anchor body
 * with a revolute joint at the anchor's centre. CuteWall.scene must exist before start runs.
 */
package com.obvetro.cuteplanet;

import android.content.Context;

import com.obvetro.physics.AttractionWorld;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.input.touch.TouchEvent;

/**
 * On a repeating timer, adds clouds until maxCount exist. Each cloud is pinned to body by a revolute
 * joint, so it orbits that body.
 */
public class CloudSpawner {

	Context context;
	AttractionWorld physicsWorld;
	/**
	 * Template only: spawnCloud copies its texture region and buffer manager and centres spawns on
	 * its width; this class never attaches it.
	 */
	Sprite sprite;
	Body body;
	
	int spawnedCount = 0;
	int maxCount = 5;
	
	/**
	 * Seconds between timer ticks. With 60 and maxCount 5, the first cloud appears after 60 s and
	 * the last after 300 s.
	 */
	float spawnInterval = 60;

	public CloudSpawner(Context context, AttractionWorld physicsWorld, Sprite sprite, Body body) {
		this.context = context;
		this.physicsWorld = physicsWorld;
		this.sprite = sprite;
		this.body = body;
	}

	private void spawnCloud(float x, float y) {
		// The arguments are density 10, elasticity 0 and friction 0.
		FixtureDef cloudFixtureDef = PhysicsFactory.createFixtureDef(10, 0, 0);
		// Box2D never lets fixtures with the same negative group index collide, so spawned clouds
		// pass through each other.
		cloudFixtureDef.filter.groupIndex = -10;
		cloudFixtureDef.filter.categoryBits = 0x10;
		// This local sprite shadows the field, so this.sprite still means the template.
		Sprite sprite = new Sprite(x, y, this.sprite.getTextureRegion().deepCopy(), this.sprite.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown()){
					return true;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		// The fade-in lasts between 40 and 139 seconds.
		float spriteLife = new Random().nextInt(100) + 40;
		// The alpha starts at 0, so a new cloud is invisible at first and slowly appears.
		sprite.registerEntityModifier(new AlphaModifier(spriteLife, 0, 1));
		Body cloudBody = PhysicsFactory.createBoxBody(physicsWorld, sprite, BodyDef.BodyType.DynamicBody, cloudFixtureDef);
		// The two true flags copy the body's position and rotation onto the sprite every physics
		// step.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite, cloudBody, true, true));
		// The impulse ranges from -1000 to -2999, so every cloud starts spinning in the same
		// direction.
		cloudBody.applyAngularImpulse(-1000 - new Random().nextInt(2000), true);
		RevoluteJointDef jointDef = new RevoluteJointDef();
		// Anchored at the body's world centre, the cloud body can turn about that point but keeps
		// its distance from it.
		jointDef.initialize(body, cloudBody, body.getWorldCenter());
		physicsWorld.createJoint(jointDef);
		sprite.setZIndex(-20);
		CuteWall.scene.attachChild(sprite);
		// Sorting is needed for the z-index of -20 to take effect, which draws the cloud behind
		// entities with a higher z-index.
		CuteWall.scene.sortChildren();
		sprite.setUserData(cloudBody);
		// Registering the touch area is what lets the onAreaTouched override receive events.
		CuteWall.scene.registerTouchArea(sprite);
		
	}
	
	public void start() {
		// true repeats the timer. spawnInterval is read here once, so changing it after start has
		// no effect.
		TimerHandler spawnTimerHandler = new TimerHandler(spawnInterval, true,new ITimerCallback() {
			@Override	
			public void onTimePassed(TimerHandler pTimerHandler) {
				int random = new Random().nextInt(200);
				
		        // Once maxCount is reached, the timer keeps firing but spawns nothing.
		        if(spawnedCount < maxCount){
		        	// Clouds are never removed, so the count only grows. A second start adds
		        	// another timer, but both share this counter, so the cap still holds.
		        	spawnedCount++;
		            // x centres the cloud on 240. y falls between 101 and 300.
		            spawnCloud(240 - sprite.getWidth() / 2, 300 - random);
		        }	   
			}
		});
		CuteWall.scene.registerUpdateHandler(spawnTimerHandler);			
	}
}
