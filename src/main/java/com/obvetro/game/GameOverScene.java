/*
 * Builds the game-over screen: a title, the last score and star count, retry and back buttons, and
 * a ten-row leaderboard panel with a submit button. The constructor loads every texture and font
 * once, and each getScene call builds a fresh Scene through createScene, which adds the scoreboard
 * last. createScene stores the preferences, the two texts and the ScoreLoader in fields, and
 * updateScores reads them, so it only works after getScene has run. Each sprite handles its own
 * touches in its onAreaTouched override; the listener this class registers on the scene returns
 * false for every area.
 */
package com.obvetro.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.obvetro.cuteplanet.ScoreloopActivity;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreLoader;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.util.ArrayList;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class GameOverScene extends Scene implements Scene.IOnAreaTouchListener
{
	/**
	 * Holds the scene built by the latest createScene call and is replaced on each call.
	 */
	Scene scene;
	BitmapTextureAtlas atlas;
	ITextureRegion backgroundRegion;
	BitmapTextureAtlas buttonAtlas;
	ITiledTextureRegion retryRegion,backRegion,submitRegion;
	ITextureRegion gameOverRegion,scoreRegion,hscoreRegion;
	Text scoreText,starText;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ScoreLoader leaderboardTable;
	private Font  scoreFont;
	private Font titleFont;

	/**
	 * Holds the ten row texts built in addScoreboard, which are then handed to ScoreLoader; it is
	 * cleared before refilling so a rebuild starts with exactly ten rows.
	 */
	ArrayList scoreTexts=new ArrayList();
	
	/**
	 * Passed as the "mode" extra to both the leaderboard and the submit activities and to
	 * ScoreLoader, so all three get the same value.
	 */
	final int mode=1;
	BaseGameActivity activity;
	SmoothCamera camera;
	/**
	 * Only loads resources; scene, prefs, the texts and leaderboardTable stay unset until getScene
	 * runs.
	 */
	public GameOverScene(BaseGameActivity activity,SmoothCamera camera)
	{
		this.activity=activity;
		this.camera=camera;
		loadResources();
	}


	/**
	 * Adds the tappable leaderboard panel and the submit button, lays ten score rows over the
	 * panel, then binds a ScoreLoader to those rows.
	 */
	private void addScoreboard(Scene scene)
	{
		Sprite scoreboard=new Sprite(0, 0, hscoreRegion, activity.getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				// Reloads scores and then opens the leaderboard screen with leaderboard 0;
				// returning false leaves the touch unconsumed.
				if(event.isActionDown())
				{	
					leaderboardTable.loadScores();
					SoundManager.getInstance().playSound(1);
					Intent i = new Intent(activity,LeaderboardsScreenActivity.class);
					i.putExtra("mode", mode);
					i.putExtra("leaderboard", 0);
					activity.startActivity(i);
				}
				return false;
			}
			
		};
		
		TiledSprite uploadButton=new TiledSprite(0, 0, submitRegion,activity.getVertexBufferObjectManager()){
			
			@Override  
			public boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX,float pTouchAreaLocalY) {
				// Down shows tile 1 as the pressed look; up restores tile 0 and opens the submit
				// activity, and both events are reported as handled.
				boolean handled = false;
				if(event.isActionDown())
				{
					SoundManager.getOrCreateInstance(activity).playSound(1);
					this.setCurrentTileIndex(1);
					handled = true;
				}
				else if(event.isActionUp())
				{
					this.setCurrentTileIndex(0);
					handled = true;
					Intent i = new Intent(activity,ScoreloopActivity.class);
					i.putExtra("mode", mode);
					activity.startActivity(i);
				}
				return handled;
			}
		};
		// Half of the 480-wide camera set in Main is 240, so subtracting half a sprite's width
		// centres it horizontally.
		scoreboard.setPosition(240-scoreboard.getWidth()/2, 375);
		uploadButton.setPosition(240-uploadButton.getWidth()/2, 650);
		scene.registerTouchArea(scoreboard);
		scene.registerTouchArea(uploadButton);
		scene.attachChild(uploadButton);
		scene.attachChild(scoreboard);
		
		scoreTexts.clear();
		// Lays out two columns of five: rows 0 to 4 use x offset 0 and y=i, rows 5 to 9 use x
		// offset 170 and y=i-5. For example, i=7 gives y=2, so the text sits at (212, 143) inside
		// the panel, since 30*2+53+30=143.
		for(int i=0;i<10;i++)
		{
			int x=0,y=0;
			if(i>4)
			{
				x=170;
				y=i-5;
			}
			else
			{
				x=0;
				y=i;
			}
			
			// The capacity comes from a 20-character string, so each row can hold at most 20
			// characters.
			Text scoreText=new Text(x+42, 30*y+53+30*1, scoreFont, String.format(" ------"), "NAMENAMENAMENAMENAME".length(), activity.getVertexBufferObjectManager());
			scoreboard.attachChild(scoreText);
			scoreTexts.add(scoreText);
		}
		
		
		// Created only after the rows exist, because it receives the filled list.
		leaderboardTable=new ScoreLoader(activity,scoreTexts,mode);
		
	}
	
	/**
	 * All button and banner regions share one 1024x1024 atlas at fixed offsets. Each tiled region
	 * splits its image into two columns, with tile 0 as normal and tile 1 as pressed. The font
	 * base path is set before either font is created, because createFromAsset looks up the file
	 * name under it.
	 */
	private void loadResources()
	{
		
		// Load backgroundregion
		atlas=new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		backgroundRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, activity, "games/ui/bgr.png",0,0);
		atlas.load();
		
		
		//Load button atlas for all buttons
		buttonAtlas=new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		retryRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/tryagain.png",0,0,2,1);
		backRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/back.png",0,101,2,1);
		
		gameOverRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/gameover.png",0,200);
		scoreRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/score.png",0,400);
		hscoreRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/hscore.png",500,400);
		submitRegion=BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/submitscore.png",0,850,2,1);
		buttonAtlas.load();
		
		FontFactory.setAssetBasePath("fonts/");
		final BitmapTextureAtlas scoreFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		scoreFont=FontFactory.createFromAsset(activity.getFontManager(), scoreFontTexture, activity.getAssets(), "myriadreg.ttf", 25, true, Color.parseColor("#fa6bb3"));
		
		final BitmapTextureAtlas titleFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		titleFont=FontFactory.createFromAsset(activity.getFontManager(), titleFontTexture, activity.getAssets(), "myriad.ttf", 60, true, Color.parseColor("#fa6bb3"));
		
		scoreFont.load();
		titleFont.load();
		
	}
	/**
	 * Every call creates new sprites and texts over the already loaded textures and reads the
	 * default preferences again.
	 */
	private Scene createScene()
	{
		scene=new Scene();
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this.activity);
		prefsEditor=prefs.edit();
		
		// Down plays the click and shows tile 1; up restores tile 0 and asks SceneManager for the
		// main game. Returning true keeps the whole gesture on this button.
		TiledSprite retryButton=new TiledSprite(0, 0, retryRegion,activity.getVertexBufferObjectManager()){
			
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
					SceneManager.getInstance().setCurrentSceneType(SceneManager.SceneType.MAINGAME);
				}
				return true;
			}
		};
		
		// Uses the same press pattern as retry, but up switches to the menu.
		TiledSprite backButton=new TiledSprite(0, 0, backRegion,activity.getVertexBufferObjectManager()){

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
 					SceneManager.getInstance().setCurrentSceneType(SceneManager.SceneType.MENU);
				}
				return true;
			}
			
		};
		
		
		// Both texts start as "0" with room for 11 characters, and updateScores later fills them.
		scoreText=new Text(0, 0,titleFont, "0",  "-----------".length(), activity.getVertexBufferObjectManager());
		starText=new Text(0, 0,titleFont, "0",  "-----------".length(), activity.getVertexBufferObjectManager());
		Sprite gameOver=new Sprite(0, 0, gameOverRegion,activity.getVertexBufferObjectManager());
		Sprite scoreSprite=new Sprite(0, 0, scoreRegion,activity.getVertexBufferObjectManager());
		
		Sprite bgr=new Sprite(0, 0, backgroundRegion,activity.getVertexBufferObjectManager());
		SpriteBackground bgrSprite = new SpriteBackground(bgr);
		
		gameOver.setPosition(240-gameOver.getWidth()/2,25);
		scoreSprite.setPosition(240-scoreSprite.getWidth()/2,110);
		// The score goes under the score banner at y 172 and the star count lower, at y 283.
		scoreText.setPosition(125,110+62);
		starText.setPosition(190,222+61);
		retryButton.setPosition(55,720);
		backButton.setPosition(300,720);
		
		
		
		scene.setBackground(bgrSprite);
		scene.attachChild(gameOver);
		
		
		scene.attachChild(scoreSprite);
	
		scene.attachChild(retryButton);
		scene.attachChild(backButton);
		
		scene.attachChild(scoreText);
		scene.attachChild(starText);
		
		scene.registerTouchArea(retryButton);
		scene.registerTouchArea(backButton);
		// This listener returns false for every area, so the sprite overrides alone decide what a
		// touch does.
		scene.setOnAreaTouchListener(this);
		
		
		//Add leaderboards
		addScoreboard(scene);
		
		return scene;
	}
	public Scene getScene()
	{
		return createScene();
	}
	/**
	 * Missing keys count as 0. Every call credits starCount*2 coins again, e.g. 7 stars add 14;
	 * the SCORE state calls this each time it shows the scene.
	 */
	public void updateScores()
	{
		// Load prefs and update values
		leaderboardTable.loadScores();
		// Reads the stored ints directly into the texts; prefs and both texts must already exist
		// from createScene.
		scoreText.setText(String.valueOf(prefs.getInt("finalScore",0)));
		starText.setText(String.valueOf(prefs.getInt("starCount",0)));
		new PointsManager(activity).addCoins(prefs.getInt("starCount",0)*2);
		
	}

	@Override
	public boolean onAreaTouched(TouchEvent event, Scene.ITouchArea area, float touchX,
			float touchY) {
		return false;
	}
	
	
	
}
