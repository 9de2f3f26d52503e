/*
 * Manages physics-backed creature sprites and collectible coins on a shared scene. init stores the
 * physics world, texture map and buffer manager, creates a sprite for every creature the database
 * lists as active, then installs a contact listener. loadBall adds one more creature by queuing
 * its creation on the physics world. Each BallSprite welds a dynamic circle body to a small anchor
 * body and links it to a touchable sprite. A contact between two non-world bodies spawns a coin;
 * coins that are collected or expire go into pendingRemovals, which removePendingSprites drains on
 * the update thread.
 */
package com.obvetro.cuteplanet;

import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;

import com.obvetro.physics.AttractionWorld;
import com.obvetro.utils.GameDatabase;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class BallManager {

	/**
	 * Created lazily by getInstance; the Context from the first call is kept for vibration,
	 * database access and points.
	 */
	private static BallManager instance = null;
	AttractionWorld physicsWorld;
	Context context;
	HashMap textureRegions;
	GameDatabase database;
	ArrayList balls;
	ArrayList pendingRemovals;
	VertexBufferObjectManager vbo;
	ITextureRegion coinRegion;
	boolean enabled = true;
	String selectedName = "none";
	/**
	 * Material values read by the BallSprite constructor, so loadBall and loadBalls set them from
	 * database columns 4, 5 and 6 just before each construction.
	 */
	float density, friction, restitution;
	/**
	 * Number of coins counted as on screen: spawnCoin raises it and removePendingSprites lowers
	 * it.
	 */
	int activeCount = 0;
	/**
	 * scaleUp and scaleDown form one looping pulse: grow from 1 to 1.1 over 0.8 s, then shrink
	 * back over 1.8 s. The same instance goes on every coin and is unregistered by
	 * removePendingSprites.
	 */
	ScaleModifier scaleUp = new ScaleModifier(0.8f, 1f, 1.1f);
	ScaleModifier scaleDown = new ScaleModifier(1.8f, 1.1f, 1f);
	IEntityModifier pulseModifier = new LoopEntityModifier(new SequenceEntityModifier(scaleUp, scaleDown));

	public BallManager(Context context) {
		this.context = context;
	}

	/**
	 * Once instance exists, the context passed to later calls is ignored.
	 */
	public static BallManager getInstance(Context context) {
		if (instance == null) {
			instance = new BallManager(context);
		}
		return instance;
	}

	public void vibrate() {
		Vibrator v1 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v1.vibrate(30);
	}

	public void spawnCoin(float x, float y) {
		// While a coin is counted, further contacts spawn nothing until removePendingSprites
		// lowers the count.
		if(activeCount >= 1)
			return;
		activeCount++;
		final Sprite sprite = new Sprite(x, y, coinRegion.deepCopy(), vbo);
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// When the fly-away ends, the coin is queued for removal and one coin is credited
				// through a new PointsManager.
				pendingRemovals.add(sprite);
				new PointsManager(context).addCoins(1);
			}
		};
		// Moves the coin from its own position to (0, 0) over 1 second, and the listener fires at
		// the end.
		final MoveModifier moveModifier = new MoveModifier(1, sprite.getX(), 0, sprite.getY(), 0, listener);
		// Invisible hit box starting 50 px outside the coin's top-left corner and 100 px larger
		// each way, so a 40x40 coin can be tapped anywhere in a 140x140 area.
		Rectangle rect = new Rectangle(-50, -50, 100 + sprite.getWidth(), 100 + sprite.getHeight(), vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				vibrate();
				sprite.registerEntityModifier(moveModifier);
				return true;
			}
		};
		// Repeating 15-second timer: a coin that is not collected is queued for removal after 15
		// s.
		TimerHandler autoRemoveHandler = new TimerHandler(15, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				pendingRemovals.add(sprite);
			}
		});
		sprite.registerUpdateHandler(autoRemoveHandler);
		sprite.registerEntityModifier(pulseModifier);
		// Alpha 0 hides the rectangle while it still takes touches.
		rect.setAlpha(0);
		// The rectangle is the registered touch area; removePendingSprites unregisters it from here.
		sprite.setUserData(rect);
		sprite.attachChild(rect);
		// A z index of 100 plus sortChildren draws the coin above scene children with a lower z
		// index.
		sprite.setZIndex(100);
		CuteWall.scene.attachChild(sprite);
		CuteWall.scene.sortChildren();
		CuteWall.scene.registerTouchArea(rect);
	}

	/**
	 * Must run before the other methods, because it creates the lists and database handle they
	 * use. Existing balls are built before the contact listener is installed.
	 */
	public void init(AttractionWorld physicsWorld, HashMap textureRegions, VertexBufferObjectManager vbo, ITextureRegion coinRegion) {
		this.physicsWorld = physicsWorld;
		this.textureRegions = textureRegions;
		this.balls = new ArrayList();
		this.vbo = vbo;
		this.coinRegion = coinRegion;
		this.pendingRemovals = new ArrayList();
		this.database = GameDatabase.getInstance(context);
		loadBalls();
		setupContactListener();
	}

	/**
	 * The material is read and the creature marked active right away, but the sprite is built
	 * later on the physics world's queue. If the query finds no row, the density, friction and
	 * restitution from the last sprite are reused.
	 */
	public void loadBall(String name, float x, float y) {
		Cursor c = database.queryCreatureByImage(name);
		if (c.moveToFirst()) {
			density = c.getFloat(4);
			friction = c.getFloat(5);
			restitution = c.getFloat(6);
		}
		c.close();
		database.activateCreature(name);
		final ITiledTextureRegion region = (ITiledTextureRegion) textureRegions.get(name);
		// Local copies let the runnable restore the shared fields just before the constructor
		// reads them, even if other loads changed them in the meantime.
		final float d = density, f = friction, r = restitution;
		physicsWorld.postRunnable(new Runnable() {
			@Override
			public void run() {
				density = d; friction = f; restitution = r;
				BallSprite sprite = new BallSprite(x, y, region, name, physicsWorld);
				balls.add(sprite);
			}
		});
	}

	/**
	 * Matches tags case-insensitively, so "Cat" and "cat" count as the same.
	 */
	public boolean containsBall(String name) {
		boolean found = false;
		for (int i = 0; i < balls.size(); i++) {
			if (((BallSprite) balls.get(i)).getTag().equalsIgnoreCase(name)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Column 2 is the texture key into textureRegions and columns 4 to 6 hold the material. All
	 * values are read before moveToNext, so advancing early does not change this sprite.
	 */
	public void loadBalls() {
		Cursor c = database.queryActiveCreatures();
		if (c.moveToFirst()) {
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				String texture = c.getString(2);
				ITiledTextureRegion region = (ITiledTextureRegion) textureRegions.get(texture);
				density = c.getFloat(4);
				friction = c.getFloat(5);
				restitution = c.getFloat(6);
				c.moveToNext();
				Random r = new Random();
				// Places each ball at a random x and y of 0 to 399, in the sky above the planet's top at y 533.
				BallSprite sprite = new BallSprite(r.nextInt(400), r.nextInt(400), region, texture, physicsWorld);
				balls.add(sprite);
			}
		}
		c.close();
	}

	/**
	 * Every ball with a matching tag is placed at (x, y) in physics-world units with angle 0 and
	 * stopped. Only the ball body is moved; the welded anchor follows through the joint.
	 */
	public void moveBall(String name, float x, float y) {
		for (int i = 0; i < balls.size(); i++) {
			if (((BallSprite) balls.get(i)).getTag().equalsIgnoreCase(name)) {
				((BallSprite) balls.get(i)).ballBody.setTransform(x, y, 0);
				((BallSprite) balls.get(i)).ballBody.setLinearVelocity(0, 0);
			}
		}
	}

	public boolean hasBall(String name) {
		boolean found = false;
		for (int i = 0; i < balls.size(); i++) {
			if (((BallSprite) balls.get(i)).getTag().equalsIgnoreCase(name)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Counts every case-insensitive tag match, so duplicates of one creature each add 1.
	 */
	public int countBalls(String name) {
		int count = 0;
		for (int i = 0; i < balls.size(); i++) {
			if (((BallSprite) balls.get(i)).getTag().equalsIgnoreCase(name)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Replaces the world's current contact listener.
	 */
	public void setupContactListener() {
		physicsWorld.setContactListener(new ContactListener() {

			@Override
			public void beginContact(Contact contact) {
				
				Body contactA = contact.getFixtureA().getBody();
				Body contactB = contact.getFixtureB().getBody();
				
				//ignore contacts with the world
				if (contactA.getUserData() == "world" || contactB.getUserData() == "world")
					return;
				
				// The coin appears at body A's position, converted from physics units to pixels by
				// multiplying by the default pixel-to-meter ratio.
				float x = contactA.getPosition().x;
				float y = contactA.getPosition().y;	
				spawnCoin(x * PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, y * PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT);
			}

			@Override
			public void endContact(Contact contact) {
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) { }

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {}
		});
	}

	/**
	 * The scene is given the separate sprite field, not this object. This object holds the bodies,
	 * the joint and the tag that destroy tears down.
	 */
	public class BallSprite extends TiledSprite {

		Body ballBody;
		Body anchorBody;
		TiledSprite sprite;
		Joint weldJoint;
		String tag;

		/**
		 * Reads the outer density, friction and restitution fields, so callers must set them
		 * first.
		 */
		public BallSprite(float x, float y, ITiledTextureRegion region, String name, AttractionWorld physicsWorld) {
			super(x, y, region, vbo);
			FixtureDef ballFixtureDef = PhysicsFactory.createFixtureDef(density, friction, restitution);
			// Both fixture definitions share positive group index 2, so in Box2D balls and anchors
			// of different creatures always collide with each other, whatever the mask bits. The
			// weld joint keeps a ball from colliding with its own anchor.
			ballFixtureDef.filter.groupIndex = 2;
			ballFixtureDef.filter.categoryBits = 0x2;
			ballFixtureDef.filter.maskBits = 0x2;
			// The anchor's density is always 1, whatever the creature's material.
			FixtureDef anchorFixtureDef = PhysicsFactory.createFixtureDef(1, friction, restitution);
			anchorFixtureDef.filter.groupIndex = 2;
			anchorFixtureDef.filter.categoryBits = 0x2;
			anchorFixtureDef.filter.maskBits = 0x2;
			sprite = new TiledSprite(x, y, region.deepCopy(), vbo) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.isActionDown()) {
						vibrate();
						pushAway(this, pTouchAreaLocalX, pTouchAreaLocalY);
					}
					return true;
				}
			};
			ballBody = PhysicsFactory.createCircleBody(physicsWorld, sprite, BodyDef.BodyType.DynamicBody, ballFixtureDef);
			// A 2-unit circle placed at the bottom-centre, 10 px above the sprite's lower edge,
			// and welded so it moves rigidly with the ball.
			anchorBody = PhysicsFactory.createCircleBody(physicsWorld, x + sprite.getWidth() / 2, y + sprite.getHeight() - 10, 2, BodyDef.BodyType.DynamicBody, anchorFixtureDef);
			WeldJointDef jointDef = new WeldJointDef();
			jointDef.initialize(anchorBody, ballBody, ballBody.getWorldCenter());
			weldJoint = physicsWorld.createJoint(jointDef);
			// The two true flags copy both the body's position and its rotation onto the sprite at
			// each step.
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite, ballBody, true, true));
			CuteWall.scene.attachChild(sprite);
			// pushAway reads the body back from this user data, and the body's user data holds the
			// creature name that the contact listener tests.
			sprite.setUserData(ballBody);
			ballBody.setUserData(name);
			CuteWall.scene.registerTouchArea(sprite);
			this.tag = name;

			// Show the moving tile while the ball travels right or down
			sprite.registerUpdateHandler(new IUpdateHandler() {
				@Override
				public void onUpdate(float pSecondsElapsed) {
					float x = ballBody.getLinearVelocity().x;
					float y = ballBody.getLinearVelocity().y;
					if (x > 0 || y > 0) {
						sprite.setCurrentTileIndex(1);
					} else {
						sprite.setCurrentTileIndex(0);
					}
				}

				@Override
				public void reset() {

				}
			});
		}

		/**
		 * Velocity points from the touch point toward the centre and is half the offset. On a
		 * 64x64 sprite, a touch at local (10, 30) gives ((32-10)/2, (32-30)/2) = (11, 1).
		 */
		private void pushAway(Sprite sprite, float x, float y) {
			Body body = (Body) sprite.getUserData();
			Vector2 speedVector = Vector2Pool.obtain((sprite.getWidth() / 2 - x) / 2, (sprite.getHeight() / 2 - y) / 2);
			body.setLinearVelocity(speedVector);
			Vector2Pool.recycle(speedVector);
		}

		public String getTag() {
			return tag;
		}

		/**
		 * The sprite is hidden at once. Scene cleanup runs on the update thread and body cleanup
		 * on the physics queue. The joint is destroyed before its bodies, because in Box2D
		 * destroying a body also destroys the joints attached to it.
		 */
		public void destroy(final BallSprite ballSprite) {
			final Body body = ballSprite.ballBody;
			final Body anchor = ballSprite.anchorBody;
			final Joint joint = ballSprite.weldJoint;
			ballSprite.sprite.setVisible(false);
			CuteWall.engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					ballSprite.sprite.detachSelf();
					ballSprite.sprite.clearUpdateHandlers();
					CuteWall.scene.unregisterTouchArea(ballSprite.sprite);
				}
			});
			physicsWorld.postRunnable(new Runnable() {
				@Override
				public void run() {
					physicsWorld.unregisterPhysicsConnector(physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(ballSprite.sprite));
					physicsWorld.destroyJoint(joint);
					physicsWorld.destroyBody(body);
					physicsWorld.destroyBody(anchor);
				}
			});
		}
	}

	/**
	 * Returns column 1 of the creature row for this image, or "" when there is none. The cursor is
	 * closed on both paths.
	 */
	public String lookupName(String id) {
		Cursor c = database.queryCreatureByImage(id);
		try {
			if (c.moveToFirst()) {
				return c.getString(1);
			} else {
				return "";
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Runs on the update thread so that detaching does not happen during drawing. Each processed
	 * entry lowers activeCount, and clear then empties the list.
	 */
	public void removePendingSprites() {
		CuteWall.engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < pendingRemovals.size(); i++) {
					((Sprite) pendingRemovals.get(i)).detachSelf();
					((Sprite) pendingRemovals.get(i)).unregisterEntityModifier(pulseModifier);
					CuteWall.scene.unregisterTouchArea((Scene.ITouchArea) ((Sprite) pendingRemovals.get(i)).getUserData());
					pendingRemovals.remove(i);
					activeCount--;
				}
				pendingRemovals.clear();
			}
		});
	}

	/**
	 * The creature is deactivated in the database even when no ball matches. Only the first
	 * matching ball is destroyed, and the result says whether one was found.
	 */
	public boolean removeBall(String name) {
		boolean found = false;
		database.removeActiveCreature(name);
		for (int i = 0; i < balls.size(); i++) {
			if (((BallSprite) balls.get(i)).getTag().equalsIgnoreCase(name)) {
				((BallSprite) balls.get(i)).destroy(((BallSprite) balls.get(i)));
				balls.remove(i);
				found = true;
				break;
			}
		}
		return found;
	}
	
}
