/*
 * A vertical bouncing-ball game scene built on AndEngine with Box2D physics, where screen y grows
 * downward so climbing means smaller y. getScene must run first to create the game layer, physics
 * world and preference editor; startGame then resets state, builds the background, contact
 * listener, pooled wall and obstacle bodies, ball, a first trampoline and the HUD, and after a
 * short delay attaches touch input and the per-frame update handler. Each frame moves walls and
 * obstacles between idle and active lists as the camera climbs, limits ball speed, scores the
 * highest point reached and collects stars. Touch drags replace the trampoline, and contacts burst
 * two obstacle kinds into stars or play a bounce effect. Falling below the camera's bottom edge
 * saves score and stars, tears the world down and switches to the score scene.
 */
package com.obvetro.game;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsConnector;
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
import org.andengine.util.modifier.IModifier;

/**
 * The scene listens for its own touch events, but gameLayer, not this scene, holds every entity
 * and gets the listener in startAfterDelay.
 */
public class BallGameScene extends Scene implements Scene.IOnSceneTouchListener {

	
	/********************* Variables ****************************/

	private PhysicsWorld physicsWorld;

	/**
	 * Source of texture, font and vertex buffer managers, assets, and the update and UI threads
	 * that deferred work is posted to.
	 */
	BaseGameActivity activity;
	Scene gameLayer;
	
	/**
	 * Smallest ball y seen so far; the score is its negation in meters, so a ball that reached y =
	 * -640 scores 640 / 32 = 20.
	 */
	float highestY = 0f;
	int starCount = 0;
	/**
	 * Every pixel position is divided by this before Body.setTransform and every body position is
	 * multiplied by it when compared with screen values.
	 */
	float pixelsPerMeter = 32f; // pixels per physics meter
	//game sprites
	Text scoreText;
	Text starText;
	Font font;
	/**
	 * Keyed "w1" to "w10" and "r1" to "r9", filled in loadResources and read once per game in
	 * createWalls.
	 */
	private HashMap wallTextures = new HashMap();
	private HashMap obstacleTextures = new HashMap();
	/**
	 * Wall and obstacle bodies are pooled: each lives in exactly one idle or active list, and
	 * moving it between lists is how it is reused instead of being destroyed.
	 */
	private ArrayList idleWallBodies = new ArrayList();
	private ArrayList activeWallBodies = new ArrayList();
	private ArrayList idleObstacleBodies = new ArrayList();
	private ArrayList activeObstacleBodies = new ArrayList();
	/**
	 * Stars spawned by burst obstacles; collectStars drops them when caught or when they fall
	 * below the screen.
	 */
	private ArrayList starSprites = new ArrayList();
	Line trampolineLine;
	Body trampolineBody;

	// texture regions for the ball
	BitmapTextureAtlas mainAtlas;
	ITextureRegion ballRegion;
	ITiledTextureRegion ballTiledRegion;
	ITextureRegion lineRegion;
	ITextureRegion starRegion;
	ITextureRegion particleRegion;
	ITextureRegion poofRegion;
	
	//background regions
	BitmapTextureAtlas backgroundAtlas;
	ITextureRegion backgroundRegion;
	ITextureRegion backgroundLayerRegion;
	
	//hud regions
	ITextureRegion scoreHolderRegion;
	ITextureRegion timeHolderRegion;
	
	//wall regions
	BitmapTextureAtlas wallAtlas;

	// screen/camera management
	ParallaxBackground parallaxBackground;
	SmoothCamera camera;
	VertexBufferObjectManager bufferManager;

	// walls
	WallFactory wallFactory;

	// sprites
	Sprite trampolineSprite;
	Sprite ballSprite;
	Sprite ballRisingSprite;
	AnimatedSprite ballFallingSprite;

	/**
	 * Kept so endGame can unregister it from the ball sprite.
	 */
	IUpdateHandler ballUpdateHandler;
	IUpdateHandler gameUpdateHandler;

	// ball controls
	float touchDownX;
	float touchDownY;
	float touchMoveX;
	float touchMoveY;

	// world variables
	boolean trampolineActive = false;
	/**
	 * Guards gameOver so the score is saved and the scene switched only once per game; resetState
	 * sets it back to true.
	 */
	boolean gameRunning = true;
	float cameraHeight;
	float cameraCenterY;
	float prevCameraY;
	float startY;
	float rightWallX;
	float leftWallX;
	float lastSpawnX;
	/**
	 * Read by recycleObstacles to hold back a new obstacle until the camera top has risen more
	 * than 200 pixels above this y.
	 */
	float lowestPlatformY;  // lowest y point of a platform on the screen
	float platformSpawnY;
	/**
	 * Y of the next wall pair; it falls by 510 pixels per pair, so walls stack upward from the
	 * screen's bottom edge.
	 */
	float nextWallY;        // next wall spawn variable;
	
	// shared preferences
	SharedPreferences prefs;
	/**
	 * Written and committed by gameOver; read by the score scene.
	 */
	SharedPreferences.Editor prefsEditor;
	
	
	// just a random object generator
	Random random;

	/*********************** End Variables ************************/

	
	//Constructor
	public BallGameScene(BaseGameActivity base, SmoothCamera smoothCamera) {

		// Chooses pooled bodies, obstacle x positions and the number of stars per burst.
		random = new Random();
		
		activity = base;
		camera = smoothCamera;
		
		
		// Only textures, the font and wall definitions are loaded here; the physics world does not
		// exist until getScene calls initScene.
		loadResources();

	}

	/**
	 * Places a vertical column of stars going up from the burst point, shifted 50 pixels left, 80
	 * pixels apart: for y = 300 they sit at 300, 220, 140 and so on.
	 */
	private void spawnStars(float x, float y) {
		Sprite star;
		// the star count is re-rolled on every loop check
		for (int i = 0; i < random.nextInt(3) + 3; i++) {
			// The bound nextInt(3) + 3 is always at least 3 and at most 5, so each burst gives 3
			// to 5 stars.
			star = new Sprite(0, 0, starRegion,
					activity.getVertexBufferObjectManager());
			star.setPosition(x - 50, y - (i * 80));
			star.setScale(.7f);
			star.setZIndex(10);
			starSprites.add(star);
			gameLayer.attachChild(star);
		}
		// Needed so the z-index of 10 set above draws the stars over walls and background.
		gameLayer.sortChildren();
	}

	private void createTrampoline(float startX, float startY, float endX,
			float endY) {
		// create a physics box to represent it
		float width = 50;
		// Width falls back to 50 pixels when the drag spans less than 50 horizontally in either
		// direction.
		float thickness = 20;

		// create new trampoline sprite
		trampolineSprite = new Sprite(0, 0, lineRegion,
				activity.getVertexBufferObjectManager());

		// A drag from x 100 to x 350, as in startGame, gives a width of 250.
		if (endX - startX < 50 && endX - startX > -50) {
			// keep the minimum width
		} else {
			width = endX - startX;
		}
		// The sprite shows the trampoline; the Line child only supplies the geometry for the
		// physics body.
		trampolineSprite.setWidth(width);

		// create that trampoline line
		trampolineLine = new Line(0, thickness, width, thickness, thickness,
				activity.getVertexBufferObjectManager());
		trampolineSprite.attachChild(trampolineLine);

		// Drags within 60 pixels of level stay flat; steeper ones tilt to 30 degrees when x and y
		// change in the same direction and 330 degrees when they change in opposite directions,
		// pivoting at the start point.
		if (startY - endY < 60 && startY - endY > -60) {
			trampolineSprite.setPosition(startX, startY);
		} else if (startX < endX && startY < endY) {
			trampolineSprite.setRotationCenter(0, 0);
			trampolineSprite.setRotation(30);
			trampolineSprite.setPosition(startX, startY);
		} else if (startX > endX && startY > endY) {
			trampolineSprite.setRotationCenter(0, 0);
			trampolineSprite.setRotation(30);
			trampolineSprite.setPosition(startX, startY);
		} else if (startX > endX && startY < endY) {
			trampolineSprite.setRotationCenter(0, 0);
			trampolineSprite.setRotation(330);
			trampolineSprite.setPosition(startX, startY);
		} else if (startX < endX && startY > endY) {
			trampolineSprite.setRotationCenter(0, 0);
			trampolineSprite.setRotation(330);
			trampolineSprite.setPosition(startX, startY);
		}

		// create physics body
		FixtureDef lineFixture = PhysicsFactory.createFixtureDef(10f, 1.1f,
				0.0f); // density, elasticity, friction
		// Elasticity 1.1 in the fixture makes the ball leave the trampoline faster than it hit it,
		// and zero friction keeps the bounce from adding spin.
		trampolineBody = PhysicsFactory.createLineBody(physicsWorld,
				trampolineLine, lineFixture);
		// The "tramp" tag is what the contact listener matches to play the poof effect and push
		// the ball.
		trampolineBody.setUserData("tramp");

		// Only the sprite is drawn; the line stays attached for the body it defined.
		trampolineLine.setVisible(false);
		gameLayer.attachChild(trampolineSprite);
	}

	/**
	 * Builds the ball as an invisible carrier sprite tied to a dynamic circle body, with two
	 * visible children swapped by direction of travel.
	 */
	private void createBall(float posX, float posY,
			VertexBufferObjectManager bufferManager) {

		// Kept in a field because updateCamera, trackHeight, collectStars and playPoof all read
		// its position each frame.
		ballSprite = new Sprite(posX, posY, ballRegion, bufferManager);
		// Alpha 0 hides the carrier itself; only the rising or falling child shows.
		ballSprite.setAlpha(0.0f);

		// add and register rising and falling animation for the ball
		ballRisingSprite = new Sprite(0, 0, ballRegion, bufferManager);
		// Two frames from the 2x1 tiled region, cycling every 100 ms.
		ballFallingSprite = new AnimatedSprite(0, 0, ballTiledRegion,
				bufferManager);
		// Animation starts now and keeps running while hidden, so it is already moving when shown.
		ballFallingSprite.animate(100);

		// set visibilities
		ballRisingSprite.setVisible(false);
		ballFallingSprite.setVisible(false);
		ballSprite.attachChild(ballRisingSprite);
		ballSprite.attachChild(ballFallingSprite);
		ballSprite.setScale(.8f);

		// Elasticity 1.8 makes every wall or obstacle bounce return more speed than it received;
		// clampBallVelocity keeps the result in bounds.
		FixtureDef ballFixture = PhysicsFactory.createFixtureDef(1.0f, 1.8f,
				0.8f); // density, elasticity, friction
		// create the ball
		Body ballBody = PhysicsFactory.createCircleBody(physicsWorld,
				ballSprite, BodyDef.BodyType.DynamicBody, ballFixture);

		// The sprite carries its body so clampBallVelocity can reach it without another field.
		ballSprite.setUserData(ballBody);
		ballBody.setUserData("ball");

		gameLayer.attachChild(ballSprite);

		// Position is synced from the body but rotation is not, so the rising and falling images
		// never spin.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(ballSprite,
				ballBody, true, false));

		// Runs on the ball sprite each frame to advance the smooth camera and choose which ball
		// image to show.
		ballUpdateHandler = new IUpdateHandler() {

			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {

				// make the camera follow the ball up
				camera.onUpdate(.1f);
					
				// set visibility for rising and falling animations											
				if (ballBody.getLinearVelocity().y > 0) {
					// Positive y velocity is downward on screen, so the falling animation shows;
					// zero or negative shows the rising image.
					ballRisingSprite.setVisible(false);
					ballFallingSprite.setVisible(true);

				} else {
					ballFallingSprite.setVisible(false);
					ballRisingSprite.setVisible(true);
				}

			}
		};

		// Registered on the sprite rather than the layer, so it stops when the sprite is detached
		// or the handler is unregistered in endGame.
		ballSprite.registerUpdateHandler(ballUpdateHandler);

	}

	private void setScoreText(int i) {
		scoreText.setText(String.valueOf(i));
	}

	/**
	 * Creates each pooled body once per game, parked at 2000, 2000 pixels with connectors that
	 * sync position and rotation.
	 */
	private void createWalls(VertexBufferObjectManager bufferManager) {
		Body tempBody;
		Sprite sampleSprite;
		
		// create a set of 10 wall segments to use
		String[] segmentNames = new String[]{"w1","w2","w3","w4","w5","w6","w7","w8","w9","w10"};
		// Wall bodies get no user data, so the contact listener's tag checks never match a wall.
		for (int i = 0; i < segmentNames.length; i++) {
			// park the registered physics bodies off screen
			sampleSprite = new Sprite(2000, 2000,(ITextureRegion) wallTextures.get(segmentNames[i]), bufferManager);
			tempBody = wallFactory.createBody(segmentNames[i], sampleSprite,
					physicsWorld);
			gameLayer.attachChild(sampleSprite);
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(
					sampleSprite, tempBody, true, true));
			idleWallBodies.add(tempBody);

		}
		// create 9 obstacles
		String[] obstacleNames = new String[]{"r1","r2","r3","r4","r5","r6","r7","r8","r9"};
		//create the objects with the right textures on them;
		
		for (int i = 0; i < obstacleNames.length; i++) {
			sampleSprite = new Sprite(2000, 2000,(ITextureRegion) obstacleTextures.get(obstacleNames[i]), bufferManager);
			tempBody = wallFactory.createBody(obstacleNames[i], sampleSprite, physicsWorld);
			// Obstacle tags are the names themselves; the contact listener reacts to "r2" and
			// "r3".
			tempBody.setUserData(obstacleNames[i]);
			gameLayer.attachChild(sampleSprite);
			physicsWorld.registerPhysicsConnector(new PhysicsConnector(sampleSprite, tempBody, true, true));
			idleObstacleBodies.add(tempBody);
		}

		
		// Set to zero here; initWallPositions sets the start of the wall stack.
		platformSpawnY = 0;
	}

	/**
	 * Builds a HUD with the score holder at the left and the star counter at the right and gives
	 * it to the camera, so it stays fixed on screen while the camera scrolls.
	 */
	private void createHud(VertexBufferObjectManager bufferManager) {

		final HUD hud = new HUD();
		
		Sprite scoreHolder = new Sprite(20, 20, scoreHolderRegion, activity.getVertexBufferObjectManager());
		String testString = "--------";
		// The eight-character dash string only sets capacity: the text can show at most 8
		// characters.
		scoreText = new Text(10, 6, font, "0", testString.length(), activity.getVertexBufferObjectManager());
		scoreHolder.attachChild(scoreText);
		
		Sprite starHolder = new Sprite(375, 20, timeHolderRegion, activity.getVertexBufferObjectManager());
		starText = new Text(10, 6, font, "0", testString.length(), activity.getVertexBufferObjectManager());
		starHolder.attachChild(starText);
		
		hud.attachChild(starHolder);
		hud.attachChild(scoreHolder);
		
		camera.setHUD(hud);
	}

	/**
	 * Plays sound 5 and starts two particle bursts at the given pixel point, both removed together
	 * by a timer.
	 */
	private void emitParticles(final float x, final float y) {

		SoundManager.getOrCreateInstance(activity).playSound(5);
		
		// First system: 100 particles per second up to 5, pushed downward by positive y
		// acceleration, growing and fading between seconds 2 and 3.
		PointParticleEmitter particleEmitter = new PointParticleEmitter(x, y);
		final SpriteParticleSystem partSystem = new SpriteParticleSystem(
				particleEmitter, 100f, 100f, 5, particleRegion,
				activity.getVertexBufferObjectManager());
		partSystem.addParticleInitializer(new VelocityParticleInitializer(
				-200, 200, -100, 200));
		partSystem.addParticleInitializer(new AccelerationParticleInitializer(
				-200, 200, 300, 600));
		partSystem.addParticleInitializer(new RotationParticleInitializer(0,
				360));
		partSystem.addParticleModifier(new ExpireParticleModifier(3, 3));
		partSystem.addParticleInitializer(new ScaleParticleInitializer(.2f, .5f));
		partSystem.addParticleModifier(new RotationParticleModifier(0, 3, 0,
				-1000));
		partSystem.addParticleModifier(new ScaleParticleModifier(0, 2, .2f, 1f));
		partSystem.addParticleModifier(new AlphaParticleModifier(2, 3, 1f, 0));
		gameLayer.attachChild(partSystem);

		// Second system: 50 per second up to 10, with wider vertical start speed and narrower
		// sideways acceleration.
		PointParticleEmitter particleEmitter2 = new PointParticleEmitter(x, y);
		final SpriteParticleSystem partSystem2 = new SpriteParticleSystem(
				particleEmitter2, 50f, 50f, 10, particleRegion,
				activity.getVertexBufferObjectManager());
		partSystem2.addParticleInitializer(new VelocityParticleInitializer(
				-200, 200, -200, 200));
		partSystem2.addParticleInitializer(new AccelerationParticleInitializer(
				-50, 50, 300, 600));
		partSystem2.addParticleInitializer(new RotationParticleInitializer(0,
				360));
		partSystem2.addParticleModifier(new ExpireParticleModifier(3, 3));
		partSystem2.addParticleInitializer(new ScaleParticleInitializer(.2f,
				.7f));
		partSystem2.addParticleModifier(new RotationParticleModifier(0, 3, 80,
				370));
		partSystem2.addParticleModifier(new AlphaParticleModifier(2, 3, 1f, 0));
		gameLayer.attachChild(partSystem2);

		// Both systems are detached 2 seconds after the burst, before their 3 second expiry and
		// while the 2 to 3 second fade is still running.
		gameLayer.registerUpdateHandler(new TimerHandler(2, // trigger after 2
															// secs
				new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						partSystem.detachSelf();
						partSystem2.detachSelf();
					}
				}));

	}

	private void setStarText(int i) {
		starText.setText(String.valueOf(i));
	}

	/**
	 * Loads all textures, the font and wall body definitions; each asset's atlas x,y offset must
	 * keep it from overlapping its neighbours in that atlas.
	 */
	private void loadResources() {
		// load the texture region for the ball
		mainAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 512,
				512, TextureOptions.BILINEAR);//stars too
		// Main 512 atlas: ball at 0,0, its 2x1 tiled frames at 100,0, line at 0,300, star at
		// 0,400, particle at 400,300, poof at 400,0.
		ballRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mainAtlas, activity, "games/g2/ball.png", 0, 0);
		ballTiledRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mainAtlas, activity,
						"games/g2/ball1.png", 100, 0, 2, 1);
		lineRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mainAtlas, activity, "games/g2/line.png", 0, 300);
		starRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mainAtlas, activity, "gfx/cutestar75.png", 0, 400);
		particleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mainAtlas, activity, "games/g2/l4.png", 400, 300);
		poofRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mainAtlas, activity, "games/g4/poof.png", 400, 0);
		mainAtlas.load();
		
		//load up the background atlas
		backgroundAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024,1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		backgroundRegion =  BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(backgroundAtlas,activity,"games/g2/bgr.png",0,0);
		backgroundLayerRegion =  BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(backgroundAtlas,activity,"games/g2/bgrlayer.png", 500,0);
		scoreHolderRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(backgroundAtlas,activity,"games/g4/scoreholder.png", 0,810);
		timeHolderRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(backgroundAtlas,activity,"games/g4/timeholder.png", 200,810);
		backgroundAtlas.load();
		
		// Walls sit in 100-pixel columns along the top row; obstacles sit in 150-pixel columns in
		// rows at y 520 and 700.
		wallAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024,1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		//1024 wide * 1024 high
		wallTextures.put("w1", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w1.png",0,0));
				wallTextures.put("w2", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w2.png",100,0));
				wallTextures.put("w3", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w3.png",200,0));
				wallTextures.put("w4", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w4.png",300,0));
				wallTextures.put("w5", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w5.png",400,0));
				wallTextures.put("w6", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w6.png",500,0));
				wallTextures.put("w7", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w7.png",600,0));
				wallTextures.put("w8", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w8.png",700,0));
				wallTextures.put("w9", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w9.png",800,0));
				wallTextures.put("w10", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/w10.png",900,0));
		obstacleTextures.put("r1", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r1.png",0,520));
		obstacleTextures.put("r2", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r2.png",150,520));
		obstacleTextures.put("r3", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r3.png",300,520));
		obstacleTextures.put("r4", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r4.png",450,520));
		obstacleTextures.put("r5", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r5.png",600,520));
		obstacleTextures.put("r6", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r6.png",750,520));
		obstacleTextures.put("r7", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r7.png",0,700));
		obstacleTextures.put("r8", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r8.png",150,700));
		obstacleTextures.put("r9", BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(wallAtlas, activity, "games/g2/r9.png",300,700));
		wallAtlas.load();

		//load in the font
		FontFactory.setAssetBasePath("fonts/");
		
		// create a font to be used
		final BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(
				activity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Size 35, antialiased, drawn in a fixed pink for both HUD counters.
		font = FontFactory.createFromAsset(activity.getFontManager(),
				fontTexture, activity.getAssets(), "myriad.ttf", 35, true,
				Color.parseColor("#fa6bb3"));
		font.load();

		// load the xml with all the wall and obstacle body types
		wallFactory = new WallFactory();
		// WallFactory reads walls.xml for the body shapes that createWalls builds under each
		// texture name.
		wallFactory.loadWalls(activity, "games/g2/walls.xml");

	}

	/**
	 * Creates a fresh layer and physics world each call, so getScene must come before startGame
	 * and before any touch.
	 */
	private Scene initScene() {

		gameLayer = new Scene();
		// Positive y gravity pulls toward larger screen y, downward; the false flag keeps bodies
		// from sleeping.
		physicsWorld = new PhysicsWorld(new Vector2(0.0f, 9.80665f), false);
		gameLayer.registerUpdateHandler(physicsWorld);
		
		bufferManager = activity.getVertexBufferObjectManager();
		// Default shared preferences, where gameOver leaves the results.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
		
		return gameLayer;

	}

	/**
	 * Fills the screen with wall pairs from its bottom edge upward and places the first two
	 * obstacles above the top edge.
	 */
	private void initWallPositions() {
		//fill the screen height with walls
		//keep walls together, and move up until screen filled with wall bodies

		cameraHeight = camera.getHeight();
		// Starting at the bottom edge; with center 400 and height 800 that is y 1200.
		nextWallY = camera.getCenterY() + cameraHeight / 2;

		// Walls sit 37.5 pixels inside each screen edge.
		leftWallX = (camera.getCenterX() - camera.getWidth() / 2) + 37.5f;
		rightWallX = (camera.getCenterX() + camera.getWidth() / 2) - 37.5f;

		// make the rotation 180 degress for the right wall to turn it correctly
		float angle = (float) Math.toRadians(180);

		// get the amount of wall segements to spawn to fill the screen
		int segsToSpawn = (int) ((cameraHeight / 512) + 2);

		// With height 800, (800 / 512) + 2 truncates to 3 pairs, at y 1200, 690 and 180, leaving
		// nextWallY at -330.
		Body tempBody;
		// spawn loop for the walls
		for (int i = 0; i < segsToSpawn; i++) {
			// get left wall body , place it, move it to active list
			tempBody = (Body) idleWallBodies.get(random.nextInt(idleWallBodies.size() - 1));
			// Positions are divided by pixelsPerMeter because setTransform takes meters.
			tempBody.setTransform(leftWallX / pixelsPerMeter, nextWallY/ pixelsPerMeter, 0);
			idleWallBodies.remove(tempBody);
			activeWallBodies.add(tempBody);
			
			// get right wall, place it, move it to active list
			tempBody = (Body) idleWallBodies.get(random.nextInt(idleWallBodies.size() - 1));
			tempBody.setTransform(rightWallX / pixelsPerMeter,nextWallY / pixelsPerMeter, angle);
			idleWallBodies.remove(tempBody);
			activeWallBodies.add(tempBody);	
			// Each pair takes one left and one right body, so the pool of 10 supplies at most 5
			// pairs at once.
			nextWallY -= 510;
		}
		
		// create those first two obstacles
		tempBody = (Body) idleObstacleBodies.get(random.nextInt(idleObstacleBodies.size() - 1));
		// X comes from nextInt(width - 80) + 80, for width 480 that is 80 to 479; it relies on
		// cameraCenterY already set by startGame.
		tempBody.setTransform((float) (random.nextInt((int)(camera.getWidth()-80)) + 80) / pixelsPerMeter,(cameraCenterY-(cameraHeight/2)-100) / pixelsPerMeter ,0); //set the pos to somewhere on the width of the screen, set the height to the top of the screen minus 100 pixels
		idleObstacleBodies.remove(tempBody);
		activeObstacleBodies.add(tempBody);
		
		tempBody = (Body) idleObstacleBodies.get(random.nextInt(idleObstacleBodies.size() - 1));
		tempBody.setTransform((float) (random.nextInt((int)((camera.getWidth()-80)))+ 80) / pixelsPerMeter,(cameraCenterY-(cameraHeight/2)-500) / pixelsPerMeter,0 );
		// Records the second, higher obstacle's y; with center 400 and height 800 the obstacles
		// sit at -100 and -500 and this is -500.
		lowestPlatformY = cameraCenterY-(cameraHeight/2)-500;
		idleObstacleBodies.remove(tempBody);
		activeObstacleBodies.add(tempBody);
		
	}

	/**
	 * A vertical two-layer parallax background attached behind the game; the game update handler
	 * advances it each frame.
	 */
	private void createBackground() {
		parallaxBackground = new ParallaxBackground(camera, true, 0);
		final VertexBufferObjectManager vertexBufferObjectManager = activity
				.getVertexBufferObjectManager();
		// The background image is layer 1 and the cloud layer is layer 2, both given to
		// ParallaxBackground.ParallaxLayer.
		parallaxBackground.setScrollSpeed(1);
		parallaxBackground.setParallaxFactor(.2f);
		parallaxBackground.setHorizontal(false);
		
		Sprite background = new Sprite(0, 0, backgroundRegion, vertexBufferObjectManager);
		Sprite frontCloud = new Sprite(0, 0, backgroundLayerRegion, vertexBufferObjectManager);
		parallaxBackground.addLayer(new ParallaxBackground.ParallaxLayer(1, background, true));
		parallaxBackground.addLayer(new ParallaxBackground.ParallaxLayer(2, frontCloud, true));
		
		gameLayer.attachChild(parallaxBackground);
	}

	/**
	 * Returns walls that fell below the screen to the idle list and adds at most one new pair per
	 * frame above the top edge.
	 */
	private void recycleWalls() {
	
		Body tempBody;
		// A body counts as off screen once it is more than 20 pixels below the camera's bottom
		// edge.
		final float unusedPosition = cameraCenterY + cameraHeight / 2 + 20;
		// loop through active bodies and recycle the ones that are off the screen
		for(int i=0; i<activeWallBodies.size();i++){
			tempBody = ((Body)activeWallBodies.get(i));
			// Idle walls are not moved away; they stay where they are until picked again and moved
			// by setTransform.
			if(tempBody.getPosition().y * pixelsPerMeter > unusedPosition){
				activeWallBodies.remove(i);
				idleWallBodies.add(tempBody);		
			}
		}

		// New pairs are wanted until the stack reaches 300 pixels above the camera top.
		float wallSpawnHeight = (cameraCenterY - (cameraHeight/2)) - 300;

		// move a new set of walls into position if necessary
		if(nextWallY > wallSpawnHeight){
			
			// Example: center 0, height 800 gives top -400 and spawn height -700; nextWallY -660
			// is greater, so a pair is placed there and nextWallY becomes -1170.
			tempBody = (Body)idleWallBodies.get(random.nextInt(idleWallBodies.size()-1));
			tempBody.setTransform(leftWallX/pixelsPerMeter, nextWallY/pixelsPerMeter, 0);
			idleWallBodies.remove(tempBody);
			activeWallBodies.add(tempBody);
			
			float angle = (float) Math.toRadians(180);
			tempBody = (Body)idleWallBodies.get(random.nextInt(idleWallBodies.size()-1));
			tempBody.setTransform(rightWallX/pixelsPerMeter, nextWallY/pixelsPerMeter, angle);										
			
			idleWallBodies.remove(tempBody);
			activeWallBodies.add(tempBody);	
			// One pair per frame is enough because the camera climbs only a few pixels each frame.
			nextWallY -=510;	
		}
		
	}
	/**
	 * Same recycling as walls, but keeps at most two obstacles active and spaces new ones by
	 * lowestPlatformY.
	 */
	private void recycleObstacles() {
		Body tempBody;
		// The same 20-pixel margin below the bottom edge used for walls.
		final float unusedPosition = cameraCenterY + cameraHeight / 2 + 20;
		// loop through active bodies and recycle the ones that are off the screen
		for(int i=0; i<activeObstacleBodies.size();i++){
			tempBody = ((Body)activeObstacleBodies.get(i));
			if(tempBody.getPosition().y * pixelsPerMeter > unusedPosition){
				activeObstacleBodies.remove(i);
				idleObstacleBodies.add(tempBody);		
			}
		}
		
		// spawn a new tempBody if needed
		if(activeObstacleBodies.size() < 2 && lowestPlatformY > (cameraCenterY-(cameraHeight/2))+200){ 
			// A new obstacle appears 100 pixels above the camera top, and that y becomes the new
			// lowestPlatformY, so the next one waits until the camera climbs more than 300 pixels.
			tempBody = (Body)idleObstacleBodies.get(random.nextInt(idleObstacleBodies.size()-1));
			tempBody.setTransform((float) (random.nextInt((int)(camera.getWidth()-80)) + 80) / pixelsPerMeter, (cameraCenterY-(cameraHeight/2)-100)/pixelsPerMeter, 0);			
			lowestPlatformY = cameraCenterY-(cameraHeight/2)-100;
			idleObstacleBodies.remove(tempBody);
			activeObstacleBodies.add(tempBody);
		}		
	}

	/**
	 * Only moves the camera up: when the ball is above the center, the center is set to the ball's
	 * y and the SmoothCamera moves there at up to 500 pixels per second.
	 */
	private void updateCamera() {
		// the camera follows the ball when it rises above the center
		if (ballSprite != null) {
			// The null check covers frames after resetState and before createBall.
			float ballY = ballSprite.getY();
			// Cached before any setCenter call, so recycling, star and game-over checks use the
			// center from the previous frame.
			cameraCenterY = camera.getCenterY();
			if (ballY < cameraCenterY) {
				camera.setCenter(camera.getCenterX(), ballY);
			}
		}

	}

	/**
	 * At most one axis is corrected per frame because the checks are chained with else-if.
	 */
	private void clampBallVelocity() {
		if (ballSprite != null) {
			Body ballBody = (Body) ballSprite.getUserData();
			// Downward speed is capped at 10 meters per second.
			if (ballBody.getLinearVelocity().y > 10) {
				ballBody.setLinearVelocity(ballBody.getLinearVelocity().x, 10);
			} else if (ballBody.getLinearVelocity().y < -25) {
				// Upward speed above 25 drops to 15, not 25: a ball moving at -30 leaves at -15.
				ballBody.setLinearVelocity(ballBody.getLinearVelocity().x, -15);
			} else if (ballBody.getLinearVelocity().x > 8) {
				ballBody.setLinearVelocity(8, ballBody.getLinearVelocity().y);
			} else if (ballBody.getLinearVelocity().x < -8) {
				ballBody.setLinearVelocity(-8, ballBody.getLinearVelocity().y);
			}
		}
	}

	/**
	 * Updates the score when the ball reaches a new highest point and ends the game when it falls
	 * below the camera's bottom edge.
	 */
	private void trackHeight() {

		if (ballSprite != null) {
			if (ballSprite.getY() < highestY) {
				highestY = ballSprite.getY();
				// Score in meters climbed: y -960 gives 960 / 32 = 30.
				setScoreText((int) (highestY / pixelsPerMeter*-1));
			}

			// Uses cameraCenterY cached by updateCamera, so the bottom edge follows the camera's
			// climb.
			if (ballSprite.getY() > cameraCenterY + cameraHeight / 2) {
				SoundManager.getOrCreateInstance(activity).playSound(3);
				gameOver();
			}
		}

	}

	/**
	 * Stars are first gathered into toRemove and removed after the loop so indexes stay valid
	 * while iterating.
	 */
	private void collectStars() {
		// Each star is checked against the screen's bottom edge first, so a star already below the
		// screen is never counted as caught.
		ArrayList toRemove = new ArrayList();
		// loop through the array of star sprites
		for (int i = 0; i < starSprites.size(); i++) {
			// if the ball collides or is out of view, remove
			if (((Sprite) starSprites.get(i)).getY() > cameraCenterY + cameraHeight / 2) {
				try {
					((Sprite) starSprites.get(i)).detachSelf();
				} catch (Exception e) {
					// dont worry about it
				}
				// Detach failures are ignored, and the star is still dropped from the list.
				toRemove.add(((Sprite) starSprites.get(i)));
			} else if (ballSprite.collidesWith(((Sprite) starSprites.get(i)))) {
				SoundManager.getOrCreateInstance(activity).playSound(6);
				starCount++;
				setStarText(starCount);
				try {
					((Sprite) starSprites.get(i)).detachSelf();
				} catch (Exception e) {
					// dont worry about it
				}
				toRemove.add(((Sprite) starSprites.get(i)));

			}
		}

		// Removed by object rather than index, as ArrayList.remove(Object) drops the first equal
		// element.
		for (int i = 0; i < toRemove.size(); i++) {
			starSprites.remove(toRemove.get(i));
		}
		toRemove.clear();

	}

	/**
	 * Runs first in every frame but only acts after a touch down set trampolineActive, so the old
	 * trampoline disappears as a new drag begins and a new one is built on touch up.
	 */
	private void removeTrampoline() {
		// check for deletion conditions
		if (trampolineActive) {
			// Cleared first so the body is destroyed only once per touch.
			trampolineActive = false;
			gameLayer.detachChild(trampolineLine);
			gameLayer.detachChild(trampolineSprite);
			physicsWorld.destroyBody(trampolineBody);
		}
	}

	/**
	 * Shows a spinning, growing, fading sprite at the ball's position when it hits a trampoline.
	 */
	private void playPoof() {

		final Sprite poof = new Sprite(ballSprite.getX() + 15,
				ballSprite.getY(), poofRegion, activity
						.getVertexBufferObjectManager());

		IEntityModifier.IEntityModifierListener poofListener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Detaching is posted to the update thread instead of done inside the modifier
				// callback.
				activity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						poof.detachSelf();
					}
				});

			}
		};

		// make the image spin and fade away
		poof.registerEntityModifier(new RotationModifier(2, 0, 360));
		poof.registerEntityModifier(new ScaleModifier(2, 1, 1.5f));
		// The alpha fade ends at 1.5 seconds and its listener detaches the sprite, cutting off the
		// 2 second rotation and scale.
		poof.registerEntityModifier(new AlphaModifier(1.5f, 1, 0, poofListener));
		gameLayer.attachChild(poof);

	}

	/**
	 * Saves the score and star count, tears down the game and asks SceneManager for the score
	 * scene.
	 */
	private void gameOver() {

		// trackHeight may call this on every frame after the fall; the flag limits it to one run.
		if (gameRunning) {
			gameRunning = false;

			// Same formula as the HUD score, so the saved value matches what was shown.
			prefsEditor.putInt("finalScore",(int) (highestY / pixelsPerMeter*-1));
			prefsEditor.putInt("starCount",starCount);
			prefsEditor.commit();
			endGame();
			
			SceneManager.getInstance().setCurrentSceneType(SceneManager.SceneType.SCORE);

		}
	}

	/**
	 * Delays input and the game update handler by 100 ms after startGame.
	 */
	private void startAfterDelay() {
		// CountDownTimer is an Android class whose callbacks need a Looper, so it is created on
		// the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single 100 ms interval: onTick does nothing and onFinish starts play.
				new CountDownTimer(100, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						// Touch input starts only now, after the first trampoline and ball exist.
						gameLayer.setOnSceneTouchListener(BallGameScene.this);
						registerGameUpdateHandler();
					}
				}.start();
			}
		});
	}

	/**
	 * Registers one handler on the game layer that runs every per-frame step in a fixed order.
	 */
	private void registerGameUpdateHandler() {
		// add all the updates to the game
		gameUpdateHandler = new IUpdateHandler() {
			@Override
			public void reset() {
			}

			@Override
			public void onUpdate(float pSecondsElapsed) {

				// Order matters: removal reacts to last frame's touch, recycling and game-over use
				// the previous frame's cameraCenterY, and updateCamera then refreshes it before
				// collectStars.
				removeTrampoline();
				recycleWalls();
				recycleObstacles();
				clampBallVelocity();
				trackHeight();
				updateCamera();
				collectStars();

				parallaxBackground.onUpdate(pSecondsElapsed);
			}
		};
		gameLayer.registerUpdateHandler(gameUpdateHandler);

	}

	/**
	 * Clears lists and counters for a new game; bodies and entities of an earlier game are not
	 * destroyed here, that is endGame's job.
	 */
	private void resetState() {

		activeWallBodies.clear();
		idleWallBodies.clear();
		idleObstacleBodies.clear();
		activeObstacleBodies.clear();
		starSprites.clear();
		
		// Nulling the ball makes every per-frame null check skip until createBall runs.
		ballSprite = null;

		touchMoveY = 0;
		touchMoveX = 0;
		touchDownY = 0;
		touchDownX = 0;

		cameraHeight = 0;
		cameraCenterY = 0;
		prevCameraY = 0;
		startY = 0;
		rightWallX = 0;
		leftWallX = 0;
		lastSpawnX = 0;
		platformSpawnY = 0;
		nextWallY = 0;
		starCount = 0;

		highestY = 0;
		gameRunning = true;

	}

	
	/*******************
	 *  Public Methods
	 *******************
	 */
	
	public Scene getScene() {
		// Every call builds a new layer and physics world, replacing those the fields held.
		return initScene();
	}

	/**
	 * The listener reacts in beginContact only and checks only fixture A's tag, treating body B as
	 * the ball.
	 */
	public void setupContactListener() {
		// Work that moves bodies is posted to the update thread, as Box2D does not allow changing
		// bodies while the world is stepping.
		physicsWorld.setContactListener(new ContactListener() {

			@Override
			public void beginContact(Contact contact) {

				Body bodyA = contact.getFixtureA().getBody();
				Body bodyB = contact.getFixtureB().getBody();

				// react to the various collisions
				if ((bodyA.getUserData() == "r2")
						|| (bodyA.getUserData() == "r3")) {
					
					// burst the obstacle into stars and move it out of the world
					
					final float yPos = bodyA.getPosition().y * pixelsPerMeter;
					// Positions are taken now, in pixels, because the runnable runs later after
					// the body may have moved.
					final float xPos = bodyA.getPosition().x * pixelsPerMeter;
					final Body obstacle = bodyA;
					final Body ball = bodyB;
					
					activity.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
						emitParticles(xPos, yPos);
						spawnStars(xPos, yPos);
						// 2000, 2000 here is in physics meters, far outside the play area, and the
						// body goes back to the idle pool.
						obstacle.setTransform(2000, 2000, 0);
						activeObstacleBodies.remove(obstacle);
						idleObstacleBodies.add(obstacle);
						// Halving both velocity parts takes speed off the ball after the burst.
						ball.setLinearVelocity(ball.getLinearVelocity().x*.5f, ball.getLinearVelocity().y*.5f);
			
						}
					});	
										
				}
				// Plays sound 4 and the poof effect, then applies an impulse of 20 along the
				// physics y axis to body B.
				if (bodyA.getUserData() == "tramp") { // apply a strong
									// bounce when it hits a
									// trampoline
					// play some sound, apply force
					SoundManager.getOrCreateInstance(activity).playSound(4);
					playPoof();
					// The impulse point is body B's local-center coordinates passed as the
					// application point, and true wakes the body.
					bodyB.applyLinearImpulse(0, 20, bodyB.getLocalCenter().x,
							bodyB.getLocalCenter().y, true);
				}
			}

			

			@Override
			public void endContact(Contact contact) {

			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {

			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {

			}
		});
	}

	/**
	 * Order matters: state is reset, the camera centered and cameraCenterY cached before
	 * initWallPositions reads it, and bodies are pooled before they are placed.
	 */
	public void startGame() {

		// Clears the pools before createWalls fills them again.
		resetState();
		// Starts with the camera centered at 240, 400, matching the ball at 240, 450 and the
		// trampoline under it at y 600.
		camera.setCenter(240, 400);
		cameraCenterY = camera.getCenterY();
		// Limits how fast the SmoothCamera follows the ball upward.
		camera.setMaxVelocityY(500);
		//register the background
		createBackground();

		setupContactListener();

		// Uses the buffer manager that initScene stored, so getScene must have run.
		createWalls(bufferManager);
		initWallPositions();
		// The ball starts just below the camera center and falls onto the trampoline.
		createBall(240, 450, bufferManager);
		createTrampoline(100, 600, 350, 600);// start, end
		createHud(bufferManager);

		SoundManager.getOrCreateInstance(activity).playMusic();
		// Touch and the game loop start 100 ms later.
		startAfterDelay();

	}

	/**
	 * Stops the game loop and removes every body and entity so startGame can rebuild from scratch.
	 */
	public void endGame() {

		// A very high max velocity makes the camera reach 240, 400 right away instead of scrolling
		// back down.
		camera.setMaxVelocityY(9999999f);
		camera.setCenter(240, 400);

		SoundManager.getOrCreateInstance(activity).resetMusic();

		// Unregistered first, so no frame runs recycling or tracking against bodies being
		// destroyed.
		gameLayer.unregisterUpdateHandler(gameUpdateHandler);

		// Connectors go first so no sprite is synced to a destroyed body.
		physicsWorld.clearPhysicsConnectors();

		// Body destruction runs on the update thread, between world steps.
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				try {

					ballSprite.unregisterUpdateHandler(ballUpdateHandler);
					// Each body is destroyed and then removed through the iterator.
					Iterator<Body> bodies = physicsWorld.getBodies();
					while (bodies.hasNext()) {
						physicsWorld.destroyBody(bodies.next());
						bodies.remove();
					}

					// Detaches every entity from the layer and removes the HUD from the camera.
					gameLayer.detachChildren();
					camera.setHUD(null);
					
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * Down marks the current trampoline for removal and records the start point, move records the
	 * latest point, and up builds a new trampoline between the two.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent pSceneTouchEvent) {
		// Touches before getScene has created the physics world are ignored.
		if (physicsWorld != null) {
			if (pSceneTouchEvent.isActionDown()) {
				// Only marks removal when a trampoline has been built; removeTrampoline does the
				// work on the next frame.
				if (trampolineLine != null) {
					trampolineActive = true;
				}
				// Start point of the drag in scene coordinates.
				touchDownX = pSceneTouchEvent.getX();
				touchDownY = pSceneTouchEvent.getY();
				return true;

			} else if (pSceneTouchEvent.isActionMove()) {
				touchMoveX = pSceneTouchEvent.getX();
				touchMoveY = pSceneTouchEvent.getY();
				return true;

			} else if (pSceneTouchEvent.isActionUp()) { // as soon as the user
														// has dragged the
														// screen

				SoundManager.getOrCreateInstance(activity).playSound(7);

				// The last move point is the end; the new trampoline's sprite and body replace the
				// fields that removeTrampoline has already cleared.
				createTrampoline(touchDownX, touchDownY, touchMoveX,
						touchMoveY);

			}
		}
		// Touch up and any other action return false after the checks above.
		return false;

	}

}
