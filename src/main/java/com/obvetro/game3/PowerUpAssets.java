/*
 * Loads the star, time and bomb images into one 512x512 bilinear atlas, stacked at y 0, 100 and
 * 210. It keeps those regions, the default shared preferences and an editor in one shared object.
 * getInstance creates the object only on its first call; later calls return it and ignore their
 * arguments.
 */
package com.obvetro.game3;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class PowerUpAssets 
{
	ITextureRegion starRegion;
	ITextureRegion timeRegion;
	ITextureRegion bombRegion;
	BaseGameActivity activity;
	Scene scene;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	
	private static PowerUpAssets instance = null;

	public PowerUpAssets(final BaseGameActivity activity, Scene s)
	{
		this.scene = s;
		this.activity = activity;
		
		BitmapTextureAtlas spriteAtlas  = new BitmapTextureAtlas(this.activity.getTextureManager(),512,512,TextureOptions.BILINEAR);
		
		starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spriteAtlas, this.activity, "gfx/cutestar75.png",0,0);
		timeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spriteAtlas, this.activity, "games/g4/time.png",0,100);
		bombRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(spriteAtlas, this.activity, "games/g4/bomb.png",0,210);
		
		spriteAtlas.load();
		
		// The editor is made once here, and writes through it reach storage only after commit or
		// apply.
		preferences        = PreferenceManager.getDefaultSharedPreferences(activity);
		preferencesEditor  = preferences.edit();
	}
	
	public static synchronized PowerUpAssets getInstance(final BaseGameActivity activity, Scene s)
	{
		if(instance == null)
			instance = new PowerUpAssets(activity, s);
		
		return instance;
	}
}
