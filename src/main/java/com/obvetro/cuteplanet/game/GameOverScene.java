/*
 * Builds the score screen shown after a round and fills it with the last round's results. The
 * constructor loads all textures and fonts once, while each getScene call builds a fresh Scene
 * with the banner, the score and star texts, try-again and back buttons, and a leaderboard panel
 * whose ten rows a ScoreLoader fills. refreshScores depends on the scene being built first,
 * because scoreTable, prefs and both texts are assigned only during buildScene. It then shows the
 * "finalScore" and "starCount" values from the default shared preferences and credits coins for
 * the stars.
 */
package com.obvetro.cuteplanet.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.ScoreLoader;
import com.obvetro.cuteplanet.ScoreloopActivity;
import com.obvetro.cuteplanet.game.SceneManager.SceneType;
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
 * The scene-level area listener registered in buildScene returns false, so each button's own
 * onAreaTouched override carries the behaviour.
 */
public class GameOverScene extends Scene implements Scene.IOnAreaTouchListener{

	BaseGameActivity	activity;
	SmoothCamera	camera;
	
	BitmapTextureAtlas bgAtlas;
	ITextureRegion bgRegion;
	
	BitmapTextureAtlas uiAtlas;
	ITiledTextureRegion tryAgainRegion;
	ITiledTextureRegion backRegion;
	ITiledTextureRegion submitRegion;
	ITextureRegion gameOverRegion;
	ITextureRegion scoreRegion;
	ITextureRegion hscoreRegion;
	
	Text scoreText;
	Text starText;
	
	/**
	 * Replaced by every buildScene call, so it refers to the most recently built screen.
	 */
	Scene scoreScene;
	
	/**
	 * Assigned in buildScene, not the constructor, so refreshScores needs getScene to have run
	 * first.
	 */
	SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
	
	// leaderboard
    private Font smallFont;
    private Font bigFont;
    ScoreLoader 	scoreTable;
    /**
     * Holds the ten leaderboard row texts handed to ScoreLoader; each rebuild refills it.
     */
    ArrayList<Text> 	scoreTexts=new ArrayList<Text>();
    final int    baseIndex=0;

	public GameOverScene(BaseGameActivity activity,SmoothCamera camera){
		this.activity=activity;
		this.camera=camera;
        loadResources();
	}

	private void buildScoreboard( Scene scoreScene ){
		// getScene can run many times, and without this clear the list would keep rows from
		// earlier screens beyond the current ten.
		scoreTexts.clear();
		
		 // Returns false even after opening the leaderboard, so the touch is never reported as
		 // handled; the rows are reloaded before the activity starts.
		 Sprite  hscoreSprite = new Sprite(0,0,hscoreRegion,activity.getVertexBufferObjectManager()){
	        	public boolean onAreaTouched( TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY ){
	        		if (pSceneTouchEvent.isActionDown()) {
	        			scoreTable.loadScores();
	        			AudioManager.getInstance().playSound(1);
	        			Intent intent=new Intent(activity,  LeaderboardsScreenActivity.class);
	        			
	        			intent.putExtra("mode", 0);
	        			intent.putExtra("leaderboard", 0);
	        			
	        			activity.startActivity(intent);
	        		}
	        		return false;
	        	}
	        };
	        
	        // Frame 1 shows the pressed look on touch down; on touch up the button returns to
	        // frame 0 and opens ScoreloopActivity with mode 0.
	        TiledSprite submitSprite = new TiledSprite(0,0,submitRegion,activity.getVertexBufferObjectManager()) {
	        	@Override
	        	public boolean onAreaTouched( TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY ){
	        		boolean handled = false;
	    			if (pSceneTouchEvent.isActionDown()) { 
	    				AudioManager.getOrCreateInstance(activity).playSound(1);
	    				setCurrentTileIndex(1);
	    				handled = true;
	    			}
	    			else if(pSceneTouchEvent.isActionUp()) {
	    				setCurrentTileIndex(0);
	    				Intent intent=new Intent(activity,  ScoreloopActivity.class);
	    				intent.putExtra("mode", 0);
	    				activity.startActivity(intent);
	    				handled = true;
	    			}
	                
	    			return handled;
		    	}
	        };
	        
	        //hscore sprite
	        hscoreSprite.setPosition(240-hscoreSprite.getWidth()/2,375);
	        //submit score
	        submitSprite.setPosition(240-submitSprite.getWidth()/2,650);
	        
	        scoreScene.registerTouchArea(hscoreSprite);
	        scoreScene.registerTouchArea(submitSprite);
	        
	        scoreScene.attachChild(submitSprite);
	        scoreScene.attachChild(hscoreSprite);
	        
	        // Lays the rows out in two columns of five relative to the panel: rows 0 to 4 sit at
	        // x=42 and rows 5 to 9 at x=212. For example, i=7 gives i2=2, x=170+42=212 and
	        // y=83+2*30=143.
	        for( int i=0;i<10;i++ ){
	        	Text t;
	        	 int xoffset=0,yspacing=30,y=83;
	        	 int i2=i;
	        	if( i>4 ){
	        		xoffset=170;
	        		i2-=5;
	        	}
	        	xoffset+=42;
	        	 // The placeholder's length sets the capacity to 20 characters, which is the
	        	 // longest string this row can later display.
	        	 t=new Text( xoffset,  y+(i2*yspacing), smallFont , " ------","NAMENAMENAMENAMENAME".length(), activity.getVertexBufferObjectManager());
	        	 hscoreSprite.attachChild(t);
	        	 scoreTexts.add(t);
	        }
	        // Created only after all ten rows exist, because it receives the filled list; this is
	        // also the point where the hscore touch handler and refreshScores gain a non-null
	        // scoreTable.
	        scoreTable=new ScoreLoader( activity, scoreTexts, 0 );
		
	}
	
    private void loadResources() {
    	
    	// bg png
    	bgAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	bgRegion =BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas,activity,"games/ui/bgr.png",  0, 0 );
    	bgAtlas.load();
        
    	int x=0,y=0;
    	//menu items
    	uiAtlas=new BitmapTextureAtlas(activity.getTextureManager(),1024,1024,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	// Stacks the images down the atlas at y=0, 101, 200 and 400, with the score and hscore
    	// images side by side at x=0 and x=500, and submit at y=850. Each offset must clear the
    	// previous image's height, or regions overlap. The two-column tiled images hold the normal
    	// and pressed frames.
    	tryAgainRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( uiAtlas, activity,"games/ui/tryagain.png", x,y, 2,1);
    	y+=101;
    	backRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( uiAtlas, activity,"games/ui/back.png", x,y , 2,1);
    	y+=99;
    	gameOverRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(uiAtlas,activity,"games/ui/gameover.png",x,y);
    	y+=200;
    	scoreRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(uiAtlas,activity,"games/ui/score.png",x,y);
    	hscoreRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(uiAtlas,activity,"games/ui/hscore.png",500,y);
    	y=850;
    	submitRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( uiAtlas, activity,"games/ui/submitscore.png", x,y , 2,1);
    	
    	uiAtlas.load();

    	
    	//Fonts
        FontFactory.setAssetBasePath("fonts/");
        final BitmapTextureAtlas textFontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Both fonts share one pink colour and differ in size: 25 for the leaderboard rows and 60
        // for the score and star totals.
        smallFont = FontFactory.createFromAsset(activity.getFontManager(), textFontTexture, activity.getAssets(), "myriadreg.ttf", 25, true, Color.parseColor("#fa6bb3"));
        
        final BitmapTextureAtlas texture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR);
        bigFont = FontFactory.createFromAsset(activity.getFontManager(), texture, activity.getAssets(), "myriad.ttf", 60, true, Color.parseColor("#fa6bb3"));
        
        smallFont.load();
        bigFont.load();    	
        
    }
	
    /**
     * Every call makes a new Scene and new sprites, so state such as pressed frames or text
     * contents is not carried over from a previous screen.
     */
    private Scene buildScene() {

    	 scoreScene=new Scene();
         prefs = PreferenceManager.getDefaultSharedPreferences(activity);
         prefsEditor = prefs.edit();

    	 // Returns true for every touch, so the sprite consumes it. On release it switches to
    	 // MAINGAME, and the back button below works the same way but switches to MENU.
    	 TiledSprite  tryAgainSprite = new TiledSprite(0,0,tryAgainRegion,activity.getVertexBufferObjectManager()) {
        	 
        	 public boolean onAreaTouched( TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY ){
        		 if (pSceneTouchEvent.isActionDown()) {
        			 AudioManager.getOrCreateInstance(activity).playSound(1);
                     setCurrentTileIndex(1);
                 } else if (pSceneTouchEvent.isActionUp()) {
                	 setCurrentTileIndex(0);
                	 SceneManager.getInstance().setCurrentScene(SceneType.MAINGAME);                 	                     
                 }
        		 return true;
             }
         };
         
         TiledSprite backSprite= new TiledSprite(0,0,backRegion,activity.getVertexBufferObjectManager()) {
        	 @Override
		     public boolean onAreaTouched( TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY ){
        		 if (pSceneTouchEvent.isActionDown()) {
        			 AudioManager.getOrCreateInstance(activity).playSound(1);
                     setCurrentTileIndex(1);
                 } else if (pSceneTouchEvent.isActionUp()) {
                	 setCurrentTileIndex(0);
                	 SceneManager.getInstance().setCurrentScene(SceneType.MENU);                 	  
                 }
                 return true;
             }                
         };
         
         // The 11-character capacity fits any int the score could hold, since even the longest
         // one, "-2147483648", is 11 characters.
         scoreText=new Text( 0,0,bigFont ,"0","-----------".length(), activity.getVertexBufferObjectManager());
         starText=new Text( 0,0,bigFont ,"0","-----------".length(), activity.getVertexBufferObjectManager());

         Sprite gameOverSprite=new Sprite(0,0,gameOverRegion, activity.getVertexBufferObjectManager());
         Sprite scoreSprite=new Sprite(0,0,scoreRegion, activity.getVertexBufferObjectManager());
         Sprite bgSprite=new Sprite(0,0,bgRegion, activity.getVertexBufferObjectManager());
         SpriteBackground bg=new SpriteBackground(bgSprite);
         
         // The banner, the score panel and the leaderboard panel are centred by subtracting half
         // their width from x=240.
         float x=240- gameOverSprite.getWidth()/2,y=25;
         gameOverSprite.setPosition(x, y);
         
         y=110;
         scoreSprite.setPosition(240-scoreSprite.getWidth()/2, y);
         
         y=172;
         x=125;
         scoreText.setPosition(x,  y);
         
         y=283;
         x=190;
         starText.setPosition(x,  y);
         
         tryAgainSprite.setPosition(55,720);
         backSprite.setPosition(300,720);
         
         // Attach order is draw order, so the texts attached last are drawn on top of the score
         // panel image.
         scoreScene.setBackground(bg);
         scoreScene.attachChild(gameOverSprite);
         scoreScene.attachChild(scoreSprite);
         scoreScene.attachChild(tryAgainSprite);
         scoreScene.attachChild(backSprite);
         
         scoreScene.attachChild(scoreText);
         scoreScene.attachChild(starText);
         
         scoreScene.registerTouchArea(tryAgainSprite);
         scoreScene.registerTouchArea(backSprite);
         
         scoreScene.setOnAreaTouchListener(this);
         
         // Adds the leaderboard panel and submit button to the same scene and creates scoreTable;
         // it must run before this scene is shown.
         buildScoreboard( scoreScene );
         return scoreScene;
    }
    
    public Scene getScene(){
    	// Returns a newly built scene on each call, so a caller that keeps an older instance will
    	// no longer match the texts refreshScores updates.
    	return buildScene();
    }

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			Scene.ITouchArea pTouchArea, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		return false;
	}
	
	/**
	 * Reads the values GameScene.gameOver commits, so it shows the latest round once that write
	 * has finished.
	 */
	public void refreshScores(){
		scoreTable.loadScores();
		scoreText.setText(String.valueOf(prefs.getInt("finalScore",0)));
		starText.setText(String.valueOf(prefs.getInt("starCount",0)));
		//sync points
		new PointsManager( activity ).addCoins(prefs.getInt("starCount",0) * 2);
	}

}
