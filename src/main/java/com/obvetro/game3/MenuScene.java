/*
 * Builds the main menu. The constructor loads the menu, background and popup textures, and build
 * then makes a new Scene with a background, a logo and five tiled buttons in a column. Most
 * buttons show tile 1 while pressed and tile 0 on release. Release then starts the game through
 * SceneManager, opens the instructions popup, opens the leaderboards activity, toggles sound or
 * ends the process. The sound setting is kept both in default shared preferences under "soundOn"
 * and in the SoundManager flag, and the sound button's tile mirrors it.
 */
package com.obvetro.game3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class MenuScene extends Scene
{
	Sprite closeSprite;
	BitmapTextureAtlas backgroundAtlas;
	ITextureRegion backgroundRegion;
	BitmapTextureAtlas menuAtlas;
	TiledSprite playButton;
	ITiledTextureRegion playRegion;
	ITiledTextureRegion instructionsRegion;
	TiledSprite instructionsButton;
	Sprite popupSprite;
	TiledSprite soundButton;
	ITiledTextureRegion soundRegion;
	TiledSprite quitButton;
	ITiledTextureRegion quitRegion;
	ITiledTextureRegion leaderboardsRegion;
	ITextureRegion logoRegion;
	ITextureRegion closeRegion;
	ITextureRegion popupBackgroundRegion;
	TiledSprite leaderboardsButton;
	BaseGameActivity activity;
	SmoothCamera camera;




	/**
	 * Loading textures here means every region exists before build creates the buttons; this scene
	 * itself stays empty, because build returns a separate Scene.
	 */
	public MenuScene(BaseGameActivity a, SmoothCamera c)
	{
		super();
		this.activity = a;
		this.camera = c;
		this.loadTextures();
	}

	// Shows the instructions popup and disables the menu buttons until it is closed
	private void showPopup(final Scene scene)
	{
		// With the five buttons unregistered, only the popup's close sprite reacts to touches; its
		// release handler registers them again.
		scene.unregisterTouchArea(instructionsButton);
		scene.unregisterTouchArea(playButton);
		scene.unregisterTouchArea(soundButton); 
		scene.unregisterTouchArea(quitButton);
		scene.unregisterTouchArea(leaderboardsButton);

		// The popup starts at the origin because its size, which comes from the region, is needed
		// to center it below.
		popupSprite = new Sprite(0, 0, popupBackgroundRegion, activity.getVertexBufferObjectManager());



		// The close sprite is attached as a child of the popup, so (700, -10) is relative to the
		// popup's corner, not to the scene.
		closeSprite = new Sprite(700, -10, closeRegion,activity.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// Detaching the popup also removes the close sprite drawn as its child. Each
				// opening of the popup builds new sprites.
				if(pSceneTouchEvent.isActionUp())
				{
					SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
						
					scene.detachChild(popupSprite);
					scene.unregisterTouchArea(this);
					scene.registerTouchArea(instructionsButton);
					scene.registerTouchArea(playButton); 
					scene.registerTouchArea(soundButton);
					scene.registerTouchArea(quitButton);
					scene.registerTouchArea(leaderboardsButton);
				}
				return true;	
			}
		};


		// Centers the popup on the point (400, 240); for example, a 600x400 popup lands at (100,
		// 40).
		popupSprite.setPosition( (400 - popupSprite.getWidth()/2), 240 - popupSprite.getHeight()/2);
		scene.registerTouchArea(closeSprite);
		popupSprite.attachChild(closeSprite);



		scene.attachChild(popupSprite);
	}
 
	private void loadTextures()
	{
		// Regions are stacked in one atlas by y offset (0, 101, 200, 300, 400, then the logo at
		// 500), so an image taller than the gap to the next offset would overlap it.
		menuAtlas = new BitmapTextureAtlas(activity.getTextureManager(),1024,1024,TextureOptions.BILINEAR);
		// Two columns by one row give tile 0 for the normal look and tile 1 for the pressed look.
		playRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/play.png", 0, 0,2,1);
		instructionsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/instructions.png", 0, 101,2,1);
		soundRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/sound.png", 0, 200,2,1);
		quitRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/quit.png", 0, 300,2,1);
		leaderboardsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/leaderboards.png", 0, 400,2,1);
		logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(menuAtlas, activity, "games/ui/6.png", 0, 500);
		menuAtlas.load();

		backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(),1024,512,TextureOptions.BILINEAR);
		backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, activity, "games/ui/bgrh.png", 0,0);
		backgroundAtlas.load();

		BitmapTextureAtlas popupAtlas = new BitmapTextureAtlas(activity.getTextureManager(),1024,1024,TextureOptions.BILINEAR);
		popupBackgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(popupAtlas, activity, "games/i/6.png", 0, 0);
		// The close image sits at x 820, to the right of the popup background in the same atlas.
		closeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(popupAtlas, activity, "games/i/close.png", 820, 0);
		popupAtlas.load();

	}




	/**
	 * Each call makes a new Scene and overwrites the button fields, so showPopup acts on the most
	 * recently built buttons. The preferences and editor are final so the touch handlers can
	 * capture them.
	 */
	private Scene createButtons()
	{
		final Scene scene = new Scene();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor editor = sp.edit();

		playButton = new TiledSprite(0, 0, playRegion, activity.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{

				// Touches that are neither down nor up, such as moves, change nothing but are
				// still consumed by returning true.
				if(pSceneTouchEvent.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
					setCurrentTileIndex(1);
				}

				else if (pSceneTouchEvent.isActionUp())
				{
					setCurrentTileIndex(0);
					// switchScene with MAINGAME calls startGame on the game screen, so
					// SceneManager.createScenes must have run before this release.
					SceneManager.getInstance().switchScene(SceneManager.SceneType.MAINGAME);
				}
				return true;	
			}
		};


		instructionsButton = new TiledSprite(0, 0, instructionsRegion, activity.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{


				if(pSceneTouchEvent.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
					setCurrentTileIndex(1);
				}

				else if (pSceneTouchEvent.isActionUp())
				{
					setCurrentTileIndex(0);
					showPopup(scene);

				}
				return true;	
			}
		};

		leaderboardsButton = new TiledSprite(0, 0, leaderboardsRegion, activity.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{

				if(pSceneTouchEvent.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
					setCurrentTileIndex(1);
				}

				else if (pSceneTouchEvent.isActionUp())
				{
					setCurrentTileIndex(0);
					// Opens the leaderboards activity, passing 5 for "mode" and 0 for
					// "leaderboard".
					Intent intent = new Intent(activity,LeaderboardsScreenActivity.class);
					intent.putExtra("mode", 5);
					intent.putExtra("leaderboard", 0);
					activity.startActivity(intent);
				}
				return true;	
			}
		};


		soundButton =  new TiledSprite(0, 0, soundRegion, activity.getVertexBufferObjectManager())
		{

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// Sound toggles only on release and shows no pressed tile; here tile 0 means sound
				// on and tile 1 means off. The stored value defaults to true when it is missing.
				if (pSceneTouchEvent.isActionUp())
				{		
					if(sp.getBoolean("soundOn", true))
					{
						SoundManager.getOrCreateInstance(activity).soundOn = false;
						editor.putBoolean("soundOn", false);
						editor.commit();
						setCurrentTileIndex(1);
					}
					else
					{
						SoundManager.getOrCreateInstance(activity).soundOn = true;
						// The click plays only when sound is being turned on, after the flag is
						// set.
						SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
						editor.putBoolean("soundOn", true);	
						editor.commit();
						setCurrentTileIndex(0);
					}
					editor.commit();					
				}
				return true;	
			}
		};


		quitButton = new TiledSprite(0, 0, quitRegion, activity.getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
					setCurrentTileIndex(1);
				}

				else if (pSceneTouchEvent.isActionUp())
				{

					setCurrentTileIndex(0);	

					// Ends the app's own process by its pid.
					android.os.Process.killProcess(android.os.Process.myPid());
					activity.finish();

				}
				return true;	
			}
		};


		// The button starts on the tile for the stored setting; with nothing stored, the default
		// of true shows tile 0 (on).
		if(sp.getBoolean("soundOn", true)){soundButton.setCurrentTileIndex(0);}
		else{soundButton.setCurrentTileIndex(1);}
		Sprite logoSprite = new Sprite(0, 0,logoRegion, activity.getVertexBufferObjectManager());
		Sprite backgroundSprite = new Sprite(0, 0, backgroundRegion,activity.getVertexBufferObjectManager());
		SpriteBackground background = new SpriteBackground(backgroundSprite);

		// The logo is centered vertically on y 240 at x 35, and every button is centered
		// horizontally on x 630.
		logoSprite.setPosition(35,240 - logoSprite.getHeight()/2);
		playButton.setPosition(630 - playButton.getWidth()/2, 50);
		instructionsButton.setPosition(630 - instructionsButton.getWidth()/2, 165);
		leaderboardsButton.setPosition(630 - leaderboardsButton.getWidth()/2, 238);
		soundButton.setPosition(630 - soundButton.getWidth()/2,312);
		quitButton.setPosition(630 - quitButton.getWidth()/2,384);

		scene.setBackground(background);
		scene.attachChild(logoSprite);
		scene.attachChild(playButton);
		// Each button is attached so it is drawn and registered so it gets touches; a button that
		// is attached but not registered is drawn but ignores touches.
		scene.registerTouchArea(playButton);
		scene.attachChild(instructionsButton);
		scene.registerTouchArea(instructionsButton);
		scene.attachChild(leaderboardsButton);
		scene.registerTouchArea(leaderboardsButton);
		scene.attachChild(soundButton);
		scene.registerTouchArea(soundButton);
		scene.attachChild(quitButton);
		scene.registerTouchArea(quitButton);

		return scene;
	}

	/**
	 * Has no effect; build calls it after creating the buttons.
	 */
	public void reset()
	{
		return;
	}

	/**
	 * Returns a new scene on every call rather than this object.
	 */
	public Scene build()
	{
		Scene scene = createButtons();
		reset();

		return scene;
	}

}
