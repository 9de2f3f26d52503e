/*
 * Runs one round of a block-stacking game on a Box2D world with gravity (0, 11), pulling toward
 * larger y. getScene must come before start, because createScene makes the scene, physics world
 * and BlockSpawner that start and the handlers use. Each tap drops a block, at most once per
 * second, and any contact involving a "block" body refreshes the score display and may scroll the
 * camera up through followBlock. A per-frame handler mirrors lives in the heart icons. Once lives
 * falls below zero, finishScroll pans the camera back down, and gameOver saves "finalScore" and
 * "starCount" to shared preferences and switches to the SCORE scene.
 */
package com.obvetro.cuteplanet.game;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.obvetro.cuteplanet.game.SceneManager.SceneType;
import com.obvetro.game.ParallaxBackground;
import com.obvetro.game.ParallaxBackground.ParallaxLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.Iterator;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

public class GameScene extends Scene implements Scene.IOnSceneTouchListener {

	BlockSpawner spawner;
	
	Scene scene;
	SmoothCamera camera;
	BaseGameActivity activity;

	SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    
	BitmapTextureAtlas blockAtlas;
	ITextureRegion blockRegion1;
	ITextureRegion blockRegion2;
	ITextureRegion blockRegion3;
	ITextureRegion blockRegion4;
	
	ITextureRegion scoreHolderRegion;
	ITextureRegion heartRegion;
	ITextureRegion starRegion;
	ITextureRegion landRegion;
	
	ITiledTextureRegion builderRegion;
	ITiledTextureRegion heliRegion;
	
	PhysicsWorld physicsWorld ;
	ParallaxBackground background;
	BitmapTextureAtlas bgAtlas;
	ITextureRegion bgRegion1;
	ITextureRegion bgRegion2;
	
	Text scoreText;
	Font font; 
	IUpdateHandler updateHandler;
	/**
	 * The camera's target centre y in pixels; it only decreases during play, as followBlock
	 * scrolls upward.
	 */
	float cameraCenterY;
    int score=0, lives=3, starCount=0;
    Sprite heartSprite1, heartSprite2, heartSprite3;
    
    float scrollDelta=0;
    /**
     * The running sum of scroll steps; it is negative once the camera has scrolled, and it is
     * passed to the spawner so the player follows the scroll.
     */
    float scrolledTotal=0;
    
    AnimatedSprite builderSprite;
    
    /**
     * The time of the last accepted drop, used to enforce the one-second gap between drops.
     */
    long lastTouchTime=0;
    
    boolean hudEnabled = true;
    
    public GameScene(BaseGameActivity activity,SmoothCamera camera){
		this.activity=activity;
		this.camera=camera;
        loadResources();
	}


    private void followBlock(Body body ){
    	float newy=body.getPosition().y*32;
    	if( newy < cameraCenterY + 150 ){
    		scrollDelta=cameraCenterY-newy +150;
    		cameraCenterY-=scrollDelta; // minus delta
    		scrolledTotal-=scrollDelta;
    		spawner.movePlayer(scrolledTotal + 50);
    		// The SmoothCamera moves toward this centre at its max y velocity (100 after
    		// resetState), so the scroll is gradual rather than instant.
    		camera.setCenter( camera.getWidth()/2, cameraCenterY );
    	}
    }
    
    private void addLifeIcons( HUD hud ){
		// Each heart gets its own copy of the region. Heart 1 is the rightmost (x=400), and
		// updateLives hides them from heart 3 at x=240 inward.
		heartSprite1=new Sprite( 400,20, heartRegion.deepCopy(), activity.getVertexBufferObjectManager());
		heartSprite2=new Sprite( 320,20, heartRegion.deepCopy(), activity.getVertexBufferObjectManager());
		heartSprite3=new Sprite( 240,20, heartRegion.deepCopy(), activity.getVertexBufferObjectManager());
		hud.attachChild(heartSprite1);
		hud.attachChild(heartSprite2);
		hud.attachChild(heartSprite3);
    }
    
    private void buildHud( VertexBufferObjectManager manager){
    	HUD hud= new HUD();
    	Sprite scoreBg=new Sprite(20,20,scoreHolderRegion, activity.getVertexBufferObjectManager());
    	String tempScoreLabel="--------";
    	// The text is attached to scoreBg, so (10,6) is relative to the holder image, and it can
    	// display up to 8 characters.
    	scoreText=new Text(10,6,font,"0",tempScoreLabel.length(), activity.getVertexBufferObjectManager());
    	scoreBg.attachChild(scoreText);
    	hud.attachChild(scoreBg);
    	addLifeIcons( hud );
    	// A new HUD is built on each start; destroyPhysics removes it with setHUD(null) at the end
    	// of a round.
    	camera.setHUD(hud); 
    }
    
    private void loadResources(){
    	
    	blockAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
    	
    	// The four block images sit in a 2x2 grid at 150 px steps, so each must fit within 150x150
    	// to avoid overlap.
    	blockRegion1= BitmapTextureAtlasTextureRegionFactory.createFromAsset(blockAtlas,activity,"games/g1/block1.png",  0, 0 );
    	blockRegion2= BitmapTextureAtlasTextureRegionFactory.createFromAsset(blockAtlas,activity,"games/g1/block2.png",  150, 0 );
    	blockRegion3= BitmapTextureAtlasTextureRegionFactory.createFromAsset(blockAtlas,activity,"games/g1/block3.png",  0, 150 );
    	blockRegion4= BitmapTextureAtlasTextureRegionFactory.createFromAsset(blockAtlas,activity,"games/g1/block4.png",  150, 150 );
    	

    	blockAtlas.load();
    
    	BitmapTextureAtlas spriteAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
    	scoreHolderRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(spriteAtlas,activity,"games/g4/scoreholder.png",  0, 0);
    	heartRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(spriteAtlas,activity,"games/g5/heart.png",  300, 0);
    	starRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(spriteAtlas,activity,"gfx/cutestar75.png",  500, 0);
    	heliRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( spriteAtlas, activity,"games/g1/heli.png", 0, 150, 4,1 );
    	builderRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset( spriteAtlas, activity,"games/g1/builder.png", 0, 250, 2,1 );
    	landRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset( spriteAtlas, activity,"games/g1/land.png", 0, 500 );
    	spriteAtlas.load();
    	
    	bgAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    	bgRegion1=BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas,activity,"games/g1/bgr1.png", 0, 0 );
    	bgRegion2=BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgAtlas,activity,"games/g1/bgr2.png", 500, 0 );
    	bgAtlas.load();
    	
        //Fonts
        FontFactory.setAssetBasePath("fonts/");
        final BitmapTextureAtlas texture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        font = FontFactory.createFromAsset(activity.getFontManager(), texture, activity.getAssets(), "myriad.ttf", 35f, true, Color.parseColor("#fa6bb3"));
        font.load();
        
    }
    
    private Scene createScene(){
    
    	scene=new Scene();

    	// false disables body sleeping. Registering the world as an update handler makes it step
    	// once per scene update.
    	physicsWorld = new PhysicsWorld(new Vector2( 0,11 ), false);
    	scene.registerUpdateHandler(physicsWorld);

    	spawner=new BlockSpawner(this);

    	prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    	prefsEditor = prefs.edit();

    	scene.setOnSceneTouchListener(this);

    	return scene;
    }
    
    private void registerUpdate(){
    	// Polls lives every frame rather than on change; destroyPhysics unregisters this instance
    	// when the round ends.
    	updateHandler=new IUpdateHandler() {
            public void reset() {
            }
       
            public void onUpdate(float pSecondsElapsed) {
            	updateLives();
             }                   
        };
        scene.registerUpdateHandler(updateHandler);
    }

    private void createGround(){
    	//invisible ground
    	VertexBufferObjectManager vertexBufferObjectManager=activity.getVertexBufferObjectManager();
    	// An invisible static rectangle 30 px above the bottom of the camera's height, tagged
    	// "ground"; its fixture has zero density and restitution and friction 1.
    	Rectangle ground = new Rectangle(160,camera.getHeight()-30,160, 0, vertexBufferObjectManager );
    	FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef( 0, 0, 1 );
    	Body groundBody = PhysicsFactory.createBoxBody(physicsWorld, ground, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
    	groundBody.setUserData("ground");
    	scene.attachChild(ground);  
    }
    
    private void createWorldSprites(){
     	   
        background = new ParallaxBackground( camera, true, 0 );
        final VertexBufferObjectManager vertexBufferObjectManager = activity.getVertexBufferObjectManager();
        background.setScrollSpeed(1);
		background.setParallaxFactor(1);
		// Scrolls vertically. Layer 2 has twice the factor of layer 1, so it moves twice as fast
		// and gives the depth effect.
		background.setHorizontal(false);

		Sprite bg=new Sprite(0,0,bgRegion1, vertexBufferObjectManager);
		Sprite bg2=new Sprite(0,0,bgRegion2, vertexBufferObjectManager);
		
		ParallaxLayer layer1 = new ParallaxLayer(1.0f, bg,true);
		ParallaxLayer layer2 = new ParallaxLayer(2.0f, bg2,true);
		
		background.addLayer(layer1);
		background.addLayer(layer2);
		scene.attachChild(background);

		float y=588;
		Sprite land=new Sprite(0,y,landRegion, activity.getVertexBufferObjectManager());
		
		y=70;
		float x=20;
		// Positioned relative to the land sprite it is attached to; frame 1 is the frame the
		// contact listener also sets.
		builderSprite=new AnimatedSprite( x,y,builderRegion, activity.getVertexBufferObjectManager());
		builderSprite.setCurrentTileIndex(1);
		land.attachChild(builderSprite);
		scene.attachChild(land);
    	
    }
    
    private void updateLives(){
    	if(hudEnabled){   		
	    	// Shows lives 0 to 3 as that many hearts. Values above 3 fall to default and leave
	    	// visibility unchanged.
	    	switch( lives ){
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
	    		default:
	    			break;
	    	}
    	}
    	// This branch runs on every frame while lives stays below zero, so finishScroll can
    	// register several camera handlers. canFinish makes sure gameOver runs only once.
    	if( lives < 0 ){
    		heartSprite1.setVisible(false);
    		heartSprite2.setVisible(false);
    		heartSprite3.setVisible(false);
    		finishScroll();
    	}
    }
    boolean canFinish = true;
    private void finishScroll(){
    	// Removing the touch listener stops further drops while the camera pans back.
    	scene.setOnSceneTouchListener(null);
    	camera.setMaxVelocityY(400);
    	camera.setCenter(240,400);
    	// Polls the SmoothCamera until its centre reaches y>=400, meaning it has moved back down
    	// from its scrolled position. The handler then unregisters itself whether or not it was
    	// the one that fired gameOver.
    	camera.registerUpdateHandler(new IUpdateHandler() {
            public void reset() {
            }
       
            public void onUpdate(float pSecondsElapsed) {
            	if( camera.getCenterY() >= 400 ){
            		if( canFinish ){
            			canFinish = false;
            			AudioManager.getOrCreateInstance(activity).playSound(3);
        				gameOver();
            		}
            		camera.unregisterUpdateHandler(this);
            	}
             }                   
        });
    	
    }
    
    private void resetState(){
    	// Also resets the speed cap to 100, which destroyPhysics had raised, and resets canFinish
    	// so the next round can end again. This must run after createScene, since it touches the
    	// spawner.
    	camera.setCenter(camera.getCenterX(), camera.getHeight()/2);
    	cameraCenterY=camera.getHeight()/2;
    	camera.setMaxVelocityY(100);
    	
    	scrollDelta=0;
        scrolledTotal=0;
        spawner.flipped=false;
        
        score=0;
        lastScore=0;
        lives=3;

        starCount=0;
        
        canFinish = true;
    } 
    
    public Scene getScene(){
    	return createScene();
    }

    public void registerContactListener(){
        physicsWorld.setContactListener(new ContactListener() {
			public void beginContact(Contact contact) {
				final Body bA = contact.getFixtureA().getBody();
				final Body bB = contact.getFixtureB().getBody();
				// Fires for block-on-ground and block-on-block contacts alike. When both bodies
				// are blocks, the camera follows body B.
				if( bA.getUserData()=="block" || bB.getUserData()=="block") {
						updateScore();
						followBlock( bB.getUserData()=="block" ? bB : bA );
						builderSprite.setCurrentTileIndex(1);
				}
			}
			public void endContact(Contact contact) {
				
			}
			public void preSolve(Contact contact, Manifold oldManifold) {

			}
			public void postSolve(Contact contact, ContactImpulse impulse) {

			}
		});
    }
    
    int lastScore=0;
    /**
     * Spawns a star each time the score reaches a new multiple of 3 (3, 6, 9...). lastScore
     * stops a repeated call at the same score from spawning again.
     */
    void updateScore(){
    	scoreText.setText(String.valueOf(score));
    	// A non-multiple leaves lastScore alone: with lastScore=3, a score of 4 spawns nothing and
    	// lastScore stays 3, while 6 spawns a star and sets it to 6.
    	if( score>lastScore ){
    		if( score%3==0 ){
    			spawner.spawnStar();
    			lastScore=score;
    		}
    	}
    }

    public void start(){
    	// Order matters: resetState needs the spawner from createScene, and the contact listener
    	// set last uses builderSprite from createWorldSprites.
    	resetState();
    	registerUpdate();
    	createGround();
    	buildHud( activity.getVertexBufferObjectManager() );
    	createWorldSprites();
    	registerContactListener();
    	AudioManager.getOrCreateInstance(activity).playMusic();
    	spawner.createPlayer();
    }
    
    public void gameOver(){
    	// Restores the touch listener that finishScroll removed; the throttled drop handler then
    	// applies again.
    	scene.setOnSceneTouchListener(this);
    	destroyPhysics();
    	prefsEditor.putInt("finalScore", score);
    	prefsEditor.putInt("starCount", starCount);
    	// commit writes synchronously, so the values are stored before the SCORE scene switch that
    	// follows.
    	prefsEditor.commit();
    	SceneManager.getInstance().setCurrentScene(SceneType.SCORE);
    }
    
    public void destroyPhysics(){
    	
    	AudioManager.getOrCreateInstance(activity).stopMusic();
    	scene.unregisterUpdateHandler(updateHandler);
    	// A very large speed cap makes the camera move to its next centre at once instead of
    	// gliding.
    	camera.setMaxVelocityY(9999999);
    	camera.setHUD(null);
  	  	// Runs the teardown on the update thread so no body is destroyed while the world is
  	  	// stepping. i.remove drops each destroyed body from the iterated collection.
  	  	activity.runOnUpdateThread(new Runnable() {
          public void run() {
      	    try  {
      			scene.detachChildren(); 
      			physicsWorld.clearPhysicsConnectors();
      		  	 Iterator<Body> i=physicsWorld.getBodies();
      		     while(i.hasNext()) {
      	            physicsWorld.destroyBody(i.next());
      	            i.remove(); 
      	        }
      		    
            }
            catch(Exception e) { 
          	  
            }
          }
        });    	   	
    }

	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {	
		
		// physicsWorld is null until getScene has run, so early touches are ignored.
		if( physicsWorld!=null ){
			if (pSceneTouchEvent.isActionDown()){
				
				// Throttles drops to one per second. Taps at 0, 600 and 1200 ms drop blocks at 0
				// and 1200; the tap at 600 is ignored and leaves lastTouchTime at 0.
				if( System.currentTimeMillis()-lastTouchTime > 1000 ){	
					spawner.dropBlock();
					lastTouchTime = System.currentTimeMillis();
				}
				
			}
		}
		
		return false;
	}
	

}
