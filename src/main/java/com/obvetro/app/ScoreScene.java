/*
 * Builds the game-over screen. The constructor loads textures and two fonts. getScene builds a new
 * scene with the final score, the star count, try-again and back buttons, and a high score panel
 * of ten text slots that ScoreLoader fills. updateScores then shows the stored finalScore and
 * starCount and credits coins, so it must follow getScene. Buttons navigate through the
 * SceneManager singleton or start activities, passing mode 2.
 */
package com.obvetro.app;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Registers itself as the built scene's area touch listener, and its own onAreaTouched declines
 * every event.
 */
public class ScoreScene extends Scene implements Scene.IOnAreaTouchListener {
	
	//Labels and values
		ArrayList scoreTexts = new ArrayList();
		/**
		 * Holds the most recently built scene.
		 */
		Scene resultScene;
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;

		//Layout objects
		ITextureRegion highScoreRegion;
		ITextureRegion backgroundRegion;
		ITiledTextureRegion submitScoreRegion;
		ITextureRegion gameOverRegion;
		ITextureRegion scoreRegion;
		ITiledTextureRegion tryAgainRegion;
		ITiledTextureRegion backRegion;
		/**
		 * Created by buildScoreLayout over the shared scoreTexts list; updateScores uses whichever
		 * loader is newest.
		 */
		ScoreLoader scoreLoader;

		//UI elements
		Text starCountText;
		/**
		 * Both texts are replaced on each createScene call, so updateScores writes to the latest
		 * scene's texts.
		 */
		Text finalScoreText;
		
		//Texture utils
		BitmapTextureAtlas mainAtlas;
		BitmapTextureAtlas buttonAtlas;
		
		//Fonts
		private Font smallFont;
		private Font largeFont;
		
		/**
		 * Sent as the mode extra to both activities and passed to ScoreLoader; the menu's
		 * leaderboard button uses the same value.
		 */
		final int mode = 2;
		BaseGameActivity activity;
		SmoothCamera camera;
		 
		public ScoreScene(BaseGameActivity activity, SmoothCamera camera) {
			this.activity = activity;
			this.camera = camera;

			loadResources();
		}
		
		/**
		 * Adds the high score panel and submit button to the given scene. It creates scoreLoader
		 * over the ten score texts, so it must run before updateScores.
		 */
		private void buildScoreLayout(Scene scene){
			// Press reloads the scores, plays the click and opens the leaderboard activity. It
			// returns false for every event, so touches are not reported as handled.
			Sprite highScorePanel = new Sprite(0.0f, 0.0f, highScoreRegion, activity.getVertexBufferObjectManager()) {
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.isActionDown()) {

						scoreLoader.loadScores();
						AudioManager.getInstance().playSound(1);

						Intent myIntent = new Intent(activity, LeaderboardsScreenActivity.class);
						myIntent.putExtra("mode", mode);
						myIntent.putExtra("leaderboard", 0);
						activity.startActivity(myIntent);

					}
					return false;
				}
			};

			// Reports a touch as handled only on press and release; move events return false.
			TiledSprite submitScore = new TiledSprite(0.0f, 0.0f, submitScoreRegion, activity.getVertexBufferObjectManager()) {
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

					boolean handled = false;
					if (pSceneTouchEvent.isActionDown()) {

						AudioManager.getOrCreate(activity).playSound(1);
						setCurrentTileIndex(1);
						handled = true;
					} else if (pSceneTouchEvent.isActionUp()) {
						
						setCurrentTileIndex(0);
						
						Intent myIntent = new Intent(activity, ScoreloopActivity.class);
						myIntent.putExtra("mode", mode);
						activity.startActivity(myIntent);
						
						handled = true;
					}
					return handled;

				}
			};

			// Centres the panel on x 580: a 400 wide panel starts at x 380.
			highScorePanel.setPosition(600 - highScorePanel.getWidth()/2 - 20, 110);
			submitScore.setPosition(65, 393);
			scene.registerTouchArea(highScorePanel);
			scene.registerTouchArea(submitScore);
			scene.attachChild(submitScore);
			scene.attachChild(highScorePanel);


			// Clears the shared list so it holds only this build's ten texts before ScoreLoader
			// receives it.
			scoreTexts.clear();
			// Slots 0 to 4 form a left column and slots 5 to 9 a right one, 170 further right,
			// with rows 30 apart. Slot 7 lands at x 212, y 143.
			for(int i = 0; i < 10; i++){
				int x = 0;
				int y = i;

				// Entries past the fifth go into a second column
				if(i > 4) {
					x = 170;
					y = i - 5;
				}


				// The capacity is the 20-character length of the literal, and the text cannot
				// later show more characters than that.
				Text scoreText = new Text(x + 42, y * 30 + 83, this.smallFont, " ------", "NAMENAMENAMENAMENAME".length(), activity.getVertexBufferObjectManager());
				highScorePanel.attachChild(scoreText);
				scoreTexts.add(scoreText);
			}

			// Created only after the ten texts exist, because the loader receives the filled list.
			scoreLoader = new ScoreLoader(activity, scoreTexts, mode);
		}

		private void loadResources() {
			mainAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainAtlas, activity, "games/ui/bgrh.png", 0, 0);
			mainAtlas.load();

			buttonAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			tryAgainRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/tryagain.png", 0, 0, 2, 1);
			backRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/back.png", 0, 101, 2, 1);
			gameOverRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/gameover.png", 0, 200);
			scoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/score.png", 0, 400);
			// Shares the y 400 band with the score image, starting at x 500 beside it.
			highScoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas, activity, "games/ui/hscore.png", 500, 400);
			submitScoreRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, activity, "games/ui/submitscore.png", 0, 850, 2, 1);
			buttonAtlas.load();

			// The base path is global to FontFactory, so both fonts below are read from fonts/.
			FontFactory.setAssetBasePath("fonts/");
			// Each font gets its own 256 by 256 atlas. The sizes are 25 and 60, in the same
			// colour.
			BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			smallFont = FontFactory.createFromAsset(activity.getFontManager(), mFontTexture, activity.getAssets(), "myriadreg.ttf", 25, true, android.graphics.Color.parseColor("#fa6bb3"));

			BitmapTextureAtlas mLargeFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
			largeFont = FontFactory.createFromAsset(activity.getFontManager(), mLargeFontTexture, activity.getAssets(), "myriad.ttf", 60, true, android.graphics.Color.parseColor("#fa6bb3"));
			// Both fonts are loaded after creation, before any Text uses them.
			smallFont.load();
			largeFont.load();
		}
		 
		/**
		 * Builds a fresh scene on every call. prefs and the score layout must exist before
		 * updateScores runs.
		 */
		private Scene createScene(){

			resultScene = new Scene();

			prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			prefsEditor = prefs.edit();

			// Release switches to MAINGAME, which starts a new game.
			TiledSprite tryAgain = new TiledSprite(0.0f, 0.0f, tryAgainRegion, activity.getVertexBufferObjectManager()) {
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					
					if (pSceneTouchEvent.isActionDown()) {
						AudioManager.getOrCreate(activity).playSound(1);
						setCurrentTileIndex(1);
					}
					
					else if (pSceneTouchEvent.isActionUp()) {						
						setCurrentTileIndex(0);
						SceneManager.getInstance().switchTo(SceneManager.SceneType.MAINGAME);
					}
					
					return true;
				}
			};
			 
			// Release returns to the menu; the MENU case in switchTo also recentres the camera.
			TiledSprite back = new TiledSprite(0.0f, 0.0f, backRegion, activity.getVertexBufferObjectManager()) {
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					
					if (pSceneTouchEvent.isActionDown()) {
						AudioManager.getOrCreate(activity).playSound(1);
						setCurrentTileIndex(1);
					}

					else if (pSceneTouchEvent.isActionUp()) {						
						setCurrentTileIndex(0);
						SceneManager.getInstance().switchTo(SceneManager.SceneType.MENU);	
					}

					return true;
				}
			};	
			 
			finalScoreText = new Text(0f, 0f, largeFont, "0", "-----------".length(), activity.getVertexBufferObjectManager());
			starCountText = new Text(0f, 0f, largeFont, "0", "-----------".length(), activity.getVertexBufferObjectManager());
			Sprite mGameOverTextSprite = new Sprite(0f, 0f, gameOverRegion, activity.getVertexBufferObjectManager());
			Sprite score = new Sprite(0f, 0f, scoreRegion, activity.getVertexBufferObjectManager());
			Sprite scoreBg = new Sprite(0f, 0f, backgroundRegion, activity.getVertexBufferObjectManager());
			
			SpriteBackground sceneBackground = new SpriteBackground(scoreBg);
			
			// Centres the title on x 400, 25 from the top.
			mGameOverTextSprite.setPosition(400 - mGameOverTextSprite.getWidth() / 2, 25);
			// Centres the score image on x 220: a 300 wide image starts at x 70.
			score.setPosition(200 - score.getWidth()/2 + 20, 110);
			finalScoreText.setPosition(125, 172);
			starCountText.setPosition(190, 283);
			
			// Try again sits at x 348 and back at x 608, on the same row as submit score.
			tryAgain.setPosition(350 - 2, 393);
			back.setPosition(608, 393);
			
			resultScene.setBackground(sceneBackground);
			resultScene.attachChild(mGameOverTextSprite);
			resultScene.attachChild(score);
			resultScene.attachChild(tryAgain);
			resultScene.attachChild(back);
			resultScene.attachChild(finalScoreText);
			resultScene.attachChild(starCountText);
			resultScene.registerTouchArea(tryAgain);
			resultScene.registerTouchArea(back);
			// The scene also forwards area touches to this object, which returns false for all of
			// them.
			resultScene.setOnAreaTouchListener(this);
			
			//Build high score area here
			buildScoreLayout(resultScene);

			return resultScene;
		}
		
		/**
		 * Each call builds a new scene.
		 */
		public Scene getScene() {
			return createScene();
		}

		/**
		 * Needs getScene to have run first, since prefs, scoreLoader and the texts are set
		 * there. Missing keys show as 0.
		 */
		public void updateScores(){
			// Refills the ten high score slots before the current results are shown.
			scoreLoader.loadScores();

			finalScoreText.setText(String.valueOf(prefs.getInt("finalScore", 0)));
			starCountText.setText(String.valueOf(prefs.getInt("starCount", 0)));

			// Coins are twice the star count (7 stars add 14). They are added on every call, so
			// each switch to SCORE credits the stored starCount again.
			new PointsManager(activity).addCoins(prefs.getInt("starCount", 0) * 2);
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
				float pTouchAreaLocalY) {
			
			// Declines every event that reaches this scene-level listener.
			return false;
		}
}
