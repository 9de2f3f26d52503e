/*
 * Loads a two-frame creature sprite sheet into a 512x512 bilinear texture atlas. It keeps that
 * region, the vertex buffer manager and the vibrator service in one shared object. getInstance
 * builds the object only on its first call; later calls return it and ignore their arguments, so
 * the activity and scene from the first caller stay in use.
 */
package com.obvetro.game3;

import android.content.Context;
import android.os.Vibrator;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class CreatureAssets 
{
	ITiledTextureRegion creatureRegion;
	
	BaseGameActivity activity;
	Scene scene;
	VertexBufferObjectManager bufferManager;
	
	Vibrator vibrator;
	
	private static CreatureAssets instance = null;
	
	public CreatureAssets(final BaseGameActivity activity, Scene s)
	{
		this.activity = activity;
		this.scene = s;
		
		BitmapTextureAtlas creatureAtlas  = new BitmapTextureAtlas(this.activity.getTextureManager(),512,512,TextureOptions.BILINEAR);
		// The image is cut into 2 columns by 1 row, so the region holds two tiles with indices 0
		// and 1, placed at the atlas origin.
		this.creatureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(creatureAtlas, this.activity, "creatures/1.png",0,0,2,1);
		creatureAtlas.load();

		bufferManager = this.activity.getVertexBufferObjectManager();
		vibrator = (Vibrator) this.activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static synchronized CreatureAssets getInstance(final BaseGameActivity activity, Scene s)
	{
		if(instance == null)
			instance = new CreatureAssets(activity, s);
		
		return instance;
	}
}
