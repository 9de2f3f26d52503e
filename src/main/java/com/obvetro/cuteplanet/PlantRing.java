/*
 * Builds a ring of 24 pulsing plant slots around the planet sprite, at 7, 22, and so on up to 352
 * degrees in steps of 15. show first loads the plant angles stored in the database. A slot at a
 * stored angle writes removePlant when touched, and any other slot writes addPlant, both as floats
 * in the default shared preferences. hide detaches, unregisters and stops every plant and empties
 * the list, so the next show rebuilds from fresh data.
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
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

import com.obvetro.utils.GameDatabase;

public class PlantRing  { 
	
	private Context context;
	 	
	public Sprite plantTemplate; 	
	public Sprite planetSprite;
	ArrayList plantSprites; 
	/**
	 * Holds boxed Float angles, which match a loop angle only on exact equality, for example 22.0.
	 */
	HashSet markedPlants;
	
	/**
	 * Each half of the pulse takes 20 seconds, and every plant runs its own copy.
	 */
	ScaleModifier growModifier = new ScaleModifier(20, 1f, 1.1f);
	ScaleModifier shrinkModifier = new ScaleModifier(20, 1.1f, 1f);
	IEntityModifier pulseModifier = new LoopEntityModifier(new SequenceEntityModifier(growModifier, shrinkModifier));
	
	public PlantRing(Context context, Sprite plant, Sprite planet)  {
		
		this.context = context; 
		this.plantTemplate = plant; 
		this.planetSprite = planet;
		this.plantSprites = new ArrayList(); 
		this.markedPlants = new HashSet();
	}
			
	private boolean isMarked(float angle) {
		return markedPlants.contains(angle);
	}
	
	/**
	 * The key is overwritten on each touch, so only the latest touched angle remains.
	 */
	private void saveAddPlant(float angle) {
		
		SharedPreferences prefs= null;
	    SharedPreferences.Editor editor = null;
	    
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    editor = prefs.edit();  
	    editor.putFloat("addPlant", angle);
	    editor.commit();
	    
	}
	
	private void saveRemovePlant(float angle) {
		
		SharedPreferences prefs= null;
	    SharedPreferences.Editor editor = null;
	    
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    editor = prefs.edit();  
	    editor.putFloat("removePlant", angle);
	    editor.commit();
	    
	}
	
	/**
	 * Every row marks the angle in its column 0. An exception keeps whatever was marked before it.
	 */
	private void loadMarked() {

		try {
			Cursor cursor = GameDatabase.getInstance(this.context).queryPlantPositions();
			
			if (cursor.moveToFirst()) {		
				while (!cursor.isAfterLast()) {
					this.markPlant(cursor.getFloat(0));
					cursor.moveToNext();
				}	
			}	
			cursor.close();
			}
		catch (Exception e) {
			
		}
		
		}
	
	public void hide() {
		if (!plantSprites.isEmpty()) {
			for(int i=0;i<plantSprites.size(); i++)	{
				

				((Sprite) plantSprites.get(i)).detachSelf();

				CuteWall.scene.unregisterTouchArea(((Sprite) plantSprites.get(i)));
				((Sprite) plantSprites.get(i)).clearEntityModifiers(); 

			}
			plantSprites.clear();
		}
		
	}
	
	public void markPlant(float angle) {
		markedPlants.add(angle);
	}
	
	public boolean isShown() {
		return (!plantSprites.isEmpty());
	}
	
	/**
	 * Clearing before loading drops plants removed since the last show. Loading must come before
	 * placePlants, because each handler is chosen by isMarked.
	 */
	public void show() { 	
		//no need to populate if they are already filled
		if (plantSprites.isEmpty()) {						
			this.clearMarked();
			this.loadMarked();	
			placePlants();
		}
	}
	
	public void placePlants() {
		// A fresh copy is made before measuring, so the radius and center use this texture's size.
		plantTemplate = new Sprite(0,0,plantTemplate.getTextureRegion().deepCopy(), plantTemplate.getVertexBufferObject());
		
		// Example: a planet 300 high and a plant 52 high give a radius of 150 + 20 = 170.
		float height = planetSprite.getHeight()/2+plantTemplate.getHeight()/2.6f;  
				
			 
		float angle = 0;
		float cx = planetSprite.getRotationCenterX()-plantTemplate.getWidth()/2;
		float cy = planetSprite.getRotationCenterY()-plantTemplate.getHeight()/2;
		float x, y;
			    
		// Starting at 7 and stepping by 15 gives 7 + 23 × 15 = 352 as the last angle, because 367
		// ends the loop.
		angle = 7;
	    	
	    while(angle<360) { 
	    	    	  final float finangle = angle; 
	    	    	  if (!isMarked(angle)) {
		       				  		plantTemplate = new Sprite(0,0,plantTemplate.getTextureRegion().deepCopy(), plantTemplate.getVertexBufferObject()) {
	    	    	      					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	    	    	      						
	    	    	      						saveAddPlant(finangle);
	    	    	      					
	    	    	      						return true;
	    	    	      					}};	
		    	    	      } else {
		    	    	      				plantTemplate = new Sprite(0,0,plantTemplate.getTextureRegion().deepCopy(), plantTemplate.getVertexBufferObject()) {
	    	    	      					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	    	    	      					
	    	    	      						saveRemovePlant(finangle);
	    	    	      					
	    	    	      						return true;
	    	    	      					}};	 	
	    	    	      			}  
		    	    	    	// Every plant gets its own copy, so the plants pulse
		    	    	    	// independently.
		    	    	    	plantTemplate.registerEntityModifier(pulseModifier.deepCopy()); 
		    	    	    	
		    	    	    	x = (float) (height * Math.cos(Math.toRadians(angle)) + cx);
		       			    y = (float) (height * Math.sin(Math.toRadians(angle)) + cy);
		       			      	
		       			    plantTemplate.setPosition(x, y);
		       			    plantTemplate.setRotation(90+angle);
		       			    plantTemplate.setAlpha(1);
		       			    plantTemplate.setZIndex(-2);
		       			    plantTemplate.setScaleCenterY(plantTemplate.getHeight());
		       			          
		       				planetSprite.attachChild(plantTemplate); 
		       			    
		       				plantSprites.add(plantTemplate);
		       			
		       				CuteWall.scene.registerTouchArea(plantTemplate);
		       angle += 15.0f;
		}
		
		//set the layering order or they appear above
		planetSprite.sortChildren();
		
	}
	
	public void clearMarked() {
		
		try {
			markedPlants.clear();
		
			}
		catch (Exception e) {
			
		}
	}
	
}
