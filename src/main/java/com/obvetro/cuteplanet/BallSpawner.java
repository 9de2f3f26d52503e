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
 * On a repeating timer, adds balls until maxCount exist. Each ball is pinned to body by a revolute
 * joint, so it orbits that body.
 */
public class BallSpawner {

	Context context;
	AttractionWorld physicsWorld;
	Sprite sprite;
	Body body;
	
	int spawnedCount = 0;
	int maxCount = 5;
	
	/**
	 * Seconds between timer ticks. With 60 and maxCount 5, the first ball appears after 60 s and
	 * the last after 300 s.
	 */
	float spawnInterval = 60;

	public BallSpawner(Context context, AttractionWorld physicsWorld, Sprite sprite, Body body) {
		this.context = context;
		this.physicsWorld = physicsWorld;
		this.sprite = sprite;
		this.body = body;
	}

	private void spawnBall(float x, float y) {
		FixtureDef ballFixtureDef = PhysicsFactory.createFixtureDef(10, 0, 0);
		// Box2D never lets fixtures with the same negative group index collide, so spawned balls
		// pass through each other.
		ballFixtureDef.filter.groupIndex = -10;
		ballFixtureDef.filter.categoryBits = 0x10;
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
		sprite.registerEntityModifier(new AlphaModifier(spriteLife, 0, 1));
		Body pBody = PhysicsFactory.createBoxBody(physicsWorld, sprite, BodyDef.BodyType.DynamicBody, ballFixtureDef);
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite, pBody, true, true));
		// The impulse ranges from -1000 to -2999, so every ball starts spinning in the same
		// direction.
		pBody.applyAngularImpulse(-1000 - new Random().nextInt(2000), true);
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.initialize(body, pBody, body.getWorldCenter());
		physicsWorld.createJoint(jointDef);
		sprite.setZIndex(-20);
		CuteWall.scene.attachChild(sprite);
		// Sorting is needed for the z-index of -20 to take effect, which draws the ball behind
		// entities with a higher z-index.
		CuteWall.scene.sortChildren();
		sprite.setUserData(pBody);
		CuteWall.scene.registerTouchArea(sprite);
		
	}
	
	public void start() {
		float spawnInterval2 = spawnInterval;
		TimerHandler spawnTimerHandler = new TimerHandler(spawnInterval2, true,new ITimerCallback() {
			@Override	
			public void onTimePassed(TimerHandler pTimerHandler) {
				int random = new Random().nextInt(200);
				
		        // Once maxCount is reached, the timer keeps firing but spawns nothing.
		        if(spawnedCount < maxCount){
		        	spawnedCount++;
		            // x centres the ball on 240. y falls between 101 and 300.
		            spawnBall(240 - sprite.getWidth() / 2, 300 - random);
		        }	   
			}
		});
		CuteWall.scene.registerUpdateHandler(spawnTimerHandler);			
	}
}
