/*
 * Builds a half-scale animated sprite from a copy of a tiled texture region, puts it just above
 * the top edge at a random x, and gives it endless looping sway and spin modifiers. The
 * constructor runs startFalling once, and startFalling can be called again to reuse the sprite.
 * clearModifiers strips what startFalling registered, so calling it first keeps the old loops from
 * stacking with new ones. Only x and rotation are animated here.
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

public class FallingSprite{
	public AnimatedSprite sprite;
	/**
	 * Set back to maxPhase (2) on every startFalling; nothing in this class lowers it.
	 */
	public int phase;
	protected final int maxPhase = 2;
	ITiledTextureRegion textureRegion;
	VertexBufferObjectManager vboManager;
	Scene scene;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	public FallingSprite(ITiledTextureRegion textureRegion, BaseGameActivity activity, Scene scene){
		this.textureRegion = textureRegion;
		this.vboManager = activity.getVertexBufferObjectManager();
		this.scene = scene;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.prefsEditor = prefs.edit();

		// Each sprite gets its own copy of the region instead of sharing the one passed in.
		sprite = new AnimatedSprite(0, 0, textureRegion.deepCopy(), vboManager);
		startFalling();
	}
	
	/* 
	 * Re-draw item and start falling
	 */
	public void startFalling(){		
		phase = maxPhase;
		
		Random rand = new Random();
		
		sprite.setScale(0.5f);
		// nextInt(1300) gives 0 to 1299, so x falls in 50 to 1349, and y -50 starts the sprite
		// above the top edge.
		sprite.setPosition(rand.nextInt(1300) + 50, -50);
		
		MoveXModifier xMove1 = new MoveXModifier(3, sprite.getX(), sprite.getX() + 20);
		MoveXModifier xMove2 = new MoveXModifier(3, sprite.getX() + 20, sprite.getX());
		// The sway swings out to x+20, then back. At x=100 it runs 100, 120, 100 and repeats
		// every 6 seconds.
		SequenceEntityModifier sequence = new SequenceEntityModifier(xMove1, xMove2);		
		sprite.registerEntityModifier(new LoopEntityModifier(sequence));

		// Half the time the sprite spins clockwise, otherwise counter-clockwise; one full turn
		// takes 10 to 14 seconds.
		if(rand.nextInt(2)>0){
			sprite.registerEntityModifier(
					new LoopEntityModifier(
					new RotationModifier(rand.nextInt(5) + 10, 0, 360)));		
		}
		else{
			sprite.registerEntityModifier(
				new LoopEntityModifier(
				new RotationModifier(rand.nextInt(5) + 10, 0, -360)));
		}
	}

	/*
	 * Clears any modifiers on the item
	 */
	public void clearModifiers(){
		sprite.clearEntityModifiers();
		sprite.clearUpdateHandlers();
	}
}
