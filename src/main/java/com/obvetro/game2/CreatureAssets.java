/*
 * Loads a sprite sheet of two tiles (two columns, one row) from "creatures/1.png" into a 512x512
 * atlas. It also keeps the activity's vertex buffer manager and vibrator service for use
 * elsewhere. getInstance builds the object on its first call and, on every later call, returns
 * that same object and ignores its arguments.
 */
package com.obvetro.game2;

import android.app.Activity;
import android.os.Vibrator;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class CreatureAssets {
	
	private static CreatureAssets instance = null;
	Vibrator vibrator;
	VertexBufferObjectManager vertexBufferObjectManager;
	ITiledTextureRegion creatures;
	
	
	BaseGameActivity activity;
	Scene scene;
	
	public CreatureAssets(BaseGameActivity activity, Scene scene){
		this.activity = activity;
		this.scene = scene;
		
		BitmapTextureAtlas creatureAtlas = new BitmapTextureAtlas(this.activity.getTextureManager(),512,512,TextureOptions.BILINEAR);
		// A grid of 2 columns and 1 row splits the image into two tiles side by side, each half
		// the image's width.
		this.creatures = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(creatureAtlas,activity,"creatures/1.png",0,0,2,1);
		creatureAtlas.load();
		
		this.vertexBufferObjectManager = activity.getVertexBufferObjectManager();
		this.vibrator = (Vibrator)activity.getSystemService(Activity.VIBRATOR_SERVICE);
	}
	
	public static synchronized CreatureAssets getInstance(BaseGameActivity activity, Scene scene){
		if (instance == null){
			instance = new CreatureAssets(activity,scene);
		}
		return instance;
	}


}
