/*
 * Runs the building loop of GameScene. A helicopter sprite sweeps back and forth and drops physics
 * blocks, and a star appears above the latest block to be hit. createPlayer must run before
 * dropBlock, and dropBlock before spawnStar, because each reads a sprite the earlier one sets.
 * Every frame, each block checks whether it has fallen past y 800, which costs a life. It also
 * checks whether it touches the current star, which counts only once while shotActive is set.
 * Scene and physics removals are queued with runOnUpdateThread.
 */
package com.obvetro.cuteplanet.game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.Random;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class BlockSpawner {

	/**
	 * spawnStar sets this and the first hit clears it, so one star adds to starCount at most once.
	 */
	boolean shotActive = false;
	/**
	 * Applied to the player's flip at the end of each sweep leg, then toggled.
	 */
	boolean flipped = false;

	AnimatedSprite player;
	/**
	 * The newest dropped block; spawnStar places the star above it.
	 */
	Sprite currentBlock;
	/**
	 * There is one shared star, and every block's handler checks this field. Any block still in
	 * play, not only the newest, can therefore hit it.
	 */
	Sprite star;
	GameScene game;
	VertexBufferObjectManager vertexManager;
	Scene scene;
	PhysicsWorld physicsWorld;
	SmoothCamera camera;

	public BlockSpawner(GameScene gameScene) {
		this.game = gameScene;
		this.vertexManager = game.activity.getVertexBufferObjectManager();
		this.scene = game.scene;
		this.physicsWorld = game.physicsWorld;
		this.camera = game.camera;
	}

	/**
	 * Sends two star particle bursts from one point. Particles expire after 3 seconds, and a
	 * 3-second timer then detaches both systems.
	 */
	private void emitBurst(float x, float y) {
		final PointParticleEmitter particleEmitter;

		particleEmitter = new PointParticleEmitter(x, y);

		// Emits 100 particles per second, capped at 10 alive at once.
		final SpriteParticleSystem behind = new SpriteParticleSystem(
				particleEmitter, 100, 100, 10, game.starRegion,
				vertexManager);

		// Velocity and acceleration have only horizontal ranges, so the stars spread sideways.
		behind.addParticleInitializer(new VelocityParticleInitializer(
				-200, 200, 0, 0));
		behind.addParticleInitializer(new AccelerationParticleInitializer(
				-400, 400, 0, 0));
		behind.addParticleInitializer(new RotationParticleInitializer(0.0f,
				360.0f));
		behind.addParticleModifier(new ExpireParticleModifier(3, 3));
		behind.addParticleInitializer(new ScaleParticleInitializer(0.2f,
				0.5f));
		behind.addParticleModifier(new RotationParticleModifier(0, 3, 0,
				-1000));

		// Scale grows from 0.2 to 0.5 over the first 2 seconds, and alpha fades from 1 to 0
		// between seconds 1 and 2. The particles are therefore invisible before they expire at 3.
		behind.addParticleModifier(new ScaleParticleModifier(0, 2, .2f,
				.5f));
		behind.addParticleModifier(new AlphaParticleModifier(1, 2, 1, 0));
		scene.attachChild(behind);

		final PointParticleEmitter particleEmitter2 = new PointParticleEmitter(
				x, y);

		// This second system emits half the rate, with a larger scale range and faster sideways
		// acceleration.
		final SpriteParticleSystem front = new SpriteParticleSystem(
				particleEmitter2, 50, 50, 10, game.starRegion,
				vertexManager);

		front.addParticleInitializer(new VelocityParticleInitializer(-200,
				200, 0, 0));
		front.addParticleInitializer(new AccelerationParticleInitializer(
				-500, 500, 0, 0));
		front.addParticleInitializer(new RotationParticleInitializer(0.0f,
				360.0f));
		front.addParticleModifier(new ExpireParticleModifier(3, 3));
		front.addParticleInitializer(new ScaleParticleInitializer(0.2f,
				0.7f));
		front.addParticleModifier(new RotationParticleModifier(0, 3, 80,
				370));

		front.addParticleModifier(new AlphaParticleModifier(1, 2, 1, 0));
		scene.attachChild(front);

		// The 3 seconds match the particle expiry time.
		scene.registerUpdateHandler(new TimerHandler(3f, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {

				behind.detachSelf();
				front.detachSelf();

			}
		}));

	}

	private void removeIfFallen(final Sprite sprite) {

		// 800 is the height of the camera view set in Main.
		if (sprite.getY() > 800) {

			// lives drops on every fall, but the sound and the lost point only apply while lives
			// stays at 0 or above. updateScore runs in every case.
			game.lives--;
			if (game.lives >= 0) {
				AudioManager.getInstance().playSound(7);
				game.score--;
			}
			game.updateScore();

			// The body was stored as the sprite's user data by dropBlock.
			final Body body = (Body) sprite.getUserData();
			// Detaching, connector removal and body destruction are queued to the update thread,
			// outside a running scene or physics update.
			game.activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					sprite.detachSelf();
					physicsWorld.unregisterPhysicsConnector(physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(sprite));
					physicsWorld.destroyBody(body);
				}

			});
		}
	}

	public void dropBlock() {
		AudioManager.getInstance().playSound(4);

		// Each drop earns one point, which a block that later falls takes back while lives remain.
		game.score++;
		game.builderSprite.setCurrentTileIndex(0);
		Random rand = new Random();
		ITextureRegion region = game.blockRegion1;
		// Picks one of four block textures with equal chance.
		switch (rand.nextInt(4)) {
		case 0:
			region = game.blockRegion1;
			break;

		case 1:
			region = game.blockRegion2;
			break;

		case 2:
			region = game.blockRegion3;
			break;

		case 3:
			region = game.blockRegion4;
			break;
		}
		final Sprite block = new Sprite(0, 0, region, vertexManager);
		// When flipped, which happens on rightward legs (see createPlayer), the block's right edge
		// lines up with the player's. Otherwise the left edges line up. In both cases the block
		// starts 30 below the player's top.
		if (player.isFlippedHorizontal()) {
			block.setPosition(
					player.getX() + player.getWidth() - block.getWidth(),
					player.getY() + 30);
		} else
			block.setPosition(player.getX(), player.getY() + 30);

		block.setScale(0.99f);
		// Density 100, elasticity 0 and friction 1 make heavy blocks that do not bounce and grip
		// each other.
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(
				100, 0f, 1f);

		currentBlock = block;
		// Grows the sprite visually from 0 to full scale over 1 second.
		block.registerEntityModifier(new ScaleModifier(1f, 0, 1));
		final Body body = PhysicsFactory.createBoxBody(physicsWorld, block,
				BodyDef.BodyType.DynamicBody, objectFixtureDef);

		// The link runs both ways: the sprite holds its body for removal, and the body is tagged
		// "block".
		block.setUserData(body);
		body.setUserData("block");

		scene.attachChild(block);
		// The connector copies the body's position and rotation onto the sprite at each physics
		// step.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(block,
				body, true, true));

		block.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Runs every frame until the block is detached.
				removeIfFallen(block);

				// shotActive lets only the first hit on each star count, but any hit
				// removes the star. A star that has faded out and left the scene is not hit.
				if (block.collidesWith(star) && star.hasParent()) {
					if (shotActive) {
						game.starCount++;
						shotActive = false;
						emitBurst(star.getX(), star.getY()
								+ star.getHeight() / 2);
						AudioManager.getInstance().playSound(5);
					}

					game.activity.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							star.detachSelf();
						}
					});
				}
			}
		});

	}

	public void movePlayer(float tileY) {
		AudioManager.getInstance().playSound(6);
		// A 1-second vertical move from the current y to tileY. It runs alongside the looping
		// horizontal sweep.
		MoveYModifier moveY = new MoveYModifier(1f, player.getY(), tileY);
		player.registerEntityModifier(moveY);
	}

	public void createPlayer() {
		// Starts at (0, 50) and advances animation frames every 150 ms.
		player = new AnimatedSprite(0, 50, game.heliRegion, vertexManager);
		player.animate(150);
		player.setFlippedHorizontal(true);
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				handleStart(pModifier, pItem);
			}

			public void handleStart(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				handleFinish(pModifier, pItem);
			}

			public void handleFinish(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// The player starts flipped while flipped is false. After the rightward leg it is
				// set unflipped and flipped becomes true. After the leftward leg it is set flipped
				// and flipped becomes false, so the sprite is flipped exactly on rightward legs.
				player.setFlippedHorizontal(flipped);
				flipped = !flipped;
			}
		};
		// Each leg takes 2 seconds between x 20 and x 300, and the loop repeats without end.
		final MoveXModifier moveRight = new MoveXModifier(2f, 20, 300,
				listener);
		final MoveXModifier moveLeft = new MoveXModifier(2f, 300, 20,
				listener);
		final SequenceEntityModifier sequence = new SequenceEntityModifier(
				moveRight, moveLeft);
		LoopEntityModifier loopModifier = new LoopEntityModifier(sequence);
		player.registerEntityModifier(loopModifier);

		scene.attachChild(player);
	}

	public void spawnStar() {

		// Arms scoring for the new star.
		shotActive = true;

		star = new Sprite(0, 0, game.starRegion, vertexManager);
		// Centres the star over the current block, shifted 40 left and 100 up. currentBlock must
		// already be set by dropBlock.
		star.setPosition(
				currentBlock.getX() + currentBlock.getWidth() / 2 - 40,
				currentBlock.getY() - 100);
		star.setScale(.7f);
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(final IModifier<IEntity> pModifier,
					IEntity pItem) {
				handleStart(pModifier, pItem);
			}

			public void handleStart(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(final IModifier<IEntity> pModifier,
					final IEntity pItem) {

				handleFinish(pModifier, pItem);
			}

			public void handleFinish(IModifier<IEntity> pModifier,
					final IEntity pItem) {
				// Detaches the star once it has faded. From then on hasParent is false, so blocks
				// ignore it.
				game.activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						pItem.detachSelf();
					}

				});
			}
		};

		// The star grows from 0 to 1 in 0.8 s, shrinks to 0.7 in 0.5 s, then fades over 5 s, about
		// 6.3 seconds on screen in total.
		final ScaleModifier grow = new ScaleModifier(.8f, 0, 1);
		final ScaleModifier shrink = new ScaleModifier(.5f, 1, .7f);
		AlphaModifier vanish = new AlphaModifier(5f, 1, 0, listener);
		final SequenceEntityModifier sequence = new SequenceEntityModifier(grow,
				shrink, vanish);
		star.registerEntityModifier(sequence);

		scene.attachChild(star);

	}

}
