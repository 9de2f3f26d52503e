/*
 * Runs one round of a side-scrolling catch game: the constructor loads every texture and the score
 * font, and getScene builds a fresh inner Scene, which is the one all sprites attach to. That
 * inner scene comes with a new ObstacleSpawner and countdown. newGame attaches the background,
 * cat, hearts and score HUD and starts music and the countdown. resume registers a per-frame
 * handler that sets the spawner's interval from score and redraws hearts. endGame stores final
 * score and stars in shared preferences, switches SceneManager to the score state and calls
 * resetGame. getScene must run before the other public methods, since it creates prefsEditor,
 * spawner, countdown and scene.
 */
package com.obvetro.audio;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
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
 * Installed as the inner scene's area-touch listener in initScene; onAreaTouched returns false, so
 * touches pass through to each item's own touch rectangle.
 */
public class GameScene extends Scene implements Scene.IOnAreaTouchListener{

	// ==========
	// fields
	// ==========

	private Font font;
	
	SharedPreferences prefs;
	/**
	 * Created in initScene and reused by newGame and endGame, which therefore fail if getScene was
	 * never called.
	 */
	SharedPreferences.Editor prefsEditor;
	
	IUpdateHandler updateHandler;
	/**
	 * The inner scene built by initScene and replaced on every getScene call; ObstacleSpawner
	 * keeps whichever instance existed when it was constructed.
	 */
	Scene scene;
	/**
	 * Shares state both ways: GameScene writes its spawnInterval every frame, and its timer reads
	 * and increments score.
	 */
	ObstacleSpawner spawner;
	ReadyGoAnimation countdown;
	
	// background and cat
	BitmapTextureAtlas bgAtlas;
	ITextureRegion backgroundRegion;
	ITextureRegion coffeeRegion;
	ITiledTextureRegion catDanceRegion;
	ITiledTextureRegion catSadRegion;
	
	
	BitmapTextureAtlas itemAtlas;
	ITextureRegion cupRegion;
	ITextureRegion cupBugRegion;
	ITextureRegion cupStarRegion;
	ITextureRegion cutHeartRegion;
	ITextureRegion cupCakeRegion;														
	ITextureRegion scoreHolderRegion;
	ITiledTextureRegion brokenRegion;
	ITiledTextureRegion brokenCCRegion;
	ITiledTextureRegion brokenPoRegion;
	ITextureRegion cuteStarRegion;
	ITextureRegion heartRegion;
	ITextureRegion poofRegion;
	
	// sprites
	Sprite heartSprite1;
	Sprite heartSprite2;
	Sprite heartSprite3;
	
	/**
	 * Invisible carrier that moves and bounces; the visible cat is whichever of catDance or catSad
	 * is shown as its child.
	 */
	AnimatedSprite catContainer;
	AnimatedSprite catDance;
	AnimatedSprite catSad;
	
	/**
	 * Each FallingItem appends its sprite here.
	 */
	ArrayList<Sprite> items = new ArrayList<Sprite>();
	
	// game data
	public int score = 0;
	public int starCount = 0;
	/**
	 * updateLives only knows the values 0 to 3.
	 */
	public int lives = 3;
	long lastTime = 0;
	int missCount = 0;
	
	/**
	 * updateLives redraws hearts only while this is true and then clears it, so any code that
	 * changes lives must also set it for the hearts to follow.
	 */
	boolean livesChanged = false;
	
	// score text
	Text scoreText;
	
	BaseGameActivity activity;
	Camera camera;
	
	int frameCount = 0;
	/**
	 * Guards endGame so the final score is saved and the score state entered once per game;
	 * newGame sets it again.
	 */
	boolean running = true;
	
	// ==========
	// constructors
	// ==========
	
	public GameScene(final BaseGameActivity activity, final Camera cam){
		this.activity = activity;
		this.camera = cam;
		// Textures and font are loaded here, but scene stays null until getScene builds it.
		loadResources();
	}
	
	// ==========
	// private methods
	// ==========

	private void updateScoreText(int score) {
		// The Text was created with room for 8 characters.
		scoreText.setText(String.valueOf(score));
	}
	
    /**
     * Packs images into three 1024x1024 atlases at fixed pixel offsets, so a larger image could
     * overlap its neighbour; each atlas is loaded only after all its regions are created.
     */
    private void loadResources() {
    	
    	// setup our loading texture
    	bgAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
    	backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas, activity, "games/g5/bgr.png", 0, 0);
    	coffeeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas, activity, "games/g5/coffe.png", 0, 500);
    	
		// success, load it now
    	bgAtlas.load();
    	
    	// next set of resources
    	BitmapTextureAtlas catAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
    	// 4 columns by 2 rows gives 8 dance frames; frame 5 serves as the resting pose.
    	catDanceRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(catAtlas, activity, "games/g5/catdance.png", 0, 0, 4, 2);
    	// A 2x1 strip, so the sad animation alternates between two frames.
    	catSadRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(catAtlas, activity, "games/g5/catsad.png", 0, 500, 2, 1);
    	
    	catAtlas.load();
    	
    	// next set of resources
    	itemAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
    	cupRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g5/cup.png", 0, 0);
    	cupBugRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g5/cupbug.png", 100, 0);
    	cutHeartRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g5/cutheart.png", 200, 0);
    	cupStarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g5/cupstar.png", 300, 0);
    	cupCakeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g5/cupcake.png", 500, 0);
    	
    	scoreHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g4/scoreholder.png", 0, 150);
    	cuteStarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "gfx/cutestar75.png", 200, 150);
    	heartRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g5/heart.png", 300, 150);
    	poofRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemAtlas, activity, "games/g4/poof.png", 450, 150);
    	
    	// Break strips of 6, 6 and 5 frames, stacked at y 500, 700 and 900.
    	brokenRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(itemAtlas, activity, "games/g5/broken.png", 0, 500, 6, 1);
    	brokenCCRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(itemAtlas, activity, "games/g5/brokenCC.png", 0, 700, 6, 1);
    	brokenPoRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(itemAtlas, activity, "games/g5/brokenpo.png", 0, 900, 5, 1);
    	
    	// success, load it now
    	itemAtlas.load();
    	
    	
    	// score font
      	FontFactory.setAssetBasePath("fonts/");
      	BitmapTextureAtlas fontAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
      	// Size 35, anti-aliased, in the given pink; the glyphs go into the 256x256 atlas created
      	// just above.
      	font =
      		FontFactory.createFromAsset(activity.getFontManager(), fontAtlas, 
      				activity.getAssets(), "myriad.ttf", 35, true, Color.parseColor("#fa6bb3"));
      	
      	// we need to load the font into video ram
      	font.load();
    }

	/**
	 * Creates a fresh Scene on every call. The scene field must be set before ObstacleSpawner is
	 * built, because the spawner keeps the scene it sees when constructed. The spawner must also
	 * exist before resetGame, which stops it.
	 */
	private Scene initScene(){
		scene = new Scene();
    	
    	// The default shared preferences carry the score keys to whatever reads them after the
    	// game.
    	prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	spawner = new ObstacleSpawner(this);
    	countdown = new ReadyGoAnimation(this);
    	
    	// reset the score 
    	prefsEditor = prefs.edit();
    	prefsEditor.putInt("score", 0);
    	prefsEditor.commit();
    	
    	// setup the game
        resetGame();
    	// Bound to this object, whose onAreaTouched returns false.
    	scene.setOnAreaTouchListener(this);
    	
    	return scene;
	}
	
	/**
	 * Each call builds a new handler. The field keeps only the latest one, and that is the one
	 * resetGame unregisters.
	 */
	private void registerUpdates(){
		updateHandler = new IUpdateHandler(){
            @Override
            public void onUpdate(float pSecondsElapsed) {
            	// Runs every frame: the interval is re-set and the score text rewritten even when
            	// nothing changed, and lives are redrawn only when flagged.
            	updateSpawnSpeed();
            	updateLives();
            }

            @Override
            public void reset() {
                
            }
        };

        // Register it here to scene
        scene.registerUpdateHandler(updateHandler);
	}
	
	/**
	 * A lives value outside 0 to 3 matches no case, leaving the hearts as they were, yet the flag
	 * is still cleared.
	 */
	private void updateLives(){
		if(livesChanged){
			switch(lives){
			case 0: 
	       		heartSprite1.setVisible(false);
	       		heartSprite2.setVisible(false);
	       		heartSprite3.setVisible(false);
	       		break;
	       	case 1: 
	       		heartSprite1.setVisible(true);
	       		heartSprite2.setVisible(false);
	       		heartSprite3.setVisible(false);
	       		break;
	       	case 2: 
	       		heartSprite1.setVisible(true);
	       		heartSprite2.setVisible(true);
	       		heartSprite3.setVisible(false);
	       		break;
	       	case 3:
	       		heartSprite1.setVisible(true);
	       		heartSprite2.setVisible(true);
	       		heartSprite3.setVisible(true);
	       		break;
			}
			
			livesChanged = false;
		}
	}
	
	/**
	 * Shortens the spawn interval as the score grows
	 */
	private void updateSpawnSpeed(){
		
		 // Thresholds, for example: score 4 gives 1.8 s, 12 gives 1.2 s, 29 gives 0.9 s, 49 gives
		 // 0.7 s, and 50 or more gives 0.5 s.
		 if(score<5){
			spawner.spawnInterval = 1.8f;
	 	 }
	 	 else if(score < 15){
	 		spawner.spawnInterval = 1.2f;
	 	 }
	 	 else if(score < 30){
			spawner.spawnInterval = 0.9f;
		 }
		 else if(score < 50){
			spawner.spawnInterval = 0.7f;
		 }
		 else{
			spawner.spawnInterval = 0.5f;
		 }
		 updateScoreText(score);
		 
	}
	
	private void createScoreHud(){
		// scoreText is attached to the holder, so its (10, 6) position is relative to the holder's
		// corner at (20, 20).
		final Sprite scoreHolder = new Sprite(20, 20, scoreHolderRegion, activity.getVertexBufferObjectManager());
		
		scoreText = new Text(10, 6, font, "0", 8, this.activity.getVertexBufferObjectManager());
		
		this.scene.attachChild(scoreHolder);
		scoreHolder.attachChild(scoreText);
	}
	
	private void createBackground(){
		// Wrapped in a SpriteBackground so it is drawn behind every attached child.
		Sprite background = new Sprite(0, 0, backgroundRegion, this.activity.getVertexBufferObjectManager());
		SpriteBackground bg = new SpriteBackground(background);
		// Attach order is draw order, so creating the cat before attaching the coffee sprite puts
		// the cat under it.
		createCat();
		Sprite coffe = new Sprite(0, 0, coffeeRegion, this.activity.getVertexBufferObjectManager());
		// add the sprites
		scene.setBackground(bg);
		scene.attachChild(coffe);
	}
	
	private void createCat(){
		// create our cat holder
		catContainer = new AnimatedSprite(200, 50, catSadRegion, this.activity.getVertexBufferObjectManager());
		catContainer.setAlpha(0);
		// the cat's active state is 'happy'
		catDance = new AnimatedSprite(0, 0, catDanceRegion, this.activity.getVertexBufferObjectManager());
		catSad = new AnimatedSprite(0, 0, catSadRegion, this.activity.getVertexBufferObjectManager());
		catContainer.attachChild(catDance);
		catContainer.attachChild(catSad);
		
		// set the happy state
		catDance.setCurrentTileIndex(5);
		// The sad cat keeps looping at 200 ms per frame even while hidden, so it is already
		// animating when shown.
		catSad.animate(200);
		catSad.setVisible(false);
		

		// move along animation
		MoveXModifier right = new MoveXModifier(4.0f, 200, 500);
		MoveXModifier left = new MoveXModifier(4.0f, 500, 200);
		SequenceEntityModifier moveAlong = new SequenceEntityModifier(right, left);
		MoveYModifier up = new MoveYModifier(0.5f, 50, 40);
		MoveYModifier down = new MoveYModifier(0.5f, 40, 50);
		SequenceEntityModifier bounceAlong = new SequenceEntityModifier(up, down);
        catContainer.registerEntityModifier(new LoopEntityModifier(moveAlong));
        catContainer.registerEntityModifier(new LoopEntityModifier(bounceAlong));
        
        scene.attachChild(catContainer);
	}

	private void createLives(){
		// heartSprite1 is the rightmost heart at x 720, so updateLives hides hearts from the left:
		// at 2 lives, the one at 560 disappears. Each heart gets its own copy of the region.
		Sprite heart1 = new Sprite(720, 20, heartRegion.deepCopy(), this.activity.getVertexBufferObjectManager());
		Sprite heart2 = new Sprite(640, 20, heartRegion.deepCopy(), this.activity.getVertexBufferObjectManager());
		Sprite heart3 = new Sprite(560, 20, heartRegion.deepCopy(), this.activity.getVertexBufferObjectManager());
		
		scene.attachChild(heart1);
		scene.attachChild(heart2);
		scene.attachChild(heart3);
		
		this.heartSprite1 = heart1;
		this.heartSprite2 = heart2;
		this.heartSprite3 = heart3;
	}
	
	// ==========
	// public methods
	// ==========
	public Scene getScene(){
		// Every call replaces scene, spawner and countdown, and the spawner's reset in initScene
		// runs against the new scene.
		return initScene();
	}
	
	/**
	 * true shows the looping sad cat; false shows the dancer and plays its 8 frames once at 150 ms
	 * each, unless a dance is already running.
	 */
	public void setCatSad(boolean val){
		if(val){
			catDance.setVisible(false);
			catSad.setVisible(true);
		}
		else{
			catDance.setVisible(true);
			
			if(!catDance.isAnimationRunning()){
				catDance.animate(150, false, new AnimatedSprite.IAnimationListener() {
					
					@Override
					public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
							int pInitialLoopCount) {
						
					}
					
					@Override
					public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
							int pRemainingLoopCount, int pInitialLoopCount) {
						
					}
					
					@Override
					public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
							int pOldFrameIndex, int pNewFrameIndex) {
						
					}
					
					@Override
					public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
						// Returns to the resting frame once the single play-through ends.
						catDance.setCurrentTileIndex(5);
					}
				});
			}
			catSad.setVisible(false);
		}
	}
	
	/**
	 * Restarts the per-frame updates, which resetGame and endGame remove, and shows the happy cat.
	 */
	public void resume(){
		registerUpdates();
		setCatSad(false);
	}
	
	// creates a new game
	public void newGame(){
		// set the score to 0
		prefsEditor.putInt("score", 0);
    	// Zeroing these before play means a stale result from the last round is not left stored.
    	prefsEditor.putInt("finalScore", 0);
    	prefsEditor.putInt("starCount", 0);
    	prefsEditor.commit();
    	// Re-arms endGame for this round.
    	running = true;
    	
    	// create the elements
    	createBackground();
    	// Hearts and HUD attach after the background, cat and coffee, so they draw on top.
    	createLives();
    	createScoreHud();
		
    	// start the music
    	SoundManager.getInstance(activity).playMusic();
	
    	// start the fun
    	countdown.playCountdown();
	}
	
	/**
	 * The running flag turns repeated calls into no-ops until newGame sets it again. Final score
	 * and stars are committed before resetGame zeroes them.
	 */
	public void endGame(){
		if(running){
			running = false;
			prefsEditor.putInt("finalScore", score);
	    	prefsEditor.putInt("starCount", starCount);
			prefsEditor.commit();
			// AnyHandlerMatcher accepts every handler, so this removes all of them, the spawn timer
			// included.
			scene.unregisterUpdateHandlers(new AnyHandlerMatcher());
			// The results were committed above before the state switch, and resetGame below zeroes
			// the fields.
			SceneManager.getInstance().setState(SceneManager.SceneState.SCORE);
	   		 
			/** reset the game */
			resetGame();
		}
		
	}
	
	/**
	 * Stops the music, the spawner and the latest update handler, and zeroes the counters at once.
	 * Detaching and dropping the touch areas run later on the update thread, so children are not
	 * removed while the engine walks the scene graph. Any exception from the detach is swallowed.
	 */
	public void resetGame(){
		// stop the music
		SoundManager.getInstance(activity).stopMusic();
		// stop the spawner and free its columns
		spawner.stop();
		// Empties the item handler's column map so the next round starts with none of the old
		// sprites in it.
		spawner.itemHandler.spritesByColumn.clear();
		
		// Removes only the handler from the most recent registerUpdates call.
		scene.unregisterUpdateHandler(updateHandler);
		
		score = 0;
    	starCount = 0;
    	missCount = 0;
    	// livesChanged is not set here; newGame's createLives brings back three visible hearts
    	// instead.
    	lives = 3;
    	
    	// remove the items
		activity.runOnUpdateThread(new Runnable() {
		     @Override
		     public void run(){
		        try{
		        	// Removes every child, HUD, hearts and cat included, so newGame must rebuild
		        	// them before the next round.
		        	scene.detachChildren();
		        	scene.clearTouchAreas();
		        }
		        catch (Exception e) {
		                            
		        }

		     }
		});
		
	}
	
	
	@Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea,
                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

            // Returning false leaves the touch unconsumed, so the scene's other touch areas still
            // get it.
            return false;
    }

	
	// ==========
	// inner classes & interfaces
	// ==========
	
	
	public class AnyHandlerMatcher implements IUpdateHandlerMatcher{

		@Override
		public boolean matches(IUpdateHandler pObject) {
			// Matches every handler, which lets endGame clear the scene's whole handler list in
			// one call.
			return true;
		}
	}
}
