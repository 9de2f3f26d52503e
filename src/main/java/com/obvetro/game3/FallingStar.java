/*
 * Gives each instance one animated sprite with its own copy of the tiled region. Each reset places
 * the sprite at a random x above the top edge and adds a looping 20-unit horizontal sway and a
 * looping full-turn spin in a random direction. The constructor calls resetMotion once. Later
 * resets add fresh loops each time, so stopAnimation must run before each one to leave a single
 * sway and a single spin on the sprite. phase goes back to startPhase on every reset.
 */
package com.obvetro.game3;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Wraps one AnimatedSprite with a looping sway and spin. Instances are reused through SpritePool.
 */
public class FallingStar {

	/**
	 * Kept as the template; the sprite draws from a deepCopy of it, never from this instance.
	 */
	ITiledTextureRegion textureRegion;
	
	VertexBufferObjectManager bufferManager;
	
	Scene scene;
	
	public AnimatedSprite sprite;
	
	/**
	 * The value phase returns to on every resetMotion; inside this class phase is only ever
	 * written.
	 */
	protected final int startPhase = 2;
	
	public int phase;
	
	SharedPreferences prefs;
	
	SharedPreferences.Editor edit;
	
	public FallingStar(ITiledTextureRegion region, BaseGameActivity activity, Scene scene) {

		// Save reference to object texture
		textureRegion = region;
		
		bufferManager = activity.getVertexBufferObjectManager();
		
		this.scene = scene;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		edit = prefs.edit();
		
		// deepCopy gives each sprite its own region, so changing the tile on one sprite does not
		// affect the others.
		sprite = new AnimatedSprite(0, 0, textureRegion.deepCopy(), bufferManager);
		
		// Gives the new sprite its first scale, position and motion loops; without this call a
		// fresh star would sit unscaled at 0,0 with no movement.
		resetMotion();
		
	}
		
	/**
	 * Runs at construction and on every pool obtain. Each call adds new looping modifiers, so the
	 * old ones must be cleared first, as stopAnimation does.
	 */
	public void resetMotion() {
	
		phase = startPhase;
		
		// A new Random on every call, so each reset draws its own x, spin direction and spin
		// period.
		Random r = new Random();
		
		// Scale is set again on every reset, so a reused sprite always starts at half size.
		sprite.setScale(.5f);
				
		// x is from 500 to 799, and y -50 starts the sprite above the top.
		sprite.setPosition(r.nextInt(300) + 500, -50);
        
		// Apply Horizontal Wave Motion
    	MoveXModifier swayRight = new MoveXModifier(3, sprite.getX(), sprite.getX() + 20);
    	// The sequence starts with the right leg, from x. For example, at x 600 the sprite eases
    	// to 620, then back to 600, taking 6 seconds per cycle.
    	MoveXModifier swayLeft = new MoveXModifier(3, sprite.getX() + 20, sprite.getX());
    	SequenceEntityModifier sway = new SequenceEntityModifier(swayRight, swayLeft);
    	
    	// The loop repeats the right-then-left pair without end; only clearing the modifiers stops
    	// it.
    	sprite.registerEntityModifier(new LoopEntityModifier(sway));
    	
    	// nextInt(2) is 0 or 1, so each direction is picked about half the time. One full turn
    	// takes 10 to 14 seconds.
    	if (r.nextInt(2) > 0) {
    		// Random 10-14 second clockwise spin
    		sprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(10 + r.nextInt(5), 0, 360)));    		    	    	
    	} else {
    		// Random 10-14 second counter-clockwise spin
    		sprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(10 + r.nextInt(5), 0, -360)));    		    	    	
    	}
   		
	}
	
	/**
	 * Removes every modifier on the sprite: the sway and spin loops and any fall motion.
	 */
	public void stopAnimation() {
		
		// Update handlers go too, so a pooled sprite carries nothing into its next resetMotion.
		sprite.clearEntityModifiers();
		sprite.clearUpdateHandlers();
	
	}
	
}
