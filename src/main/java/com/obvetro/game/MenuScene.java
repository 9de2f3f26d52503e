/*
 * Builds the main menu: a title and play, instructions, leaderboards, sound and quit buttons over
 * a background, plus an instructions popup on demand. The constructor loads three texture atlases,
 * and getScene then builds a new Scene on each call. buildScene stores the buttons in fields,
 * which showInstructions later uses to switch their touch handling off and back on. The sound
 * button keeps its state in default SharedPreferences under "soundOn", and the button's tile is
 * set from that key when the scene is built. Play and back go through SceneManager, leaderboards
 * opens an activity, and quit ends the process.
 */
package com.obvetro.game;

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

	
	BitmapTextureAtlas menuAtlas;
	BitmapTextureAtlas backgroundAtlas;
	ITextureRegion backgroundRegion,titleRegion;
	ITiledTextureRegion playRegion,instructionsRegion,soundRegion,quitRegion,leaderboardsRegion;
	ITextureRegion popupRegion;
	ITextureRegion closeRegion;
	/**
	 * Each buildScene call overwrites these fields, so showInstructions acts on the buttons of the
	 * latest scene.
	 */
	TiledSprite playButton;
	TiledSprite instructionsButton,leaderboardsButton,soundButton,quitButton;
	Sprite instructionsPopup;
	Sprite closePopupButton;
	BaseGameActivity activity;

	SmoothCamera camera;
	public MenuScene(BaseGameActivity activity,SmoothCamera camera)
	{
		this.activity=activity;
		this.camera=camera;
		loadResources();
	}
	/**
	 * The menu buttons sit in one atlas at vertical offsets 0, 101, 200, 300 and 400, with the
	 * title at 500. Each tiled region splits its image into two columns. Each atlas is loaded only
	 * after all of its regions are placed, so the upload includes every region.
	 */
	private void loadResources()
	{
		// Load all textures used in this scene
		
		menuAtlas=new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,TextureOptions.BILINEAR);
		playRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/play.png",0,0,2,1);
		instructionsRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/instructions.png",0,101,2,1);
		soundRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/sound.png",0,200,2,1);
		quitRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/quit.png",0,300,2,1);
		leaderboardsRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuAtlas, activity, "games/ui/leaderboards.png",0,400,2,1);
		titleRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(menuAtlas, activity, "games/ui/2.png",0,500);
		menuAtlas.load();
		
		backgroundAtlas=new BitmapTextureAtlas(activity.getTextureManager(), 512, 1024,TextureOptions.BILINEAR);
		backgroundRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, activity, "games/ui/bgr.png",0,0);
		backgroundAtlas.load();
		
		//Create and load instruction sprites
		
		BitmapTextureAtlas instMenuAtlas=new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,TextureOptions.BILINEAR);
		popupRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(instMenuAtlas, activity, "games/i/2.png",0,0);
		closeRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(instMenuAtlas, activity, "games/i/close.png",820,0);
		instMenuAtlas.load();
		
		
		
	}
	/**
	 * Makes the popup modal: the five menu buttons stop receiving touches, and only the close
	 * button is registered until it is released. A new popup and a new close sprite are created on
	 * every call.
	 */
	private void showInstructions(Scene s)
	{
		//Stop detecting other clicks
		s.unregisterTouchArea(instructionsButton);
		s.unregisterTouchArea(playButton);
		s.unregisterTouchArea(soundButton);
		s.unregisterTouchArea(quitButton);
		s.unregisterTouchArea(leaderboardsButton);
		instructionsPopup=new Sprite(0, 0,popupRegion,activity.getVertexBufferObjectManager());
		// The coordinates are relative to the popup, because the button is attached to it as a
		// child; it sits 10 pixels above the popup's top edge.
		closePopupButton=new Sprite(395, -10,closeRegion,activity.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				// Acts on up only. Detaching the popup also takes its child close button off
				// screen, and the button unregisters itself so it cannot fire again before the
				// menu buttons are registered again.
				if(event.isActionUp()){
					SoundManager.getOrCreateInstance(activity).playSound(1);
					
					// When pressed detach instructions and close button also release other listeners
					s.detachChild(instructionsPopup);
					s.unregisterTouchArea(this);
					s.registerTouchArea(instructionsButton);
					s.registerTouchArea(playButton);
					s.registerTouchArea(soundButton);
					s.registerTouchArea(quitButton);
					s.registerTouchArea(leaderboardsButton);
				}
				return true;
			}

		};
		// Centres the popup on (240, 400), the middle of the 480x800 camera.
		instructionsPopup.setPosition(240-instructionsPopup.getWidth()/2, 400-instructionsPopup.getHeight()/2);
		s.registerTouchArea(closePopupButton);
		instructionsPopup.attachChild(closePopupButton);
		s.attachChild(instructionsPopup);
		
	}
	private Scene buildScene()
	{
		// Create all entities
		// Attach touch listeners to buttons.
		// Using Sprite or TiledSprite as buttons
		
		Scene scene=new Scene();
		
		//Get preferences
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.activity);
		// This one editor is captured by the sound button's handler and reused on every toggle.
		final SharedPreferences.Editor prefsEditor=prefs.edit();
		playButton=new TiledSprite(0, 0, playRegion,activity.getVertexBufferObjectManager()){
			
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				
				// Down plays the click and shows tile 1 as pressed; up restores tile 0 and
				// switches to the main game.
				if(event.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
					
				}
				else if(event.isActionUp())
				{
					this.setCurrentTileIndex(0);
					SceneManager.getInstance().setCurrentSceneType(SceneManager.SceneType.MAINGAME);

				}
				return true;
			}
		};
		
		instructionsButton=new TiledSprite(0, 0, instructionsRegion,activity.getVertexBufferObjectManager()){
			
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				
				if(event.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
					
				}
				else if(event.isActionUp())
				{
					this.setCurrentTileIndex(0);
					// Show instruction popup,also overlay close button.
					showInstructions(scene);
					
					
				}
				return true;
			}
		};
		// Sends mode 1 and leaderboard 0, the same values GameOverScene sends when it opens this
		// screen.
		leaderboardsButton=new TiledSprite(0,0,leaderboardsRegion,activity.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				
				if(event.isActionDown())
				{
	
					SoundManager.getOrCreateInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
					
				}
				else if(event.isActionUp())
				{
					this.setCurrentTileIndex(0);
					//Pop up leaderboards
					
					Intent i = new Intent(activity,LeaderboardsScreenActivity.class);
					i.putExtra("mode", 1);
					i.putExtra("leaderboard", 0);
					activity.startActivity(i);
				}
				return true;
			}
		};
		soundButton=new TiledSprite(0, 0, soundRegion,activity.getVertexBufferObjectManager()){
			
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				
				// Acts only on up, with no pressed look. The stored flag picks the direction:
				// true, which is also the default when the key is unset, turns sound off and shows
				// tile 1, while false turns it on and shows tile 0. Sound is enabled before the
				// click plays, so the click is heard only when switching sound on.
				if(event.isActionUp())
				{
					//set sound checked state etc
					if(prefs.getBoolean("soundOn",true))
					{
						SoundManager.getOrCreateInstance(activity).soundEnabled=false;
						prefsEditor.putBoolean("soundOn",false);
						prefsEditor.commit();
						this.setCurrentTileIndex(1);
						 
					}
					else
					{
						SoundManager.getOrCreateInstance(activity).soundEnabled=true;
						SoundManager.getOrCreateInstance(activity).playSound(1);
						prefsEditor.putBoolean("soundOn",true);
						prefsEditor.commit();
						this.setCurrentTileIndex(0);
					}
					
					prefsEditor.commit();
				}
				return true;
			}
		};
		
		quitButton=new TiledSprite(0, 0, quitRegion,activity.getVertexBufferObjectManager()){
			
			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				
				if(event.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
				}
				else if(event.isActionUp())
				{
					
					//quit
					this.setCurrentTileIndex(0);
					// Ends the whole process at once; no scene switch or SceneManager call runs
					// first.
					android.os.Process.killProcess(android.os.Process.myPid());
					activity.finish();
					
				}
				return true;
			}
		};
		// Uses the same default of true as the handler, so on a fresh install the button shows
		// tile 0 and sound is on.
		if(prefs.getBoolean("soundOn",true))
		{
			soundButton.setCurrentTileIndex(0);
		}
		else
		{
			soundButton.setCurrentTileIndex(1);
		}
		
		Sprite title;
		title=new Sprite(0, 0,titleRegion,activity.getVertexBufferObjectManager());
		
		
		//Set Background for menu
		Sprite bgr=new Sprite(0, 0, backgroundRegion,activity.getVertexBufferObjectManager());
		SpriteBackground bgrSprite = new SpriteBackground(bgr);
		
		//Trying to center the options
		title.setPosition(240-title.getWidth()/2, 50);
		playButton.setPosition(240-playButton.getWidth()/2, 430);
		instructionsButton.setPosition(240-instructionsButton.getWidth()/2, 540);
		leaderboardsButton.setPosition(240-leaderboardsButton.getWidth()/2, 610);
		soundButton.setPosition(57, 680);
		quitButton.setPosition(306, 680);
		
		
		scene.setBackground(bgrSprite);
		scene.attachChild(title);
		scene.attachChild(playButton);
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
	 * Each call builds a separate scene with new buttons, which replace the button fields.
	 */
	public Scene getScene()
	{
		Scene s=buildScene();
		onCreated();
		return s;
	}

	private void onCreated() {

	}

}
