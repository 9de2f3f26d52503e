/*
 * Drives falling game items from landing to outcome. dropSprite slides an item into one of five
 * columns. On landing, scheduleItem either parks a good item in spritesByColumn for three seconds
 * and then collects it for score, a star or a life, or treats poo or a second item in an occupied
 * column as a hit. sendToTray is a separate path that flies an item to the tray and consumes it at
 * once. Every detach is posted to the update thread, while lives, score and the cat state are
 * shared GameScene fields changed from these callbacks.
 */
package com.obvetro.audio;

import java.util.HashMap;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * @brief Handles the animation for objects on the game scene, that need to
 *        interact with the user. The objects include : Hearts, Stars, blocks,
 *        and poo
 */
public class ItemHandler {

	/*************************
	 * 
	 * Variables *
	 * 
	 *************************/
	HashMap spritesByColumn = new HashMap();

	// Scene
	GameScene game;
	/**
	 * spritesByColumn maps a column number (1 to 5, boxed as Integer) to the single item currently
	 * waiting in that column. A column holds at most one item.
	 */
	VertexBufferObjectManager vertexBufferManager;
	/**
	 * Captured from game.scene when the handler is built. spawnBurst and playHitEffect attach to
	 * it, while the star and heart sprites in scheduleItem go through game.scene directly.
	 */
	Scene scene;

	/*************************
	 * 
	 * Constructors *
	 * 
	 *************************/
	public ItemHandler(GameScene game) {
		this.game = game;
		// game.activity and game.scene are read once here, so both must be set on the GameScene
		// before it creates this handler.
		this.vertexBufferManager = this.game.activity
				.getVertexBufferObjectManager();
		this.scene = this.game.scene;
	}

	/*************************
	 * 
	 * Private Methods *
	 * 
	 *************************/
	/**
	 * @brief Determine current column for item. Has given position to fall into
	 *        (5, 4, 3, and 2 columns possible).
	 * 
	 * @param x
	 *            : current X position
	 * @return caluated column for object to fall, in range of 1-5
	 */
	private int columnFor(float x) {
		// Columns are 160-pixel bands. For example, x 500 gives column 4, anything at or beyond
		// 640 gives 5, and anything below 160, including negatives, gives 1.
		return x < 160 ? 1 : x < 320 ? 2 : x < 480 ? 3 : x < 640 ? 4 : 5;
	}

	/**
	 * @brief Animates being objects consumed ''poofs''.
	 * 
	 * @param x
	 *            : X pos where to poof
	 * @param y
	 *            : Y Pos where to poof
	 */
	private void spawnBurst(float x, float y) {
		// One listener serves all five poofs. It sits on each move and on the scale, so every poof
		// detaches when its 1-second motion ends, while its 3-second rotation and 5-second fade
		// are still in progress.
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
			public void handleStart(IModifier ms, IEntity target) {
			}

			public void handleFinish(IModifier ms, final IEntity target) {
				game.activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// Detaching is posted to the update thread rather than done inside the
						// modifier callback, like every other detach in this class.
						target.detachSelf();
					}
				});
			}

			// AndEngine calls these two methods; they only forward to handleStart and
			// handleFinish, a pattern every listener in this class repeats.
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				handleFinish(pModifier, pItem);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				handleStart(pModifier, pItem);
			}

		};

		// Makes the poofed images fan up clockwise, then counterclockwise
		RotationModifier r1 = new RotationModifier(2 * 1.5f, 0, 430);
		// Both rotations last 3 s; r2 turns the first two poofs by -330 degrees and r1 the other
		// three by 430 degrees.
		RotationModifier r2 = new RotationModifier(2 * 1.5f, 0, -330);

		// Move in an X formation, over 1 seconds
		MoveModifier mUp = new MoveModifier(1f, x, x + 30, y, y - 30, listener);
		MoveModifier mRight = new MoveModifier(1f, x, x + 30, y, y + 30,
				listener);
		MoveModifier mDown = new MoveModifier(1f, x, x - 30, y, y + 30,
				listener);
		MoveModifier mLeft = new MoveModifier(1f, x, x - 30, y, y - 30,
				listener);

		// Fades to transparent over 5 seconds
		AlphaModifier a = new AlphaModifier(2 * 2.5f, 1f, 0f);

		Sprite[] poofs = null;

		// Each poof gets its own deepCopy of poofRegion rather than five sprites sharing one
		// region object.
		poofs = new Sprite[] {
				new Sprite(x, y, game.poofRegion.deepCopy(), vertexBufferManager),
				new Sprite(x, y, game.poofRegion.deepCopy(), vertexBufferManager),
				new Sprite(x, y, game.poofRegion.deepCopy(), vertexBufferManager),
				new Sprite(x, y, game.poofRegion.deepCopy(), vertexBufferManager),
				new Sprite(x, y, game.poofRegion.deepCopy(), vertexBufferManager) };

		// A modifier tracks its own elapsed time, so no instance is registered on two sprites: the
		// first user of r2, r1 and a takes the original, and the rest take deepCopy.
		poofs[0].registerEntityModifier(r2);
		poofs[0].registerEntityModifier(mUp);
		poofs[0].registerEntityModifier(a);
		scene.attachChild(poofs[0]);

		poofs[1].registerEntityModifier(r2.deepCopy());
		poofs[1].registerEntityModifier(mRight);
		poofs[1].registerEntityModifier(a.deepCopy());
		scene.attachChild(poofs[1]);

		poofs[2].registerEntityModifier(r1);
		poofs[2].registerEntityModifier(mDown);
		poofs[2].registerEntityModifier(a.deepCopy());
		scene.attachChild(poofs[2]);

		poofs[3].registerEntityModifier(r1.deepCopy());
		poofs[3].registerEntityModifier(mLeft);
		poofs[3].registerEntityModifier(a.deepCopy());
		scene.attachChild(poofs[3]);

		poofs[4].registerEntityModifier(r1.deepCopy());
		// The fifth poof does not move; it grows from 1 to 1.5 times its size over 1 s, and that
		// scale carries the detaching listener.
		poofs[4].registerEntityModifier(new ScaleModifier(1f, 1f, 1.5f,
				listener));
		poofs[4].registerEntityModifier(a.deepCopy());
		scene.attachChild(poofs[4]);
	}

	/**
	 * @brief Detaches item and plays relative sound. Consuming an item plays a
	 *        particular noise depending on item type.
	 * 
	 * @param item
	 */
	private void onItemConsumed(final Sprite item) {
		// The detach is only queued; the sound and onPlayerHit below run at once, while the sprite
		// is still attached.
		game.activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				item.detachSelf();
			}
		});

		// The user data must be an Integer item type (poo 0, block 1, star 2, heart 3, CC 4). Null
		// or any other type makes this cast throw.
		final int type = (Integer) item.getUserData();

		// Poo plays effect 8 only. Every other type plays 9 and calls onPlayerHit with startX 0,
		// which costs a life but skips the hit animation.
		if (type == 0) { // were hit - play ouch
			// Poo consumed from the tray costs no life, unlike poo that lands in a column.
			SoundManager.getInstance().playEffect(8);
		} else {
			// Nothing on this path adds score, stars or lives; those come only from collecting a
			// parked item.
			SoundManager.getInstance().playEffect(9); // were lucky, good item
			onPlayerHit(0, 0, type);
		}
	}

	/**
	 * @brief Handles an item that landed in a column: schedules it to be
	 *        collected after a delay, or resolves it against an item already
	 *        waiting in that column.
	 * 
	 * @param item
	 *            : reference to object when found
	 * @param column
	 *            : column the item landed in
	 */
	private void scheduleItem(final Sprite item, int column) {

		// Read once and captured by both listeners, so the reward given later depends on the type
		// at landing; the same Integer cast rule as in onItemConsumed applies.
		final int type = (Integer) item.getUserData();

		/*
		 * Dynamic listener to remove modifiers after completion. Listener
		 * specific to the object type that called method (for different
		 * animations).
		 */
		IEntityModifier.IEntityModifierListener removeModListener = new IEntityModifier.IEntityModifierListener() {
			public void handleStart(IModifier ms, IEntity target) {
			}

			public void handleFinish(IModifier ms, final IEntity target) {
				game.activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// This listener also runs when a flying star or heart finishes, so
						// livesChanged is set again when that sprite is removed.
						game.livesChanged = true;
						target.detachSelf();
					}
				});
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				handleFinish(pModifier, pItem);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				handleStart(pModifier, pItem);
			}
		};

		// Runs for a parked item only, so it sees types 1 to 4 and never poo. Blocks and CC items
		// each add a point with effect 5, stars add to starCount, and hearts may add a life; then
		// the item is removed.
		IEntityModifier.IEntityModifierListener onCompleteListener = new IEntityModifier.IEntityModifierListener() {

			public void handleStart(IModifier ms, IEntity target) {
			}

			public void handleFinish(IModifier ms, IEntity target) {

				game.setCatSad(false); // change cat back

				// poo = 0, block = 1, star = 2, heart = 3
				if (type == 1) { // normal
					SoundManager.getInstance().playEffect(5);
					game.score += 1;
				}
				if (type == 4) { // CC
					SoundManager.getInstance().playEffect(5);
					game.score += 1;
				}
				if (type == 2) { // star
					SoundManager.getInstance().playEffect(6);
					// starCount rises immediately. The star sprite is only a visual that flies
					// from the item to (0, -50) in 0.5 s and is then detached by
					// removeModListener.
					game.starCount += 1;

					Sprite addStar = new Sprite(item.getX(), item.getY(),
							game.cuteStarRegion,
							game.activity.getVertexBufferObjectManager());
					addStar.registerEntityModifier(new MoveModifier(0.5f, item
							.getX(), 0f, item.getY(), -50f,
							removeModListener));
					game.scene.attachChild(addStar);
				}
				if (type == 3) { // heart
					// A heart adds a life only while lives is below 3. At 3 lives it is collected
					// with no sound and no extra life.
					if (game.lives < 3) {
						SoundManager.getInstance().playEffect(7);
						Sprite addLife = new Sprite(item.getX(), item.getY(),
								game.heartRegion,
								game.activity.getVertexBufferObjectManager());
						// Same flight as the star, but to (800, -50).
						addLife.registerEntityModifier(new MoveModifier(0.5f,
								item.getX(), 800f, item.getY(), -50f,
								removeModListener));
						game.scene.attachChild(addLife);
						// The life is added now, not when the heart arrives. Example: 2 lives
						// become 3, and a later heart finds 3 and gives nothing, so hearts never
						// lift lives above 3.
						game.lives += 1;
					}
				}

				// The tray poof, the detach and the freeing of the column all happen later, on the
				// update thread. The column stays tracked until then.
				game.activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// Poof in the tray then purge the object
						spawnBurst(item.getX() + 20, item.getY() + 60);
						// The burst sits 20 px across and 60 px down from the item's position,
						// which is read just before this detach.
						item.detachSelf();
						spritesByColumn.remove(column);
					}
				});
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				handleFinish(pModifier, pItem);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				handleStart(pModifier, pItem);
			}
		};

		/*
		 * Collect the item after 3 seconds, unless another item lands in its
		 * column first.
		 */
		DelayModifier delay = new DelayModifier(3f, onCompleteListener);

		// In a free column, a good item waits 3 s and is then collected. Poo costs a life at once
		// and is never tracked. In an occupied column, both items are removed and a life is lost
		// whatever the new item's type.
		if (!isTracked(column)) {
			// This is the first of this object in this column

			if (type != 0) {
				// add this sprite to the hashmap
				spritesByColumn.put(column, item);

				// add the delay to the sprite, collected after 3 seconds
				item.registerEntityModifier(delay);
			} else {
				// first in the column, but we were hit and playing ouch sound
				SoundManager.getInstance().playEffect(8);

				game.activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						item.detachSelf();
					}
				});
				// Poo passes its real position, so the hit animation plays where it landed.
				onPlayerHit(item.getX(), item.getY(), type);
			}
		} else {
			// The column is in use by this one!
			Sprite tracked = (Sprite) spritesByColumn.get(column);

			// drop the waiting item's own delay, so it is not collected after all
			tracked.clearEntityModifiers();

			// hit the player
			onPlayerHit(item.getX(), item.getY(), type);

			// play ouch sound
			SoundManager.getInstance().playEffect(8);

			// detach both objects in the column. Makes runOnThread to prevent
			// multi threading bug.
			game.activity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Example: a block waits in column 2 and a star lands there. The block's delay
					// was cleared above, and a life was lost with the hit animation at the star's
					// position and of the star's type. Here both sprites go, and column 2 is freed
					// right after.
					tracked.detachSelf();
					item.detachSelf();
				}
			});

			// Here the column is freed immediately, unlike the deferred removal after collection.
			spritesByColumn.remove(column);
		}
	}

	/**
	 * @brief Returns the Y position for a column, forcing an offset to the
	 *        column objects fall in. All columns in a row will have the same y
	 *        value.
	 * 
	 * @param column
	 *            : current column value
	 * @return Y position for relative column object to fall.
	 */
	private float rowY(int column) {
		// Odd columns (1, 3, 5) land at y 315 and even columns at 270.
		return column % 2 == 0 ? 270 : 315;
	}

	/**
	 * @brief Return the X position for a column, forcing an offset to teh
	 *        column objects fall in. All columns will have a different X
	 *        position.
	 * 
	 * @param item
	 *            : Current Sprite that is requesting a position (width
	 *            centered)
	 * @param x
	 *            : X position that selects the column
	 * @return Postion offsetted so the item is centered in the column.
	 */
	private float columnX(Sprite item, float x) {
		// Column centers are 97, 255, 405, 560 and 720. The thresholds must match columnFor. For
		// example, a 40-wide item at x 500 lands at 560 - 20 = 540.
		return x < 160 ? 97 - item.getWidth() / 2 : x < 320 ? 255
				- item.getWidth() / 2 : x < 480 ? 405 - item.getWidth() / 2
				: x < 640 ? 560 - item.getWidth() / 2 : 720
						- item.getWidth() / 2;
	}

	/*************************
	 * 
	 * Public Methods *
	 * 
	 *************************/

	/**
	 * @brief Clears all objects that have been loaded up.
	 */
	public void reset() {
		// The column map is cleared before the game is ended.
		spritesByColumn.clear();
		game.endGame();
	}

	/**
	 * @brief Handles everything that happens when the player is hit. Decreases
	 *        the current lives. If there are no lives left,then game over.
	 */
	public void onPlayerHit(float startX, float startY, int type) {
		// The cat turns sad on every hit, even the one that ends the game. Only the end of a
		// parked item's delay sets it back, so it stays sad until some item is collected.
		game.setCatSad(true);

		// A life is taken only while lives is above 0. Going from 1 to 0 still plays on, and the
		// next hit with 0 lives resets and ends the game.
		if (game.lives > 0) {
			game.lives -= 1;
			game.livesChanged = true;

			// Play 'hit anim' if they weren't eating good object.
			if (startX != 0) {
				playHitEffect(startX, startY, type);
			}

		} else {

			// no lives left: end the game
			reset();

		}
	}

	/**
	 * @brief Moves a falling item to the landing position of its column, then
	 *        hands it to scheduleItem.
	 */
	public void dropSprite(final Sprite item, float offset) {
		// Both the column and the landing X are taken from the item's center (half width plus
		// offset), not from its current X.
		int column = columnFor(item.getWidth() / 2 + offset);
		// Example: a 40-wide item with offset 300 has center 320, which columnFor puts in column 3
		// because 320 is not below 320. columnX then gives 405 - 20 = 385, and rowY gives 315
		// since 3 is odd.
		final float destinationX = columnX(item, item.getWidth() / 2 + offset);
		final float destinationY = rowY(column);

		// The fall always takes 0.5 s from the item's current position, whatever the distance; on
		// arrival, scheduleItem gets the column computed above.
		IEntityModifier.IEntityModifierListener onCompleteListener = new IEntityModifier.IEntityModifierListener() {

			public void handleStart(IModifier ms, IEntity target) {
			}

			public void handleFinish(IModifier ms, final IEntity target) {

				// handle in detached animation
				scheduleItem(item, column);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				handleFinish(pModifier, pItem);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				handleStart(pModifier, pItem);
			}
		};

		// Time for falling objects
		item.registerEntityModifier(new MoveModifier(0.5f, item.getX(),
				destinationX, item.getY(), destinationY, onCompleteListener));
	}

	/**
	 * @brief Tells if a column already holds a waiting item.
	 * 
	 * @param column
	 * 
	 * @returns : If this column already holds an item.
	 */
	public boolean isTracked(int column) {
		// The int column is boxed to Integer here, in put and in remove, so lookups match by
		// value. Only Sprites are ever stored, so a non-null entry means the column is occupied.
		return spritesByColumn.get(column) == null ? false : true;
	}

	/**
	 * @brief Generates animated sprite anim
	 */
	public void playHitEffect(float startX, float startY, int type) {
		// The default region is built first and then replaced for CC (4) and poo (0), so blocks,
		// stars and hearts keep brokenRegion.
		AnimatedSprite hitSprite = new AnimatedSprite(0, 0, game.brokenRegion,
				vertexBufferManager);

		if (type == 4) {
			// CC items use their own broken region at the same (-20, 0) offset as the default.
			hitSprite = new AnimatedSprite(0, 0, game.brokenCCRegion,
					vertexBufferManager);
		}
		hitSprite.setPosition(startX - 20, startY);

		if (type == 0) {
			// Poo replaces the sprite, which starts at 0, 0, so it is positioned again with its
			// own offset (-45, -5).
			hitSprite = new AnimatedSprite(0, 0, game.brokenPoRegion,
					vertexBufferManager);
			hitSprite.setPosition(startX - 45, startY - 5);
		}

		// Run animation once, then delete hit animated sprite
		hitSprite.animate(100, false,
				new AnimatedSprite.IAnimationListener() {

					@Override
					public void onAnimationFinished(
							final AnimatedSprite animatedSprite) {
						// Make sure to detach on onUpdateThread!
						game.activity.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								animatedSprite.detachSelf();
							}
						});

					}

					@Override
					public void onAnimationFrameChanged(
							AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {

					}

					@Override
					public void onAnimationLoopFinished(
							AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {

					}

					@Override
					public void onAnimationStarted(
							AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

					}

				});
		// Each frame lasts 100 ms, and the animation runs once without looping. When it finishes,
		// the sprite removes itself on the update thread.
		scene.attachChild(hitSprite);
	}

	/**
	 * @brief Animates proceeding objects to the player tray
	 * 
	 * @param item
	 *            : reference to object when found
	 * @param offset
	 *            : Delta of the original
	 * 
	 */
	public void sendToTray(final Sprite item, float offset) {
		// When the 1-second flight to (660, 75) ends, onItemConsumed removes the item and applies
		// it at once, with no column and no 3-second wait.
		IEntityModifier.IEntityModifierListener modifierListenerT = new IEntityModifier.IEntityModifierListener() {
			public void handleStart(IModifier ms, IEntity target) {
			}

			public void handleFinish(IModifier ms, IEntity target) {
				onItemConsumed(item);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				handleFinish(pModifier, pItem);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				handleStart(pModifier, pItem);
			}
		};

		// Time added for slower movement to tray.
		MoveModifier m = new MoveModifier(1f, item.getX(), 660f,
				item.getY(), 75f, modifierListenerT);

		// Shrink the item while it moves to the tray.
		ScaleModifier shrink = new ScaleModifier(0.9f, 1.0f, 0.6f);

		item.registerEntityModifier(m);
		// The 0.9 s shrink to 60% ends just before the 1 s move, so the item reaches the tray at
		// its final size.
		item.registerEntityModifier(shrink);
	}
}
