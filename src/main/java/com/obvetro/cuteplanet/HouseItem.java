/*
 * Shows one house's current state on the planet by loading its database record by image id and
 * attaching either a pulsing tile or a present with a days and hours countdown as a child of the
 * planet sprite, at the record's angle. Touches on these sprites write flags such as houseTouched,
 * bankTouched or presentTouched to the default shared preferences, and a touch on a non-bank tile
 * also moves that house's creatures through BallManager. The constructor calls reset, which
 * removes the touch areas at once and rebuilds the sprites on the engine's update thread.
 * updateCountdown flips completed to 1 once the duration has passed, saves the record and raises
 * the update flag.
 */
package com.obvetro.cuteplanet;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.util.constants.PhysicsConstants;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;

import com.obvetro.utils.GameDatabase;

public class HouseItem {
	
	protected final int slot = 1;
	public Sprite planetSprite;
	private Context context;
	
// HOUSE SPRITES
	public Sprite tileSprite;	
	public Sprite presentSprite;
	
	public Text daysText;
	public Text hoursText;
	
	public Font font;
	
	/**
	 * Image name used as the key for queryByImage and as the value written to the touch flags; the
	 * value "0.png" selects the bank variant of the tile.
	 */
	String houseId;
		
// SAVED FROM DB
	String houseName;
	/**
	 * stage, completed, angle, level, durationHours and startTime come from cursor columns 3 to 8
	 * in loadRecord. Stage 1 with completed 0 shows the present and its countdown, and stage 1
	 * with completed 1 shows the tile.
	 */
	int stage;
	int completed;
	float angle;
	int level;
	int durationHours;
	/**
	 * Milliseconds on the same clock as System.currentTimeMillis, which hoursRemaining subtracts
	 * it from.
	 */
	long startTime;	
	
// DB AND LAST TOUCH
	BallManager ballManager;
	int lastX = -111;
	int lastY = -111;
	float lastAngle = -111;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor; 
		
	/**
	 * The pulse takes 0.4 seconds for each half, scales between 1 and 1.01 and loops forever;
	 * placeTile registers it on the tile.
	 */
	ScaleModifier growModifier = new ScaleModifier(0.4f, 1f, 1.01f);
	ScaleModifier shrinkModifier = new ScaleModifier(0.4f, 1.01f, 1f);
	IEntityModifier pulseModifier = new LoopEntityModifier(new SequenceEntityModifier(growModifier, shrinkModifier));
	
	/**
	 * CuteWall.scene and CuteWall.engine must already exist, because reset uses both. The one
	 * editor created here is shared by every touch handler below.
	 */
	public HouseItem (Context context, String houseId, Sprite tileSprite, Sprite presentSprite, Sprite planetSprite, Font font, BallManager ballManager) { 	
		
	this.tileSprite = tileSprite;
	this.planetSprite = planetSprite;
	this.context = context;
	this.presentSprite = presentSprite;
	this.houseId = houseId;
	this.font = font;

	this.ballManager = ballManager;
  	prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefsEditor = prefs.edit();
		reset();				
	}
	
	private void placeTile(float angle) { 
    		
		// The bank tile's touch writes bankTouched and sets updatePoints instead of moving
		// creatures, and it works on a deep copy of the texture region.
		if (this.houseId.equalsIgnoreCase("0.png")) {
			tileSprite = new Sprite(0,0,tileSprite.getTextureRegion().deepCopy(), tileSprite.getVertexBufferObject()) {
				
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) { 

						prefsEditor.putString("bankTouched", houseId);
				        prefsEditor.putBoolean("updatePoints", true);
				        prefsEditor.commit();	
				        
				        return true; 	
				        
					};};			
		} else {
		
			//remove the existing
			CuteWall.scene.unregisterTouchArea(tileSprite);
			
			// The new sprite shares the old texture region. The old sprite was unregistered just
			// above, so its touch handler stops firing.
			tileSprite = new Sprite(0,0,tileSprite.getTextureRegion(), tileSprite.getVertexBufferObject()) {
				
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) { 

				        prefsEditor.putString("houseTouched", houseId);
						prefsEditor.commit();					
						 
				    	BallManager ballManager = BallManager.getInstance(context);
						
						// Moves this house's creatures to the touch, in 32-pixel units. Example: a touch
						// at x 170 gives 5.3125.
						ballManager.moveBall(houseId, pSceneTouchEvent.getX()/PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT, pSceneTouchEvent.getY()/PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT);
						
						return true;	 
					};};
		
		}
		
        // The radius is half the planet's height plus half the tile's height. Subtracting half the
        // tile's size from cx and cy turns the tile's top-left position into a centered one.
        // Example: a planet 300 high and a tile 60 high give a radius of 180, so at angle 90 the
        // tile lands at (cx, cy + 180).
        float height = planetSprite.getHeight()/2+tileSprite.getHeight()/2; 
				 
		float cx = planetSprite.getRotationCenterX()-tileSprite.getWidth()/2;
		float cy = planetSprite.getRotationCenterY()-tileSprite.getHeight()/2;
		float x, y;
		
		
		double angle2radians = Math.toRadians(angle);
        x = (float) (height * Math.cos(angle2radians) + cx);
        y = (float) (height * Math.sin(angle2radians) + cy);
       	
	    // Rotating by 90 plus the angle turns the sprite's top away from the planet, so its bottom
	    // edge faces the surface. Scaling about the bottom keeps that edge in place while the tile
	    // pulses.
	    tileSprite.setScaleCenterY(tileSprite.getHeight());
	    tileSprite.registerEntityModifier(pulseModifier); 	
           
        tileSprite.setPosition(x, y);
        tileSprite.setRotation(90+angle);
        
        // The z-index takes effect only through the sortChildren call below.
        tileSprite.setZIndex(-4);
        
        //add as a child to the planet
        planetSprite.attachChild(tileSprite);  
        	
		planetSprite.sortChildren();
        
	}
	
	private void placePresent(float angle) {
		
		// The present gets a deep copy of its texture region, and its touch writes only
		// presentTouched.
		presentSprite = new Sprite(0,0,presentSprite.getTextureRegion().deepCopy(), presentSprite.getVertexBufferObject()) {
			
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) { 
					
					prefsEditor.putString("presentTouched", houseId);
					prefsEditor.commit();					
					 
					return true;	 					
		};};	
	
        
        float height = planetSprite.getHeight()/2+presentSprite.getHeight()/2; 
				 
		float cx = planetSprite.getRotationCenterX()-presentSprite.getWidth()/2;
		float cy = planetSprite.getRotationCenterY()-presentSprite.getHeight()/2;
		float x, y;
		
		
		double angle2radians = Math.toRadians(angle);
        x = (float) (height * Math.cos(angle2radians) + cx);
        y = (float) (height * Math.sin(angle2radians) + cy);
      	
               
        // The text capacity is fixed at 8 and 6 characters, the lengths of the two sample strings,
        // so the counts set later must fit within them.
        daysText = new Text(0,0, this.font, "",("--- Days".length()),planetSprite.getVertexBufferObjectManager());
		hoursText = new Text(0,0, this.font,"",("-- Hrs").length(),planetSprite.getVertexBufferObjectManager());
			
		// The countdown texts are attached as children of the present, so their positions are
		// relative to it.
		updateCountdown();
           
        presentSprite.setPosition(x, y);
        presentSprite.setRotation(90+angle);
        presentSprite.setZIndex(-4);
        
        //add as a child to the planet
        planetSprite.attachChild(presentSprite); 
		planetSprite.sortChildren();
        
	}
		 
	/**
	 * Reloads the record before choosing what to show. Stages other than 1 leave both sprites
	 * detached, because reset detached them first.
	 */
	private void updateState() {
		
		loadRecord();
		
		if (stage == 1) {
			if (completed == 1) {
				showTile();
			} else {
				showPresent();
			}
		}
	
	}
	
	private void showPresent() { 		
		placePresent(angle);
		CuteWall.scene.registerTouchArea(presentSprite);
	}
	
	/**
	 * Elapsed time is truncated to whole hours before it is subtracted. Example: durationHours 48
	 * with 25.5 hours elapsed gives 25, which leaves 23. The result goes to zero or below once the
	 * duration has passed.
	 */
	private long hoursRemaining() {
		
		 long elapsedMillis = System.currentTimeMillis() - startTime;
   		
		 long hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis);
			
		 hours = durationHours - hours;
			
		 return hours;	
	}
	
	/**
	 * Only the first row is read. If there is no row, every field keeps its earlier value. An
	 * exception is ignored, and any fields read before it keep their new values.
	 */
	private void loadRecord() {

		try {
			GameDatabase dbHelper = GameDatabase.getInstance(this.context);
			
			Cursor cursor = dbHelper.queryByImage(houseId);
			
			if (cursor.moveToFirst()) {	
				
				houseName = cursor.getString(1);
				stage = cursor.getInt(3);
				completed = cursor.getInt(4);
				angle = cursor.getFloat(5);
				level = cursor.getInt(6);
				durationHours = cursor.getInt(7);
				startTime = cursor.getLong(8);
			}
			cursor.close();
			}
		catch (Exception e) {
			
		}
		
	}

	/**
	 * Updates the row by houseName, passing 0 as the last argument. Failures are only logged.
	 */
	private void saveRecord() {

		GameDatabase dbHelper = GameDatabase.getInstance(this.context);
			
		try {
			
			dbHelper.updateHouse(houseName, stage, completed, angle, 0);
			
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e));
		}
		
	}
	
	
	/**
	 * Touch areas are removed at once on the caller's thread. Detaching and rebuilding run on the
	 * update thread, so the scene graph changes between frames.
	 */
	public void reset() {
		
		//TIMER LOAD STATUS AND RELATIVELY POSITION
		
		CuteWall.scene.unregisterTouchArea(tileSprite);
		CuteWall.scene.unregisterTouchArea(presentSprite);
		
		
		CuteWall.engine.runOnUpdateThread(new Runnable() { 
		    @Override 
		    public void run() {
	        	presentSprite.detachSelf();
    			tileSprite.detachSelf();	
		    	updateState(); 
		  }
		});
		
	}
	
	public void unregisterTouch() {
		CuteWall.scene.unregisterTouchArea(tileSprite);
		CuteWall.scene.unregisterTouchArea(presentSprite);
	}
	
	/**
	 * Unregistering first means repeated calls never register a sprite twice. Only sprites
	 * attached to a parent become touchable.
	 */
	public void registerTouch() {
		unregisterTouch();
		if (tileSprite.hasParent()) CuteWall.scene.registerTouchArea(tileSprite);
		if (presentSprite.hasParent()) CuteWall.scene.registerTouchArea(presentSprite);
	}
	
	public void showTile() {
		
		placeTile(angle);
		CuteWall.scene.registerTouchArea(tileSprite);
		
	}

	/**
	 * Runs only while a countdown is active, and rereads the record so startTime and durationHours
	 * are current.
	 */
	public void updateCountdown() {
		if (stage == 1 && completed == 0) {
		
			loadRecord();
			 
			long hours = hoursRemaining();
			long days = 0;
				 
			// Here the method only marks the house complete, saves it and sets the update flag;
			// the swap from present to tile happens elsewhere through updateState.
			if (hours <= 0) {			
				completed = 1;
				
				saveRecord();
				
				SharedPreferences prefs= null;
			    SharedPreferences.Editor editor = null;
			    
				prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			    editor = prefs.edit();  
			    editor.putBoolean("update", true);
			    editor.commit();
				
			} else {
			
				// Detaching before attaching keeps each text attached to the present once, however
				// often this method runs.
				presentSprite.detachChild(daysText);
				presentSprite.attachChild(daysText);
				presentSprite.detachChild(hoursText);
				presentSprite.attachChild(hoursText);
							
				// Example: 53 hours give 2 days, and 53 − 48 leaves 5, so the texts read "2 Days"
				// and "5 Hrs".
				days = TimeUnit.HOURS.toDays(hours);	
						
				daysText.setText(days + " Days");
				
				// Both texts are centered across the present. The hours line starts 7 pixels above
				// the bottom of the days line.
				daysText.setPosition((presentSprite.getWidth()-daysText.getWidth())/2, 18);		
				
				hours = (int) (hours - (24 * days)); 
				
				hoursText.setText(hours + " Hrs");
				
				hoursText.setPosition((presentSprite.getWidth()-hoursText.getWidth())/2, daysText.getY()+daysText.getHeight()-7);	
			}
		}
		
	}	
	
}
