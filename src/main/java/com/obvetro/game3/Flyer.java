/*
 * Wraps one animated sprite that sways side to side and rocks back and forth while it is in use.
 * startMoving resets state to 2, places the sprite at a random x above the top edge and registers
 * two endless modifier loops. stopMoving removes every modifier and update handler on the sprite,
 * including any added by other code. The pool calls these two methods when a flyer is obtained and
 * when it is recycled.
 */
package com.obvetro.game3;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class Flyer {
	
	ITiledTextureRegion textureRegion;
	VertexBufferObjectManager vertexBufferObjectManager;
	public AnimatedSprite sprite;
	Scene scene;
	public int state;
	protected final int initialState = 2;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	
	public Flyer(ITiledTextureRegion pTextureRegion, BaseGameActivity context, Scene scene)
	{
		textureRegion = pTextureRegion;
		vertexBufferObjectManager = context.getVertexBufferObjectManager();
		this.scene = scene;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferencesEditor = preferences.edit();
		
		// A deep copy of the tiled region gives each flyer its own current tile, so animating one
		// sprite does not change the frame shown by others built from the same region.
		sprite = new AnimatedSprite(0, 0, pTextureRegion.deepCopy(), vertexBufferObjectManager);
		
		startMoving();
	}
	
	public void startMoving() {
		state = initialState;
		Random r = new Random();
		
		sprite.setScale(0.8f);
		sprite.animate(150);
		// x is drawn from 50 to 1349, and y of -50 starts the sprite just above the top edge.
		sprite.setPosition(50 + r.nextInt(1300), -50);
		
		RotationModifier rRight = new RotationModifier(0.5f, -45, 45);
		RotationModifier rLeft = new RotationModifier(0.5f, 45, -45);
		// The sway is centred on the random x. For x = 500, the sprite moves between 425 and 575
		// over 2 seconds.
		MoveXModifier moveRight = new MoveXModifier(2f, sprite.getX() -75, sprite.getX() + 75);
		MoveXModifier moveLeft = new MoveXModifier(2f, sprite.getX() + 75, sprite.getX() -75);
		// From and to are equal, so these two modifiers hold the sprite still for 0.5 s, matching
		// the 0.5 s rotations.
		MoveXModifier changeRight = new MoveXModifier(0.5f, sprite.getX() -75, sprite.getX() -75);
		MoveXModifier changeLeft = new MoveXModifier(0.5f, sprite.getX() + 75, sprite.getX() + 75);
		
		// Each cycle takes 0.5 + 2 + 0.5 + 2 = 5 s, the same as the rotation sequence, so tilting
		// and drifting stay in step. The first step puts the sprite at x+75.
		SequenceEntityModifier mSequence = new SequenceEntityModifier(changeLeft, moveLeft, changeRight, moveRight);
		SequenceEntityModifier rSequence = new SequenceEntityModifier(rRight, new DelayModifier(2), rLeft, new DelayModifier(2));
		
		LoopEntityModifier mLoop = new LoopEntityModifier(mSequence);
		sprite.registerEntityModifier(mLoop);
		LoopEntityModifier rLoop = new LoopEntityModifier(rSequence);
		sprite.registerEntityModifier(rLoop);
	}
	
	public void stopMoving() {
		sprite.clearEntityModifiers();
		sprite.clearUpdateHandlers();
	}
}
