/*
 * Builds a physics wheel centered horizontally at the bottom of a 480 by 800 layout and pins it
 * with a motorized revolute joint to a static anchor at (240, 800). A touch on the right half of
 * the screen applies a positive angular impulse of 20 times impulse, and a touch on the left half
 * applies a negative one. The body is added as an attractor to the AttractionWorld before the
 * range is set. The center and back sprites become children of the wheel, while the pointer and
 * the wheel are attached to the scene. createWheel must run once before any touch, because the
 * touch handler uses the body it creates.
 */
package com.obvetro.cuteplanet;

import android.content.Context;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.input.touch.TouchEvent;

import com.obvetro.physics.AttractionWorld;

public class SpinWheel {	
	
	public Sprite wheelSprite;
	public Sprite centerSprite;
	public Sprite backSprite;
	public Sprite pointerSprite;
	AttractionWorld physicsWorld;
	
	/**
	 * A Box2D motor drives the joint toward motorSpeed with up to maxTorque, so a large torque
	 * pulls any spin back toward this slow rate.
	 */
	private float motorSpeed = 0.01f;
	private float maxTorque = 50000;
	
	//A box2d body is a collection of fixtures that has mass, velocity, position and rotation
	Body body;
	/**
	 * Scaled by 20 in the touch handler. Example: 5 gives an impulse of 100 per touch event.
	 */
	float impulse;
	
	//WALL PROPERTIES
	private float friction = 0.0f;
	private float restitution = 0.3f;
	
	Context context;
	
	public SpinWheel(Context context,  AttractionWorld world, Sprite wheel, Sprite center, Sprite back, Sprite pointer, float impulse) { 
		this.context = context;
		physicsWorld = world;
		wheelSprite = wheel;
		centerSprite = center;
		backSprite = back;
		pointerSprite = pointer;
		this.impulse = impulse;
		
	}

	public Body createWheel() {
		
    	FixtureDef wallFix = PhysicsFactory.createFixtureDef(10, friction, restitution);
    	
   
    	//collision filter group and category
    	wallFix.filter.groupIndex = 2;
    	wallFix.filter.categoryBits = 2;
    	
		// x centers the sprite in the 480 width. y leaves only the top third above the bottom
		// edge. Example: a wheel 600 high gets y = 800 − 200 = 600.
		wheelSprite = new Sprite((480-wheelSprite.getWidth())/2, 800-(wheelSprite.getHeight()/3), wheelSprite.getTextureRegion(), wheelSprite.getVertexBufferObjectManager()) {
			
			@Override
			   public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) { 
				//take the X TOUCH LOCATION TO APPLY THE TORQUE LEFT OR RIGHT
			    if (pSceneTouchEvent.getX()> 240) {	
					// Every touch event that reaches the wheel, including moves, applies another
					// impulse. Returning false leaves the event unconsumed.
					body.applyAngularImpulse(impulse * 20, true);						
					} else {
					body.applyAngularImpulse(-impulse * 20, true);					
						
					 }
			    
			    return false;}
		};

		 // The circle body is sized from the sprite's bounds.
		 body = PhysicsFactory.createCircleBody(physicsWorld, wheelSprite, BodyDef.BodyType.DynamicBody, wallFix);
		 
		 //add a connector attaching any sprite that has a box2d body behavior to the world
		 physicsWorld.registerPhysicsConnector(new PhysicsConnector(wheelSprite, body, true, true)); 
			 
		 // A zero-radius static body at the bottom center that the joint pins the wheel to.
		 Body anchor = PhysicsFactory.createCircleBody(physicsWorld, 480/2, 800, 0, BodyDef.BodyType.StaticBody, wallFix);
		 
		  RevoluteJointDef jointDef = new RevoluteJointDef(); 
		  // The joint's anchor is the wheel's own center, so the wheel turns in place.
		  jointDef.initialize(anchor, body, body.getWorldCenter());
		  jointDef.enableMotor = true;	
		  jointDef.motorSpeed = motorSpeed;
		  jointDef.maxMotorTorque = maxTorque;
		  physicsWorld.createJoint(jointDef);
		
		 
    	  body.setUserData("world"); 

    	  //add the wheel to the list of attractors
    	  physicsWorld.addAttractor(body);
    	
    	  physicsWorld.removeExcluded(body);
    	  physicsWorld.setRange(0);

		 // These coordinates are local to the wheel, so they center the sprite inside it. The
		 // pointer, in contrast, uses scene coordinates, 130 pixels below the wheel's top.
		 centerSprite = new Sprite((wheelSprite.getWidth()-centerSprite.getWidth())/2, (wheelSprite.getHeight()-centerSprite.getHeight())/2, centerSprite.getTextureRegion(), centerSprite.getVertexBufferObjectManager());
		 backSprite.setPosition((wheelSprite.getWidth()-backSprite.getWidth())/2, (wheelSprite.getHeight()-backSprite.getHeight())/2);
		
	      pointerSprite.setPosition(wheelSprite.getX()+(wheelSprite.getWidth()-pointerSprite.getWidth())/2,wheelSprite.getY()+130);
		 
	      pointerSprite.setZIndex(10);
	      centerSprite.setZIndex(1);
	      // The z-indexes of the children take effect through the sortChildren call on the wheel.
	      backSprite.setZIndex(-10);
	      
		 wheelSprite.attachChild(centerSprite); 
		 wheelSprite.attachChild(backSprite); 
	
		 CuteWall.scene.attachChild(wheelSprite);
		 CuteWall.scene.attachChild(pointerSprite);
			  
		 CuteWall.scene.registerTouchArea(wheelSprite);
		 
		wheelSprite.sortChildren();
		
		// The body is also kept in the field that the touch handler uses.
		return body;
	}

	public Sprite getWheelSprite() {
		return wheelSprite;
	}
}
