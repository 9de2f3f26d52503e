/*
 * Builds a ring of pulsing house slots around the planet sprite, one every 51 degrees from 0 to
 * 255, and a ring of particle emitters at the same angles. The angle 306 equals startAngle and is
 * skipped in both rings, which leaves six of each. show loads from the database the angles that
 * already have a house. A slot at such an angle writes removeHouse when touched and any other slot
 * writes addHouse, both as floats in the default shared preferences. hide detaches and unregisters
 * everything and empties the lists, so the next show rebuilds from fresh database data.
 */
package com.obvetro.cuteplanet;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.ParticleSystem;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

import com.obvetro.utils.GameDatabase;

public class HouseRing  { 
	private Context context;
	 	
	//our houses are the sprites we will be adding to the ring, only one template to make 
	public Sprite houseTemplate;  
	public Sprite particleSprite;
	public Sprite planetSprite;
	
	/**
	 * Raw lists of Sprite and ParticleSystem, read by casting in hide.
	 */
	ArrayList houseSprites; 
	ArrayList particleSystems;
	/**
	 * Holds boxed Float angles. A lookup matches only when the stored float equals the loop angle
	 * exactly, for example 51.0.
	 */
	HashSet markedHouses;
	/**
	 * 306 is the seventh step of both loops (0 + 6 × 51), so it is the angle left empty.
	 */
	float startAngle = 306;
	
	/**
	 * Each half of the pulse takes 10 seconds. Every house runs its own copy of this modifier, and
	 * hide clears it from each.
	 */
	ScaleModifier growModifier = new ScaleModifier(10, 1f, 1.1f);
	ScaleModifier shrinkModifier = new ScaleModifier(10, 1.1f, 1f);
	IEntityModifier pulseModifier = new LoopEntityModifier(new SequenceEntityModifier(growModifier, shrinkModifier));
	
	public HouseRing(Context context, Sprite house, Sprite particle, Sprite planet)  {
		
		this.context = context;
		
		this.houseTemplate = house;
		this.particleSprite = particle;
		this.planetSprite = planet;
		this.houseSprites = new ArrayList();
		this.particleSystems = new ArrayList();
		this.markedHouses = new HashSet();
	}
		
	/**
	 * Each emitter spawns from a 150 by 150 rectangle placed by x and y, at 5 particles a second,
	 * with at most 20 alive. Particles start at a scale of 0.5 to 1.5, expire after 1 to 3 seconds
	 * and fade from opaque to clear over their first 2 seconds.
	 */
	private void emitParticles(float x, float y) {
		
		RectangleParticleEmitter particleEmitter = new RectangleParticleEmitter(x, y, 150, 150);
		SpriteParticleSystem ps = new SpriteParticleSystem(particleEmitter, 5, 5, 20 , particleSprite.getTextureRegion(), particleSprite.getVertexBufferObjectManager());
		ps.addParticleInitializer(new ScaleParticleInitializer(0.5f, 1.5f));
		ps.addParticleModifier(new ExpireParticleModifier(1, 3));
		ps.addParticleModifier(new AlphaParticleModifier(0, 2, 1, 0));

		ps.setZIndex(-3);
		// hide detaches particleSystems.get(i) alongside houseSprites.get(i). Both lists
		// must therefore keep the same length, which holds while both rings use the same step and
		// skip.
		particleSystems.add(ps);
		
		planetSprite.attachChild(ps);
	}
	
	private boolean isMarked(float angle) {
		return markedHouses.contains(angle);
	}
	
	/**
	 * The key is overwritten on each touch, so only the latest touched angle is kept until
	 * something reads it.
	 */
	private void saveAddHouse(float angle) {
		
		SharedPreferences prefs= null;
	    SharedPreferences.Editor editor = null;
	    
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    editor = prefs.edit();  
	    editor.putFloat("addHouse", angle);
	    editor.commit();
	    
	}
	
	private void saveRemoveHouse(float angle) {
		
		SharedPreferences prefs= null;
	    SharedPreferences.Editor editor = null;
	    
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    editor = prefs.edit();  
	    editor.putFloat("removeHouse", angle);
	    editor.commit();
	    
	}
	
	/**
	 * Only rows whose column 0 is 1 mark the angle stored in column 1. Any exception leaves the
	 * set as loaded so far.
	 */
	private void loadMarked() {

		try {
			Cursor cursor = GameDatabase.getInstance(this.context).queryHouseStatus();
			
			if (cursor.moveToFirst()) {		
				while (!cursor.isAfterLast()) {
					if (cursor.getInt(0)==1) {
						this.markHouse(cursor.getFloat(1));
					}
					cursor.moveToNext();
				}	
			}	
			cursor.close();
			}
		catch (Exception e) {
			
		}
		
		}
	
	/**
	 * Index i addresses both lists, so each house is removed together with the particle system
	 * built at the same angle.
	 */
	public void hide() {
		if (!houseSprites.isEmpty()) {
			for(int i=0;i<houseSprites.size(); i++)	{
				

				((Sprite) houseSprites.get(i)).detachSelf();

				CuteWall.scene.unregisterTouchArea(((Sprite) houseSprites.get(i)));
				((Sprite) houseSprites.get(i)).clearEntityModifiers();

				
				
				
				((ParticleSystem) particleSystems.get(i)).detachSelf();
			}
			houseSprites.clear();
			particleSystems.clear();
		}
		
	}
	
	public void markHouse(float angle) {
		markedHouses.add(angle);
	}
	
	public boolean isShown() {
		return (!houseSprites.isEmpty());
	}
	
	/**
	 * Marks are cleared before loading, so houses removed since the last show no longer count.
	 * Loading must come before placeHouses, because placeHouses picks each touch handler from
	 * isMarked.
	 */
	public void show() { 	
		
		//no need to populate if they are already filled
		if (houseSprites.isEmpty()) {
									
			this.clearMarked();
			this.loadMarked();	
			this.placeHouses();
			this.spawnParticleRing();
		}
	}
	
	/**
	 * The emitters are not offset by sprite size, because each emitter's rectangle is placed by
	 * its own x and y. Example: a planet 300 high and a house 90 high give a radius of 150 + 30 =
	 * 180.
	 */
	public void spawnParticleRing() {
		//start half way down the planet
		float radius;
		float height = planetSprite.getHeight()/2; 
		float highest = height + houseTemplate.getHeight()/3;
		radius = highest;
				 
		double angle = 0;
		
		float cx = planetSprite.getRotationCenterX();
		float cy = planetSprite.getRotationCenterY();
		float x, y;
			   	 
		while(angle<350) {
			
			   if (angle != this.startAngle) {
			       x = (float) (radius * Math.cos(Math.toRadians(angle)) + cx);
			       y = (float) (radius * Math.sin(Math.toRadians(angle)) + cy);
			       emitParticles(x, y);
			   }
			       
			       angle += 51.0f;
		}
				
		//set the layering order or they appear above
		planetSprite.sortChildren();
	}
	
	/**
	 * The radius is half the planet's height plus the house height divided by 2.6, which sinks
	 * each house partly below the rim. Example: a planet 300 high and a house 90 high give about
	 * 184.6.
	 */
	public void placeHouses() { 
		
		
		float height = planetSprite.getHeight()/2+houseTemplate.getHeight()/2.6f; 
				
			 
		float angle = 0;
		
		float cx = planetSprite.getRotationCenterX()-houseTemplate.getWidth()/2;
		float cy = planetSprite.getRotationCenterY()-houseTemplate.getHeight()/2;
		float x, y;
		
		while(angle<350) {
			 
		       if (angle != startAngle) {

		    	    	  // A final copy is needed because the anonymous touch handler captures
		    	    	  // the angle of this iteration.
		    	    	  final float finangle = angle; 
		    	    	  if (!isMarked(angle)) {
		       				  		// houseTemplate is replaced on each pass, and each new house
		       				  		// copies the region of the one before it, so after the loop
		       				  		// the field holds the last house placed.
		       				  		houseTemplate = new Sprite(0,0,houseTemplate.getTextureRegion().deepCopy(), houseTemplate.getVertexBufferObject()) {
	    	    	      					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	    	    	      						
	    	    	      						saveAddHouse(finangle);
	    	    	      					
	    	    	      						return true;
	    	    	      					}};	
		    	    	      } else {
		    	    	      				houseTemplate = new Sprite(0,0,houseTemplate.getTextureRegion().deepCopy(), houseTemplate.getVertexBufferObject()) {
	    	    	      					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	    	    	      					
	    	    	      						saveRemoveHouse(finangle);
	    	    	      					
	    	    	      						return true;
	    	    	      					}};	 	
	    	    	      			}  
		    	    	    	// Every house gets its own deep copy, because a single modifier
		    	    	    	// instance cannot run on several entities independently.
		    	    	    	houseTemplate.registerEntityModifier(pulseModifier.deepCopy()); 
		    	    	    	
		    	    	    	x = (float) (height * Math.cos(Math.toRadians(angle)) + cx);
		       			    y = (float) (height * Math.sin(Math.toRadians(angle)) + cy);
		       			      	
		       			    houseTemplate.setPosition(x, y);
		       			    houseTemplate.setRotation(90+angle);
		       			    houseTemplate.setZIndex(-2);
		       			    houseTemplate.setScaleCenterY(houseTemplate.getHeight());
		       			      
		       				planetSprite.attachChild(houseTemplate); 
		       			    
		       				houseSprites.add(houseTemplate);
		       				CuteWall.scene.registerTouchArea(houseTemplate);
		    	    	    }  
		       angle += 51.0f;
		}
		
		//set the layering order or they appear above
		planetSprite.sortChildren();
		
	}
	
	public void clearMarked() {
		
		try {
			markedHouses.clear();
		
			}
		catch (Exception e) {
			
		}
	}
	
}
