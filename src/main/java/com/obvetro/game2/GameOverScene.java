/*
 * Builds the game-over screen: a fresh overlay scene with the final score and star count,
 * try-again and back buttons, a ten-row high-score panel and a submit button. Textures and fonts
 * load once in the constructor, while getScene rebuilds every sprite, the preferences handle and
 * the score loader on each call. refreshScores reads those fields, so it must follow a getScene
 * call; it fills the two big numbers from shared preferences and credits coins from the star
 * count. Buttons switch state through SceneManager or start other activities with the game mode as
 * an extra.
 */
package com.obvetro.game2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreLoader;
import com.obvetro.cuteplanet.ScoreloopActivity;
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

public class GameOverScene extends Scene implements Scene.IOnAreaTouchListener {
	
	/**
	 * The scene that is actually returned and shown; this object only holds resources and acts as
	 * its area touch listener.
	 */
	Scene overlayScene;
			
	BitmapTextureAtlas bgAtlas,buttonAtlas;
	ITextureRegion bgRegion;
	ITiledTextureRegion tryAgainRegion, backRegion, submitRegion;
	ITextureRegion gameOverRegion, scoreRegion, hScoreRegion;
	BaseGameActivity activity;
	SmoothCamera camera;
	
	Text scoreText,starText;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * Replaced on every build; refreshScores and the high-score panel use whichever loader the
	 * latest getScene made.
	 */
	ScoreLoader scoreBoard;
	
	ArrayList scoreTexts = new ArrayList();
	
	private Font smallFont;
	private Font bigFont;
	
	/**
	 * Sent as the mode extra to both launched activities and passed to the score loader, so all
	 * three get the same mode.
	 */
	final int gameMode = 3;
	
	public GameOverScene(BaseGameActivity act, SmoothCamera cam) {
		activity = act;
		camera = cam;
		loadResources();
	}
	
	
/**
 * Adds the high-score panel and submit button to the given scene, fills the panel with ten
 * placeholder rows and hands those rows, with the mode, to a new ScoreLoader.
 */
private void buildScoreBoard(Scene out) {
		
		
		Sprite hScores = new Sprite(0,0,hScoreRegion,activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
					// Acts only on the down event and returns false, so this sprite never consumes
					// the touch.
					if(pSceneTouchEvent.isActionDown()) {
						scoreBoard.loadScores();
						SoundManager.getInstance().playSound(1);
						Intent i = new Intent (activity, LeaderboardsScreenActivity.class);
						i.putExtra("mode", gameMode);
						i.putExtra("leaderboard", 0);
						activity.startActivity(i);
					}
					
					return false;
				
			}
		};
		
		// Shows tile 1 while pressed and tile 0 after release; the activity starts on the up
		// event, and any other action, such as a move, returns false.
		final TiledSprite submitScore = new TiledSprite(0,0,submitRegion,activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				if(pSceneTouchEvent.isActionDown()) {
					SoundManager.createInstance(activity).playSound(1);
					setCurrentTileIndex(1);
				} else if(pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					
					Intent i = new Intent(activity, ScoreloopActivity.class);
					
					i.putExtra("mode", gameMode);
					activity.startActivity(i);
					
				}
				
				else return false;
				
				return true;
			}
		};
		
		// Puts the panel's centre at x 580, 20 px left of 600.
		hScores.setPosition(600-hScores.getWidth()/2 -20, 110);
		submitScore.setPosition(65, 393);
		
		out.registerTouchArea(hScores);
		out.registerTouchArea(submitScore);
		out.attachChild(submitScore);
		out.attachChild(hScores);
		
		int yOffset = 83, r = 0, xOffset = 0, c = 0;
		int listLength = 10;
  
		// Each row can hold up to 20 characters, the length of this string.
		int nameLength = "NAMENAMENAMENAMENAME".length();
		
  Text currentScoreText;  
	// A list of this board's own rows.
	scoreTexts = new ArrayList();
	// Lays out two columns of five: rows 0 to 4 at x 42 and rows 5 to 9 at x 212, 30 px apart from
	// y 83. For i = 7, xOffset is 170 and r is 2, so that row sits at (212, 143), relative to the
	// panel since the rows are its children.
	for(int i = 0; i < listLength; i++) {
		  if(i>4) {
			xOffset = 170;
			r = i-5;
		} else
			r = i;
		  c = 42+xOffset;
		  currentScoreText = new Text(c,yOffset+r*30,smallFont," ------",nameLength,activity.getVertexBufferObjectManager());
		  hScores.attachChild(currentScoreText);
		  scoreTexts.add(currentScoreText);
	  }
		
		scoreBoard = new ScoreLoader(activity,scoreTexts, gameMode);
}

	/**
	 * Runs once from the constructor, so every rebuilt scene reuses these atlases and fonts.
	 */
	private void loadResources() {
		
		bgAtlas = new BitmapTextureAtlas (activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas, activity, "games/ui/bgrh.png", 0, 0);
		bgAtlas.load ();
		
		buttonAtlas = new BitmapTextureAtlas (activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Button images are two frames across; the touch handlers show frame 0 when idle and frame
		// 1 while pressed.
		tryAgainRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/tryagain.png", 0, 0,2,1);
		backRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/back.png",0,101,2,1);
		gameOverRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/gameover.png",0,200);
		scoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/score.png",0,400);
		hScoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/hscore.png",500,400);
		submitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/submitscore.png", 0,850,2,1);
		buttonAtlas.load ();
		
		// The base path is set on the factory itself, so later font loads anywhere in the app also
		// resolve under fonts/.
		FontFactory.setAssetBasePath("fonts/");
		
		final BitmapTextureAtlas smallFontAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
 	   
 	   // The 25 px font is for the score rows and the 60 px font below for the final score and
 	   // stars; both share one colour.
 	   smallFont = FontFactory.createFromAsset(activity.getFontManager(),smallFontAtlas, activity.getAssets(), "myriadreg.ttf", 25, true, Color.parseColor("#fa6bb3"));
 	   
 	   final BitmapTextureAtlas bigFontAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
	   
	   bigFont = FontFactory.createFromAsset(activity.getFontManager(),bigFontAtlas, activity.getAssets(), "myriad.ttf", 60, true, Color.parseColor("#fa6bb3"));
	   
	   smallFont.load();
 	   bigFont.load();
		
	}
	
	/**
	 * Makes a new overlay scene on each run; after that, this object no longer refers to earlier
	 * overlays, their texts or their score loader.
	 */
	private Scene buildScene() {
		
		overlayScene = new Scene ();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
		
		// Both buttons show the pressed frame on down and switch state on up, returning true for
		// every action, moves included.
		TiledSprite tryAgainButton = new TiledSprite (0, 0, tryAgainRegion, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				if(pSceneTouchEvent.isActionDown()) { 
					SoundManager.createInstance(activity).playSound(1);
					setCurrentTileIndex(1);
				}
				else if(pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					
					// Try again moves to the main game state, while the back button below moves to
					// the menu.
					SceneManager.getInstance().setState(SceneManager.SceneState.MAINGAME);
				}
				
				return true;
			}
		};
		
		TiledSprite backButton = new TiledSprite (0, 0, backRegion, activity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				if(pSceneTouchEvent.isActionDown()) { 
					SoundManager.createInstance(activity).playSound(1);
					setCurrentTileIndex(1);		
				}
				
				else if(pSceneTouchEvent.isActionUp()) {
				
					setCurrentTileIndex(0);
					SceneManager.getInstance().setState(SceneManager.SceneState.MENU);
				}
				
				return true;
				
			}
		};
		
		 // Room for 11 characters, enough for any int: the longest, -2147483648, is exactly 11.
		 scoreText = new Text(0,0,bigFont,"0","-----------".length(),activity.getVertexBufferObjectManager());
		 starText = new Text(0,0,bigFont,"0","-----------".length(),activity.getVertexBufferObjectManager());
		
		Sprite gameOver = new Sprite (0, 0, gameOverRegion, activity.getVertexBufferObjectManager());
		Sprite score = new Sprite (0, 0, scoreRegion, activity.getVertexBufferObjectManager());
		Sprite background = new Sprite (0, 0, bgRegion, activity.getVertexBufferObjectManager());
		
		SpriteBackground bg = new SpriteBackground(background);

		gameOver.setPosition (400 - gameOver.getWidth () / 2, 25);
		score.setPosition (200 - score.getWidth () / 2 + 20, 110);
		scoreText.setPosition(125,172);
		starText.setPosition(190,283);
		tryAgainButton.setPosition (348, 393);
		backButton.setPosition (608, 393);
		
		overlayScene.setBackground(bg);
		overlayScene.attachChild (gameOver);
		overlayScene.attachChild (score);
		overlayScene.attachChild (tryAgainButton);
		overlayScene.attachChild (backButton);
		overlayScene.attachChild(scoreText);
		overlayScene.attachChild(starText);
		
		overlayScene.registerTouchArea (tryAgainButton);
		overlayScene.registerTouchArea (backButton);
		
		overlayScene.setOnAreaTouchListener (this);
		buildScoreBoard(overlayScene);
		
		return overlayScene;
	}
	
	public Scene getScene () {
		
		return buildScene ();
	}

	
	/**
	 * Needs a prior getScene, which sets scoreBoard, prefs and both texts. Missing keys read as 0,
	 * and the coins credited are twice the star count, so 7 stars add 14.
	 */
	public void refreshScores ()
	{
		scoreBoard.loadScores();
		
		String score = String.valueOf(prefs.getInt("finalScore",0));
		String stars = String.valueOf(prefs.getInt("starCount",0));
		
		scoreText.setText(score);
		starText.setText(stars);
		
		PointsManager pm = new PointsManager(activity);
		
		// Every call credits the coins again.
		pm.addCoins(prefs.getInt("starCount",0)*2);
		
	}
	
	/**
	 * Listener set on the overlay scene; it handles no touch and returns false for every area.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		
		return false;
	}
	
	
	
}
