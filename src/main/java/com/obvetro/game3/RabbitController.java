/*
 * Creates the rabbit on request and then drives it from physics. createRabbit ties a transparent
 * parent sprite to a dynamic circle body, stacks the idle and jump animations under it, installs
 * the world's contact listener and adds a per-frame handler. That handler faces both animations
 * along the body's horizontal velocity and ends the game once the sprite falls too low. jump sets
 * the vertical speed and shows the jump animation, while ground contact shows idle and resets
 * jumpCount. createRabbit must run before jump or the face methods.
 */
package com.obvetro.game3;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

/**
 * Owns the player rabbit. It holds the physics body, the idle and jump animations stacked on one
 * parent sprite, the jump count and the ground detection.
 */
public class RabbitController {
	
	GameScene game;
	Scene scene;
	PhysicsWorld physicsWorld;
	AnimatedSprite rabbitSprite;
	AnimatedSprite idleSprite;
	AnimatedSprite jumpSprite;
	Body rabbitBody;
	boolean inAir = false;
	/**
	 * 0 on the ground, 1 after the first jump, 2 after the second; only ground contact or
	 * createRabbit lowers it.
	 */
	int jumpCount = 0;
	
	public RabbitController(GameScene game)
	{
		this.game = game;
		this.scene = game.scene;
		this.physicsWorld = game.physicsWorld;
	}
	
	/**
	 * A short spin, grow and fade effect at the rabbit's position, used by the second jump; the
	 * sprite removes itself when the fade ends.
	 */
	private void spawnPopEffect()
	{
		// The pop sprite starts 40 units below the rabbit's top-left corner.
		final Sprite sprite = new Sprite(rabbitSprite.getX(), rabbitSprite.getY()+40, game.poofRegion, game.activity.getVertexBufferObjectManager());
		IEntityModifier.IEntityModifierListener modifierListener = new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					final IEntity pItem) {
				// Detaching is posted to the update thread rather than done inside the modifier
				// callback.
				game.activity.runOnUpdateThread(new Runnable(){

					@Override
					public void run() {
						sprite.detachSelf();
					}
					
				});
				
			}
			
		};
		
		// A 2 s full turn while the scale grows from 0.6 to 1.
		RotationModifier rMod = new RotationModifier(2, 0, 360);
		sprite.registerEntityModifier(rMod);
		ScaleModifier sMod = new ScaleModifier(2, 0.6f, 1f);
		sprite.registerEntityModifier(sMod);
		
		// The fade lasts 1.5 s, shorter than the 2 s spin and scale, so the sprite is removed
		// before those end.
		AlphaModifier aMod = new AlphaModifier(1.5f, 1, 0, modifierListener);
		sprite.registerEntityModifier(aMod);
		
		// Attached to the scene, not to the rabbit, so the effect stays where the jump began while
		// the rabbit moves on.
		scene.attachChild(sprite);
	}
	
	public void createRabbit() {
		
		// Reset so a rebuilt rabbit starts with both jumps available.
		jumpCount = 0;
		// The parent is drawn with alpha 0 and moves with the body. idleSprite and jumpSprite are
		// children and are toggled to show the state.
		rabbitSprite = new AnimatedSprite(600, 0, game.rabbitWalkRegion,game.activity.getVertexBufferObjectManager());
		rabbitSprite.setAlpha(0);
		idleSprite = new AnimatedSprite(0,0,game.rabbitWalkRegion,game.activity.getVertexBufferObjectManager());
		jumpSprite = new AnimatedSprite(0,0,game.rabbitJumpRegion,game.activity.getVertexBufferObjectManager());
		
		rabbitSprite.attachChild(idleSprite);
		rabbitSprite.attachChild(jumpSprite);
		
		// Starts on the jump animation because the rabbit spawns at y 0 in the air; the first
		// ground contact swaps to idle.
		jumpSprite.setVisible(true);
		idleSprite.setVisible(false);
		
		// Frame durations in milliseconds: the jump tile changes every 250 ms and the idle tile
		// every 150 ms. Both run all the time, and visibility alone picks which one is seen.
		jumpSprite.animate(250);
		idleSprite.animate(150);
				
		// Density 50, no bounce, friction 0.8.
		final FixtureDef fDef = PhysicsFactory.createFixtureDef(50, 0, 0.80f);
		// The body is created before setScale(0.6f), so the collision circle uses the sprite's
		// unscaled size.
		rabbitBody = PhysicsFactory.createCircleBody(physicsWorld, rabbitSprite, BodyDef.BodyType.DynamicBody, fDef);
		rabbitSprite.setScale(0.6f);
		// The sprite carries its body, so code that starts from the sprite can reach the physics.
		rabbitSprite.setUserData(rabbitBody);
		// Bodies are told apart by user data tags; the contact check below compares these.
		rabbitBody.setUserData("ball");
		
		scene.attachChild(rabbitSprite);
		// Position is synced but rotation is not, so the sprite never spins with the body.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(rabbitSprite, rabbitBody, true, false));
		
		// Box2D keeps one contact listener per world, so this replaces any set earlier.
		setupContactListener();
		
		IUpdateHandler uh = new IUpdateHandler() {

			@Override
			public void reset() {}

			@Override
			public void onUpdate(float pSeconds) {
				float x = rabbitBody.getLinearVelocity().x;
				// At x exactly 0 the last facing is kept.
				if(x > 0)
				{
					//Moving right
					faceRight();
				}else if(x < 0)
				{
					faceLeft();
				}
				
				// Falling below y 1000 ends the game; the camera bounds stop at 1024.
				if(rabbitSprite.getY() > 1000)
				{
					game.endGame();
				}
				
			}

		};
		
		rabbitSprite.registerUpdateHandler(uh);
	}
	
	/**
	 * Only the visible children are flipped; the parent is transparent, so its own facing never
	 * shows.
	 */
	public void faceRight()
	{
		idleSprite.setFlippedHorizontal(false);
		jumpSprite.setFlippedHorizontal(false);
	}
	
	public void faceLeft()
	{
		idleSprite.setFlippedHorizontal(true);
		jumpSprite.setFlippedHorizontal(true);
	}
	
	/**
	 * Two jumps are allowed between ground contacts. The first sets upward speed 10, and the
	 * second plays effect 7, spawns a pop and sets 16. Negative y is up. Further calls only show
	 * the jump animation.
	 */
	public void jump()
	{
		// inAir and the animation change even when no jump is left, so a third call only switches
		// the picture.
		inAir = true;
		jumpSprite.setVisible(true);
		idleSprite.setVisible(false);
		if(jumpCount < 1)
		{
			jumpCount++;
			// Only y is replaced and the current x speed is kept, so jumping does not stop
			// sideways motion.
			rabbitBody.setLinearVelocity(rabbitBody.getLinearVelocity().x, -10);
		}else if(jumpCount < 2)
		{
			SoundManager.getInstance().playSoundEffect(7);
			spawnPopEffect();
			jumpCount++;
			rabbitBody.setLinearVelocity(rabbitBody.getLinearVelocity().x, -16);
		}
	}
	
	public void setupContactListener()
	{
		physicsWorld.setContactListener(new ContactListener(){

			@Override
			public void beginContact(Contact pContact) {
				// Either fixture can belong to the ground, so both bodies are checked.
				final Body bodyA = pContact.getFixtureA().getBody();
				final Body bodyB = pContact.getFixtureB().getBody();
				
				// The tag is compared by reference, so it must be the same String instance as the
				// literal "ground". Any contact with a ground body resets the jump count and shows
				// the idle animation.
				if(bodyA.getUserData() == "ground" || bodyB.getUserData() == "ground"){
					// This also fires on further ground contacts while already grounded, which
					// just sets the same state again.
					inAir = false;
					jumpSprite.setVisible(false);
					idleSprite.setVisible(true);
					jumpCount = 0;
				}
			}

			@Override
			public void endContact(Contact pContact) {
			}

			@Override
			public void preSolve(Contact pContact, Manifold pOldManifold) {
			}

			@Override
			public void postSolve(Contact pContact, ContactImpulse pImpulse) {
			}
			
		});
	}
}
