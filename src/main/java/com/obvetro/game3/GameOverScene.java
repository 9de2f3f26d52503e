/*
 * Loads textures and fonts once in the constructor, then builds a fresh Scene on every getScene
 * call. That scene holds the background, title and score images, try-again and back buttons that
 * switch scenes through SceneManager when released, two large texts for score and stars, and a
 * high-score panel. buildHighScores attaches ten small placeholder texts to the panel in two
 * columns of five and hands them to a new ScoreLoader. updateScores must run after getScene, since
 * it uses the prefs, texts and loader that createScene sets up. The class extends Scene but
 * returns a separate Scene object, and serves only as that scene's area touch listener.
 */
package com.obvetro.game3;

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

	//EXTERNAL
	BaseGameActivity activity;
	SmoothCamera camera;
	
	// Scene elements
	Scene gameOverScene;
	/**
	 * Replaced by a new Text on each createScene, so updateScores writes to the scene built most
	 * recently.
	 */
	Text scoreText;
	Text starText;	//counter for stars collected by player
	
	// Textures
	BitmapTextureAtlas bgAtlas;
	ITextureRegion bgRegion;
	BitmapTextureAtlas uiAtlas;
	ITiledTextureRegion tryAgainRegion, backRegion, submitRegion;
	ITextureRegion gameOverRegion, scoreRegion, hiScoreRegion;

	//High Score keepers
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ScoreLoader highScoreList;
	/**
	 * Holds the high-score Text slots; buildHighScores replaces it with a new list each time.
	 */
	ArrayList scoreTexts = new ArrayList();
	/**
	 * Two columns of this many rows give 10 slots.
	 */
	final int maxEntries = 5;

	// Fonts
	private Font smallFont;
	private Font largeFont;


	/*
	 * Constructor
	 */
	public GameOverScene(BaseGameActivity activity, SmoothCamera camera) {
		this.activity = activity;
		this.camera = camera;
		
		loadResources();
	}

	/*
	 * Set up high score table and register touch events
	 */
	private void buildHighScores(Scene scene) {
		
		// Touching down on the panel reloads scores, plays sound 1 and opens the leaderboard
		// screen with extras mode 5 and leaderboard 0. Returning false leaves the touch unclaimed.
		Sprite highScore = new Sprite(0, 0, hiScoreRegion,
				activity.getVertexBufferObjectManager()){
 
		     	@Override
		     	public boolean onAreaTouched( final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

		     		if(pSceneTouchEvent.isActionDown()){

		     			//Get the scores for the leaderboard
		     			highScoreList.loadScores();
		     			SoundManager.getInstance().playSoundEffect(1);
		     			Intent launchLbIntent = new Intent(activity, LeaderboardsScreenActivity.class);
		     			launchLbIntent.putExtra("mode", 5);
		     			launchLbIntent.putExtra("leaderboard", 0);
		     			activity.startActivity(launchLbIntent);
		     		}
		     		return false;

		     	}

		};
		
		// Shows tile 1 while pressed and tile 0 on release, then opens ScoreloopActivity with mode
		// 5; any other action returns false.
		TiledSprite submitHS = new TiledSprite(0, 0, submitRegion, activity.getVertexBufferObjectManager()) {
			
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.isActionDown()) {
					SoundManager.getOrCreateInstance(activity).playSoundEffect(1);
					this.setCurrentTileIndex(1);
				} else if (pSceneTouchEvent.isActionUp()) {
					this.setCurrentTileIndex(0);
					
					Intent slActivity = new Intent(activity, ScoreloopActivity.class);
	    			slActivity.putExtra("mode", 5);
					activity.startActivity(slActivity);
				}
				else
					return false;
				return true;
			}
			
		};
		
		// Set position of objects
		highScore.setPosition(600 - (highScore.getWidth() / 2) - 20, 110);
		submitHS.setPosition(65, 393);
		// Register touch detection on objects
		scene.registerTouchArea(highScore);
		scene.registerTouchArea(submitHS);
		scene.attachChild(submitHS);
		// The panel is attached after the submit button, so it is drawn over it where they
		// overlap.
		scene.attachChild(highScore);
		
		// Create text objects for the number of entries
		// Set starting position
		int xStart = 0;
		int yStart = 83;
		int spaceLines = 30;
		int xRowSep = 42;
		int yCount = 0;
		// A list of this board's own slots.
		scoreTexts = new ArrayList();
		
		// Indices 0 to 4 fill the left column at x 42, and 5 to 9 fill the right at x 212 with
		// rows counted again from 0. For example, i = 7 gives xStart 170 and yCount 2, so the text
		// goes to (212, 143).
		for (int i = 0; i < maxEntries * 2; i++) {
			if (i > maxEntries - 1) {
				xStart = 170;
				yCount = i - maxEntries;
			} else {
				yCount = i;
				xStart =  0;
			}
			// Positions are relative to the panel, since each text is its child. The capacity is
			// the 20 characters of the sample string.
			Text tempText = new Text(xStart + xRowSep, yStart + (yCount * spaceLines), smallFont, " ------",
					"NAMENAMENAMENAMENAME".length(),
					activity.getVertexBufferObjectManager());
			highScore.attachChild(tempText);
			scoreTexts.add(tempText);
		}
		// Each build hands ScoreLoader its own list of ten texts.
		highScoreList = new ScoreLoader(activity, scoreTexts, maxEntries);
	}

	/*
	 * Load scene resources (sprites and custom fonts)
	 */
	private void loadResources() {
		// Load Menu Background Image
		bgAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024,
				1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				bgAtlas, activity, "games/ui/bgrh.png", 0, 0);
		bgAtlas.load();
		
		// Load UI Elements
		uiAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024,
				1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA); 
		// Regions
		tryAgainRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(uiAtlas, activity,
						"games/ui/tryagain.png", 0, 0, 2, 1);
		// Every asset gets its own offset in one 1024x1024 atlas so regions don't overlap. Tiled
		// regions are 2 columns by 1 row, where tile 0 is normal and tile 1 is pressed.
		backRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(uiAtlas, activity, "games/ui/back.png",
						0, 101 , 2, 1);
		gameOverRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(uiAtlas, activity, "games/ui/gameover.png",
						0, 200);
		scoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				uiAtlas, activity, "games/ui/score.png", 0, 400);
		hiScoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				uiAtlas, activity, "games/ui/hscore.png", 500, 400);
		submitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				uiAtlas, activity, "games/ui/submitscore.png", 0, 850,
				2, 1);			
								
		// Loaded only after every region has been placed on the atlas.
		uiAtlas.load();
		
		//Custom fonts
		FontFactory.setAssetBasePath("fonts/");
		
		//small font
		final BitmapTextureAtlas smallFontTexture = new BitmapTextureAtlas(activity
				.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Small font at 25 px with antialiasing, used for the high-score slots.
		smallFont = FontFactory.createFromAsset(activity.getFontManager(),
				smallFontTexture, activity.getAssets(), "myriadreg.ttf", 25,
				true, Color.parseColor("#fa6bb3"));
		
		//large font
		final BitmapTextureAtlas font = new BitmapTextureAtlas(activity
				.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR);
		// Large font at 60 px for the score and star counters; its atlas uses plain BILINEAR
		// rather than premultiplied alpha.
		largeFont = FontFactory.createFromAsset(activity.getFontManager(),
				font, activity.getAssets(), "myriad.ttf", 60, true,
				Color.parseColor("#fa6bb3"));

		// Both fonts are loaded here, before createScene builds any Text with them.
		smallFont.load();
		largeFont.load();
	}

	/*
	 * Create Scene
	 */
	private Scene createScene() {

		// Each call makes a new Scene, and prefs are first fetched here, which is why updateScores
		// depends on createScene.
		gameOverScene = new Scene();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();

		// Buttons

		/* Try Again Button */
		TiledSprite tryAgainButton = new TiledSprite(0, 0, tryAgainRegion,
				activity.getVertexBufferObjectManager()) {

			// Register button press
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				if(pSceneTouchEvent.isActionDown()){
					SoundManager.getOrCreateInstance(activity).
							playSoundEffect(1);
					
					// Tile 1 is the pressed look; it goes back to 0 on release, just before the
					// scene switch.
					this.setCurrentTileIndex(1);

				}else if(pSceneTouchEvent.isActionUp()){
					this.setCurrentTileIndex(0);
					SceneManager.getInstance().switchScene(SceneManager.SceneType.MAINGAME);
				}
				
				// Returning true claims every touch on the button, including moves.
				return true;

			}
		};

		/* Back Button */
		TiledSprite backButton = new TiledSprite(0, 0, backRegion,
				activity.getVertexBufferObjectManager()) {

			// Register button press
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				if(pSceneTouchEvent.isActionDown()){
					SoundManager.getOrCreateInstance(activity).
							playSoundEffect(1);
					
					this.setCurrentTileIndex(1);

				}else if(pSceneTouchEvent.isActionUp()){
					this.setCurrentTileIndex(0);
					SceneManager.getInstance().switchScene(SceneManager.SceneType.MENU);
				}
				
				return true;

			}
		};
		
		// Text Displays
		scoreText = new Text(0,0,largeFont,"0","-----------".length(),activity.getVertexBufferObjectManager());	
		starText = new Text(0,0,largeFont,"0","-----------".length(),activity.getVertexBufferObjectManager());
		
		Sprite gameOver = new Sprite(0, 0, gameOverRegion,
				activity.getVertexBufferObjectManager());	
		
		Sprite inGameScore = new Sprite(0, 0, scoreRegion,
				activity.getVertexBufferObjectManager());	

		Sprite background = new Sprite(0, 0, bgRegion, 
				activity.getVertexBufferObjectManager());
		
		final SpriteBackground gameOverBg = new SpriteBackground(background);
 
		// Move Objects
		gameOver.setPosition(400 - (gameOver.getWidth()/2), 25);
		inGameScore.setPosition(200 - (inGameScore.getWidth()/2) + 20, 110);
		scoreText.setPosition(125, 172);
		starText.setPosition(190,283);		
		tryAgainButton.setPosition(348, 393);
		backButton.setPosition(608, 393);
		

		// Set Background Image
		gameOverScene.setBackground(gameOverBg);

		// Register objects to the scene
		gameOverScene.attachChild(gameOver);
		gameOverScene.attachChild(inGameScore);

		// Attach buttons and score texts
		gameOverScene.attachChild(tryAgainButton);
		gameOverScene.attachChild(backButton);
		gameOverScene.attachChild(scoreText);
		gameOverScene.attachChild(starText);
		
		// Add touch support
		gameOverScene.registerTouchArea(tryAgainButton);
		gameOverScene.registerTouchArea(backButton);
		
		// The scene's area touch listener is this object, whose onAreaTouched returns false.
		gameOverScene.setOnAreaTouchListener(this);

		// Built last, because it needs the fonts and regions from loadResources and attaches to
		// the finished scene.
		buildHighScores(gameOverScene);
		
		return gameOverScene;
	}

	/**
	 * Returns Game Over Scene 
	 */
	public Scene getScene() {
		// Every call builds a new scene.
		return createScene();
	}

	/**
	 * Updates high score
	 */
	public void updateScores(){
		// Fills the ten panel texts through the loader created in buildHighScores.
		highScoreList.loadScores();
		
		// Both keys default to 0 when missing from default shared preferences.
		String finalScore = String.valueOf(prefs.getInt("finalScore", 0));		
		String starCount = String.valueOf(prefs.getInt("starCount", 0));
		scoreText.setText(finalScore);
		starText.setText(starCount);
		
		PointsManager points = new PointsManager(activity);
		// Coins are added on every call at twice the star count; 7 stars gives 14 coins.
		points.addCoins(prefs.getInt("starCount", 0) * 2);
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Reports every area touch as unhandled, so handling stays with each sprite's own
		// onAreaTouched.
		return false;
	}
	
}
