/*
 * Builds the results screen shown after a round and the high-score panel that sits on it. The
 * constructor loads every texture and font once, and each createScene call assembles a fresh Scene
 * with the title, score labels, replay and back buttons, then adds the panel with ten name rows
 * and a submit button. updateScores then fills that scene from default shared preferences, asks
 * the ScoreLoader to fill the name rows, and credits coins. createScene has to run before
 * updateScores, because prefs, scoreText, starCountText and scoreList are only assigned while the
 * scene is built. Button releases either change the SceneManager state or start the leaderboard or
 * score-submission activity.
 */
package com.obvetro.audio;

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

public class GameOverScene extends Scene implements Scene.IOnAreaTouchListener{

	/**
	 * The scene that is actually displayed, rebuilt on every createScene call; this object gets no
	 * children here and serves as the area-touch listener set on it.
	 */
	Scene resultScene;
	BitmapTextureAtlas bgAtlas;
	ITextureRegion bgRegion;
	BitmapTextureAtlas buttonAtlas;
	/**
	 * Each tiled region is cut into 2 columns by 1 row: tile 0 is the normal look and tile 1 the
	 * pressed look the buttons switch to.
	 */
	ITiledTextureRegion tryAgainRegion, backRegion, submitRegion;
	ITextureRegion gameOverRegion, scoreRegion, highScoreRegion;
	Text scoreText, starCountText;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	ScoreLoader scoreList;
	private Font scoreFont, titleFont;
	ArrayList<Text> nameTexts = new ArrayList<Text>();
	/**
	 * Passed as the "mode" extra to both launched activities and to ScoreLoader, so the panel, the
	 * leaderboard screen and the submit screen all use the same board.
	 */
	final int gameMode = 4;

	BaseGameActivity activity;
	SmoothCamera camera;
	public GameOverScene(BaseGameActivity act, SmoothCamera cam) 
	{
		this.activity = act;
		this.camera = cam;
		loadResources();
		

	}
	/**
	 * Adds the high-score panel and submit button to the given scene and registers both as touch
	 * areas so their overrides receive events. It then hangs ten name rows on the panel and
	 * creates the ScoreLoader over them.
	 */
	private void buildHud(Scene s)
	{
		final Sprite highScore = new Sprite(0, 0, highScoreRegion, activity.getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{

				// A press plays the click, reloads the rows and opens the leaderboards screen for
				// this mode at leaderboard 0; returning false reports the event as unhandled.
				if(pSceneTouchEvent.isActionDown())
				{
			
					SoundManager.getInstance().playEffect(1);
					scoreList.loadScores();
					Intent i = new Intent(activity, LeaderboardsScreenActivity.class);
					i.putExtra("mode", gameMode);
					i.putExtra("leaderboard", 0);
					activity.startActivity(i);
				
					
				}
				return false;
				
			}
		};
		TiledSprite submit = new TiledSprite(0, 0, submitRegion, activity.getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				boolean actionTaken = false;
				
				// A press shows the pressed tile; a release restores tile 0 and opens the submit
				// activity for this mode. Both cases report the event as handled.
				if(pSceneTouchEvent.isActionDown())
				{
					
					SoundManager.getInstance(activity).playEffect(1);

					setCurrentTileIndex(1);
					actionTaken = true;
				}
				else if(pSceneTouchEvent.isActionUp())
				{
										
					setCurrentTileIndex(0);
						actionTaken = true;
					Intent i = new Intent(activity, ScoreloopActivity.class);
					i.putExtra("mode", gameMode);				
					activity.startActivity(i);
				}
				return actionTaken;
			}
		};
		// Centres the panel around x=580 on the right half: a 300-wide panel lands at
		// 600-150-20=430.
		highScore.setPosition(600 - (highScore.getWidth())/2-20, 110);
		submit.setPosition(65, 393);
		s.registerTouchArea(highScore);
		s.registerTouchArea(submit);
		s.attachChild(submit);
		s.attachChild(highScore);

		

		// Ten name rows in two columns of five, in this board's own list
		nameTexts = new ArrayList<Text>();
		// Indexes 0 to 4 fill the left column at x=42 and indexes 5 to 9 the right column at
		// x=212, each with rows 30 apart from y=83. For example, i=7 gives row 2, so x=212 and
		// y=143.
		for(int i = 0 ; i < 10 ; i++)
		{
			int colMultiplier = 0;
			int row = i;
			if(i > 4)
			{
				colMultiplier = 170;
				row = i-5;
			}
			// The capacity is the 20-character length of the placeholder word, so names up to 20
			// characters fit. Positions are relative to the panel because each row is its child.
			Text nameText = new Text(42+colMultiplier, (30*row)+83, scoreFont, " ------", "NAMENAMENAMENAMENAME".length(), activity.getVertexBufferObjectManager());
			highScore.attachChild(nameText);
			nameTexts.add(nameText);
		}
		
		// Created only after the rows exist, because it receives this same list to write names
		// into.
		scoreList = new ScoreLoader(activity, nameTexts, gameMode);
	}
	private void loadResources()
	{
		// The background gets its own 1024x1024 atlas; load() sends it to the GPU before any
		// sprite uses the region.
		bgAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas, activity, "games/ui/bgrh.png", 0, 0);
		bgAtlas.load();
		buttonAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Each image sits at its own x,y offset inside the shared button atlas, so a larger image
		// would need its neighbours' offsets moved.
		tryAgainRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/tryagain.png", 0, 0, 2, 1);
		backRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/back.png", 0, 101, 2, 1);
		gameOverRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/gameover.png", 0, 200);
		scoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/score.png", 0, 400);
		highScoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/hscore.png", 500, 400);
		submitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/submitscore.png", 0, 850, 2, 1);
		buttonAtlas.load();
		/*
		 * FONTS
		 */
		FontFactory.setAssetBasePath("fonts/");
        final BitmapTextureAtlas textTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        scoreFont = FontFactory.createFromAsset(activity.getFontManager(), textTexture, activity.getAssets(), "myriadreg.ttf", 25, true, Color.parseColor("#fa6bb3"));
        final BitmapTextureAtlas titleTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
        titleFont = FontFactory.createFromAsset(activity.getFontManager(), titleTexture, activity.getAssets(), "myriad.ttf", 60, true, Color.parseColor("#fa6bb3"));
        scoreFont.load();
        titleFont.load();
	}

	private Scene buildGameOverScene()
	{
		resultScene = new Scene();

		// Stored in fields so that updateScores can read the round results later.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
		
		TiledSprite replay = new TiledSprite(0, 0, tryAgainRegion, activity.getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) 
			{
				// A release on replay switches the SceneManager to MAINGAME; the handler always
				// returns true, so the touch counts as consumed.
				if(pSceneTouchEvent.isActionDown())
				{
					SoundManager.getInstance(activity).playEffect(1);
					setCurrentTileIndex(1);
				}
				else if(pSceneTouchEvent.isActionUp())
				{
					setCurrentTileIndex(0);
					SceneManager.getInstance().setState(SceneManager.SceneState.MAINGAME);
				}
				return true;
			}
		};

		TiledSprite back = new TiledSprite(0, 0, backRegion, activity.getVertexBufferObjectManager())
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) 
			{
				
				if(pSceneTouchEvent.isActionDown())
				{
					SoundManager.getInstance(activity).playEffect(1);
					setCurrentTileIndex(1);
				}
				else if(pSceneTouchEvent.isActionUp())
				{
					setCurrentTileIndex(0);
					SceneManager.getInstance().setState(SceneManager.SceneState.MENU);
				}
				return true;
			}
		};


		// Both labels can hold up to 11 characters, the length of the placeholder string.
		scoreText = new Text(0, 0, titleFont, "0", "-----------".length(), activity.getVertexBufferObjectManager());
		starCountText = new Text(0, 0, titleFont, "0", "-----------".length(), activity.getVertexBufferObjectManager());

		Sprite gameOver = new Sprite(0, 0, gameOverRegion, activity.getVertexBufferObjectManager());
		Sprite score = new Sprite(0, 0, scoreRegion, activity.getVertexBufferObjectManager());
		
		Sprite bgSprite = new Sprite(0,0,bgRegion, activity.getVertexBufferObjectManager());
		SpriteBackground bg = new SpriteBackground(bgSprite);

		// Centres the title on x=400, the middle of the 800-wide camera set up in Main.
		gameOver.setPosition(400 - (gameOver.getWidth())/2, 25);
		score.setPosition(200 - (score.getWidth())/2+20, 110);
		scoreText.setPosition(125, 172);
		starCountText.setPosition(190, 283);
		replay.setPosition(348, 393);
		back.setPosition(608, 393);
		resultScene.setBackground(bg);
		resultScene.attachChild(gameOver);
		resultScene.attachChild(score);
		resultScene.attachChild(replay);
		resultScene.attachChild(back);
		resultScene.attachChild(scoreText);
		resultScene.attachChild(starCountText);
		
		resultScene.registerTouchArea(replay);
		resultScene.registerTouchArea(back);
		// buildHud runs after this, so its panel and submit button are attached last, above the
		// earlier children.
		resultScene.setOnAreaTouchListener(this);
		
		buildHud(resultScene);
		return resultScene;
	}

	public Scene createScene()
	{
		return buildGameOverScene();
	}

	/**
	 * Missing preference keys read as 0. Each call credits two coins per star again, so starCount
	 * 7 adds 14 coins every time this runs.
	 */
	public void updateScores()
	{
		scoreList.loadScores();
		final String score = String.valueOf(prefs.getInt("finalScore", 0));
		final String starCount = String.valueOf(prefs.getInt("starCount", 0));
		scoreText.setText(score);
		starCountText.setText(starCount);

		PointsManager pointsManager = new PointsManager(activity);
		pointsManager.addCoins(prefs.getInt("starCount", 0) * 2);
		
	}
		

	/**
	 * The scene-level listener declines every event, leaving the handling to each sprite's own
	 * onAreaTouched override.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		return false;
	}
}
