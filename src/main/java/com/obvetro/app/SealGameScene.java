/*
 * Runs an endless side-scrolling game in which a physics-driven seal moves over randomly generated
 * wavy terrain while a countdown runs. getScene builds a fresh scene and physics world, startGame
 * resets state and lays down the background, ten terrain segments and the HUD, and play adds the
 * seal, touch input and the per-frame loop; the loop reads the background that startGame creates,
 * so startGame must run before play. Each frame the loop trims old terrain, appends terrain ahead
 * of the camera, clamps speed, updates the distance score, spawns and collects stars and time
 * icons, and ticks the timer. finishGame stores the score and star count in the default
 * SharedPreferences, then stopGame tears the world down.
 */
package com.obvetro.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.TexturedMesh;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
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
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Children are never attached to this object itself: everything goes on the separate Scene held in
 * the scene field, which is what getScene returns; this instance serves as the touch listener and
 * the holder of game state.
 */
public class SealGameScene extends Scene implements Scene.IOnSceneTouchListener {
	/**
	 * Kept in creation order, so index 0 is always the oldest segment; recycleTerrain relies on
	 * this when it drops meshes from the front.
	 */
	ArrayList<TexturedMesh> meshes = new ArrayList<TexturedMesh>();
	/**
	 * Also in creation order; addGroundBodies adds 16 line bodies per 400-pixel segment.
	 */
	ArrayList<Body> groundBodies = new ArrayList<Body>();
	/**
	 * Stars carry user data 1 and time icons carry 2; updateObstacles casts the user data to
	 * Integer, so anything added here needs an Integer tag.
	 */
	ArrayList<Sprite> obstacles = new ArrayList<Sprite>();
	
	ParallaxLayer background;

	/**
	 * nextGroundX is the right edge of the newest segment and lastGroundY its end height, which
	 * becomes the start height of the next segment so the ground stays continuous.
	 */
	int nextGroundX = 0, lastGroundY = 100, nextGroundY = 0, spare = 0;
	/**
	 * Flips on every segment: -1 makes the next end height 320..399, and 1 makes it 181..300. With
	 * y pointing down, this alternates valleys and crests.
	 */
	int groundDirection = -1;
	int cullDistance = 800;
	/**
	 * Pixels of camera travel per point of score.
	 */
	float distanceScale = 32.0f;
	float distance = 0.0f;

	int counter = 0;
	boolean spawnPlatform = false;
	boolean finished = false;
	float nextGroundThreshold = 1000.0f;
	float nextSpawnThreshold = 1500.0f;
	int lastSecond = 0;

	int timeLeft = 30;
	int starCount = 0;

	Scene scene;
	BaseGameActivity activity;
	SmoothCamera camera;

	Countdown controller;
	PhysicsWorld physicsWorld;
	BitmapTextureAtlas atlas;
	ITiledTextureRegion sealRegion;
	
	ITextureRegion starRegion, timeIconRegion, groundRegion, background1Region, background2Region;
	ITextureRegion particleRegion1, particleRegion2, particleRegion3, particleRegion4, particleRegion5;
	ITextureRegion scoreHolderRegion, timeHolderRegion;
	
	AnimatedSprite seal;
	Body sealBody;
	Vector2 velocity;

	IUpdateHandler updateHandler;
	
	SpriteParticleSystem particleSystem1, particleSystem2, particleSystem3, particleSystem4, particleSystem5; 
	RectangleParticleEmitter emitter1, emitter2, emitter3, emitter4, emitter5;

	Random random;

	/**
	 * Set in updateCamera, but the loop calls updateDistance first, so the distance score uses the
	 * previous frame's camera x.
	 */
	float cameraX;

	Font font;
	Text distanceText, timeText;
	VertexBufferObjectManager vboManager;

	/**
	 * touching is written by the touch listener and read by the seal's update handler; wasLow is
	 * set while the seal is at y >= 160, so the sound in that handler plays once per rise above
	 * that line.
	 */
	boolean wasLow = false, touching = false;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	ArrayList<Double> spareList = new ArrayList<Double>();

	boolean enabled = true;

	/**
	 * Places a row of stars ahead of startX, 100 pixels apart, zig-zagging 25 pixels above and
	 * below a random base height.
	 */
	private void spawnCoins(float startX) {
		Random r = new Random();
		// nextInt(200) gives 0..199, so baseY falls in -99..100.
		int baseY = 100 - r.nextInt(200);
		int offset = 25;
		for (int i = 0; i < r.nextInt(5) + 1; i++) {
			startX += 100.0f;
			Sprite star = new Sprite(0, 0, starRegion,
					activity.getVertexBufferObjectManager());
			star.setUserData(1);
			star.setScale(0.7f);
			// Flipping the sign before each placement puts the first star at baseY - 25, the
			// second at baseY + 25, and so on.
			offset *= -1;
			star.setPosition(startX, baseY + offset);
			star.setZIndex(1);
			obstacles.add(star);
			scene.attachChild(star);
		}
		// Z indices take effect only after sortChildren, which keeps stars (1) beneath the terrain
		// meshes (2).
		scene.sortChildren();
	}
	
	/**
	 * Builds five identical particle systems that differ only in their texture; the emitters are
	 * kept in fields because the seal's update handler moves them to follow the seal every frame.
	 */
	private void attachSparkles(float x, float y) {
		emitter1 = new RectangleParticleEmitter(x+20, y+20, 1, 15);
		// Each system emits 15 to 25 particles per second, with at most 25 alive at once.
		particleSystem1 = new SpriteParticleSystem(emitter1, 15, 25, 25, particleRegion1, activity.getVertexBufferObjectManager());
		// Particles live 0 to 1 second and fade from opaque to transparent over their first
		// second, starting at 30 to 50 percent scale.
		particleSystem1.addParticleModifier(new ExpireParticleModifier(0f, 1f));
		particleSystem1.addParticleInitializer(new ScaleParticleInitializer(0.3f,0.5f));
		particleSystem1.addParticleModifier(new AlphaParticleModifier(0,1,1,0));
		scene.attachChild(particleSystem1);
		
		emitter2 = new RectangleParticleEmitter(x+20, y+20, 1, 15);
		particleSystem2 = new SpriteParticleSystem(emitter2, 15, 25, 25, particleRegion2, activity.getVertexBufferObjectManager());
		particleSystem2.addParticleModifier(new ExpireParticleModifier(0f, 1f));
		particleSystem2.addParticleInitializer(new ScaleParticleInitializer(0.3f,0.5f));
		particleSystem2.addParticleModifier(new AlphaParticleModifier(0,1,1,0));
		scene.attachChild(particleSystem2);
		
		emitter3 = new RectangleParticleEmitter(x+20, y+20, 1, 15);
		particleSystem3 = new SpriteParticleSystem(emitter3, 15, 25, 25, particleRegion3, activity.getVertexBufferObjectManager());
		particleSystem3.addParticleModifier(new ExpireParticleModifier(0f, 1f));
		particleSystem3.addParticleInitializer(new ScaleParticleInitializer(0.3f,0.5f));
		particleSystem3.addParticleModifier(new AlphaParticleModifier(0,1,1,0));
		scene.attachChild(particleSystem3);
		
		emitter4 = new RectangleParticleEmitter(x+20, y+20, 1, 15);
		particleSystem4 = new SpriteParticleSystem(emitter4, 15, 25, 25, particleRegion4, activity.getVertexBufferObjectManager());
		particleSystem4.addParticleModifier(new ExpireParticleModifier(0f, 1f));
		particleSystem4.addParticleInitializer(new ScaleParticleInitializer(0.3f,0.5f));
		particleSystem4.addParticleModifier(new AlphaParticleModifier(0,1,1,0));
		scene.attachChild(particleSystem4);
		
		emitter5 = new RectangleParticleEmitter(x+20, y+20, 1, 15);
		particleSystem5 = new SpriteParticleSystem(emitter5, 15, 25, 25, particleRegion5, activity.getVertexBufferObjectManager());
		particleSystem5.addParticleModifier(new ExpireParticleModifier(0f, 1f));
		particleSystem5.addParticleInitializer(new ScaleParticleInitializer(0.3f,0.5f));
		particleSystem5.addParticleModifier(new AlphaParticleModifier(0,1,1,0));
		scene.attachChild(particleSystem5);
	}

	/**
	 * Places a time icon above one ground line, given that line's two end points.
	 */
	private void spawnTimeBonus(float x1, float y1, float x2, float y2) {
		Sprite time = new Sprite(0, 0, timeIconRegion,
				activity.getVertexBufferObjectManager());
		time.setUserData(2);

		float x, y;
		// Example: a line from x 1000 to 1025 gives 1000 - 12.5 - 25 = 962.5, so the icon sits
		// slightly behind the line's start.
		x = x1 - ((x2 - x1) / 2) - 25;
		// Both branches give the midpoint of the two heights: y1 = 300 and y2 = 280 gives 290.
		if (y1 > y2) {
			y = y1 - ((y1 - y2) / 2);
		} else {
			y = y1 - ((y1 - y2) / 2);
		}

		// Lifts the icon 80 pixels above the ground, since y grows downward.
		time.setPosition(x, y - 80);
		time.setZIndex(1);
		obstacles.add(time);
		scene.attachChild(time);
		scene.sortChildren();
	}

	private void setDistanceText(int distance) {
		distanceText.setText(String.valueOf(distance));
	}

	/* Terrain */
	private void addTerrainSegment(int startX, int startY, int endX, int endY) {
		// Builds one segment of ground as a triangle strip whose top edge follows a half cosine
		// from startY to endY, and whose bottom edge is at y 720, then adds physics lines along
		// the top edge. Vertices are local to startX.
		int dist = endX - startX;
		int numPoints = dist / 5;
		float previousY = startY;
		// Integer division: a 400-wide segment gives 80 points and dx = 5.
		float dx = dist / numPoints;
		// Halving makes numPoints steps cover π, so the curve runs from one extreme of the cosine
		// to the other.
		float dTheta = (float) ((2 * Math.PI) / numPoints);
		dTheta /= 2.0f;

		// Integer division; with startY 100 and endY 300 the amplitude is -100.
		float amplitude = -(endY - startY) / 2;
		// Holds two vertices (top and bottom) for each of numPoints + 1 columns: the loop fills
		// numPoints columns, and the last is written after it.
		float[] vertices = new float[((numPoints + 1) * 2) * 2];
		float[] texCoords = new float[((numPoints + 1) * 2) * 2];

		int index = 0;
		for (int i = 1; i <= numPoints; i++) {
			// sin(π/2 + iθ) equals cos(iθ), so y starts at startY and reaches 2·(-amplitude) +
			// startY = endY at i = numPoints; in the example, y goes from 100 to 300.
			float dy = (float) (amplitude * Math.sin((Math.PI / 2) + (i * dTheta)));
			int y = (int) (dy - amplitude + startY);
			texCoords[index] = (i - 1) * dx;
			texCoords[index + 1] = 0.0f;
			vertices[index] = (i - 1) * dx;
			// previousY holds the height computed on the previous pass, so column i-1 gets the curve
			// value of step i-1. The first column uses startY.
			vertices[index + 1] = previousY;

			index += 2;
			texCoords[index] = (i - 1) * dx;
			// The ground texture atlas repeats, so v = 400 and u values beyond the 128-pixel
			// texture tile the image rather than stretch it.
			texCoords[index + 1] = 400.0f;
			vertices[index] = (i - 1) * dx;
			vertices[index + 1] = 720.0f;
			index += 2;
			previousY = y;
		}

		// The closing column is pinned exactly to dist and endY, so the next segment, which starts
		// at endY, meets it without a gap.
		texCoords[index] = dist;
		texCoords[index + 1] = 0.0f;
		vertices[index] = dist;
		vertices[index + 1] = endY;

		index += 2;
		texCoords[index] = dist;
		texCoords[index + 1] = 400.0f;
		vertices[index] = dist;
		vertices[index + 1] = 720.0f;

		// TexturedMesh takes x and y in separate arrays, so the interleaved pairs are split here.
		float[] verticesX = new float[vertices.length / 2];
		float[] verticesY = new float[vertices.length / 2];
		int vertex = 0;

		for (int i = 0; i < vertices.length; i += 2) {
			verticesX[vertex] = vertices[i];
			verticesY[vertex] = vertices[i + 1];
			vertex += 1;
		}
		addGroundBodies(startX, startY, vertices);
		// The mesh is placed at startX, which turns the local vertex x values into world
		// positions.
		TexturedMesh texturedMesh = new TexturedMesh(startX, 0, verticesX,
				verticesY, TexturedMesh.DrawMode.TRIANGLE_STRIP, groundRegion,
				vboManager, VertexBufferObject.DrawType.DYNAMIC);

		meshes.add(texturedMesh);
		// Sits above stars and time icons, which use z index 1.
		texturedMesh.setZIndex(2);
		scene.attachChild(texturedMesh);

	}

	/**
	 * Turns the top edge of a segment into static line bodies, each spanning five curve points,
	 * and may drop time icons on them.
	 */
	private void addGroundBodies(int startX, int startY, float[] vertices) {
		final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1,
				0.0f, 0.0f);

		// The loop below copies only every other vertex pair: the top ones. For an 80-point
		// segment this gives 81 points, 162 floats.
		float[] points = new float[vertices.length / 2];

		int j = 0;
		for (int i = 0; i < vertices.length; i += 4) {
			points[j++] = vertices[i];
			points[j++] = vertices[i + 1];
		}

		// At most 2 to 5 time icons per segment.
		int factor = random.nextInt(4) + 2;
		int count = 0;
		boolean par = true;

		// With 162 floats the loop runs for i = 0, 10, ..., 150, making 16 lines of 25 pixels; the
		// last one ends on the closing column.
		for (int i = 0; i < points.length - 10; i += 10) {
			// The Line is never attached to the scene; it only supplies end points for
			// createLineBody.
			final Line ground = new Line(points[i] + startX, points[i + 1],
					points[i + 10] + startX, points[i + 10 + 1],
					2, vboManager);
			final Body groundBody = PhysicsFactory.createLineBody(
					physicsWorld, ground, fixtureDef);
			groundBody.setUserData("ground");

			groundBodies.add(groundBody);

			// time bonuses on every other line, at most factor of them
			if (par && spawnPlatform && count < factor) {
				spawnTimeBonus(points[i] + startX, points[i + 1],
						points[i + 10] + startX, points[i + 10 + 1]);
				count++;
			}

			par = !par;
		}
		// Clearing the flag here means a single updateCamera trigger adds icons to one segment
		// only.
		spawnPlatform = false;
	}

	/* GAME */
	private void createHud(VertexBufferObjectManager vboManager) {
		// Attached to the camera, so the score and time boxes stay fixed on screen while the world
		// scrolls.
		HUD hud = new HUD();
		Sprite scoreHolder = new Sprite(20, 20, scoreHolderRegion, activity.getVertexBufferObjectManager());
		// The text can hold up to 8 characters, which is enough for the distance score.
		distanceText = new Text(10, 6, font, "0",
				"--------".length(), activity.getVertexBufferObjectManager());
		scoreHolder.attachChild(distanceText);
		
		Sprite timeHolder = new Sprite(700, 20, timeHolderRegion, activity.getVertexBufferObjectManager());
		timeText = new Text(10, 6, font, "30",
				"--------".length(), activity.getVertexBufferObjectManager());
		timeHolder.attachChild(timeText);

		hud.attachChild(timeHolder);
		hud.attachChild(scoreHolder);

		camera.setHUD(hud);
	}

	private void setTimeText(int time) {
		timeText.setText(String.valueOf(time));
	}

	/**
	 * Loads every texture and the font once, from the constructor, so repeated games reuse them.
	 */
	private void loadResources() {
		atlas = new BitmapTextureAtlas(activity.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A sheet of four frames in one row; the seal's update handler switches between tile
		// indices 0 to 3.
		sealRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(atlas, activity, "games/g3/seal.png", 0,
						0, 4, 1);
		// Each region has its own fixed offset in the 512 by 512 atlas, so a new or larger image
		// needs a free area that overlaps none of them.
		starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlas, activity, "gfx/cutestar75.png", 0, 100);
		timeIconRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlas, activity, "games/g3/time.png", 100, 100);
		scoreHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlas, activity, "games/g4/scoreholder.png", 0, 300);
		timeHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				atlas, activity, "games/g4/timeholder.png", 0, 400);

		atlas.load();

		// Repeating wrap is what lets terrain texture coordinates beyond 128 tile.
		BitmapTextureAtlas texture = new BitmapTextureAtlas(activity.getTextureManager(), 128, 128,
				TextureOptions.REPEATING_BILINEAR);

		groundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				texture, activity, "games/g3/text2.png", 0, 0);
		texture.load();
		
		BitmapTextureAtlas background1Atlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlas background2Atlas = new BitmapTextureAtlas(activity.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		background1Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				background1Atlas, activity, "games/g3/bgr01.png", 0, 0);
		background2Region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				background2Atlas, activity, "games/g3/bgr02.png", 0, 0);
		
		background1Atlas.load();
		background2Atlas.load();
		
		BitmapTextureAtlas particleAtlas = new BitmapTextureAtlas(activity.getTextureManager(), 128, 32,
				TextureOptions.BILINEAR);
		particleRegion1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				particleAtlas, activity, "games/g3/p1.png", 0, 0);
		particleRegion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				particleAtlas, activity, "games/g3/p2.png", 20, 0);
		particleRegion3 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				particleAtlas, activity, "games/g3/p3.png", 40, 0);
		particleRegion4 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				particleAtlas, activity, "games/g3/p4.png", 60, 0);
		particleRegion5 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				particleAtlas, activity, "games/g3/p5.png", 80, 0);
		particleAtlas.load();
		
		vboManager = activity.getVertexBufferObjectManager();

		FontFactory.setAssetBasePath("fonts/");
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(activity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// 35-pixel anti-aliased font in a fixed pink, used by both HUD texts.
		font = FontFactory.createFromAsset(activity.getFontManager(),
				fontTexture, activity.getAssets(), "myriad.ttf",
				35, true, Color.parseColor("#fa6bb3"));
		font.load();
	}

	/**
	 * Only loads resources; the scene and physics world are not created until getScene is called.
	 */
	public SealGameScene(BaseGameActivity activity, SmoothCamera camera) {
		this.activity = activity;
		this.camera = camera;
		this.random = new Random();

		loadResources();
	}
	
	/**
	 * Creates a new scene, physics world and Countdown on every call, replacing any previous ones
	 * held in fields.
	 */
	public Scene getScene() {
		return createScene();
	}
	
	private Scene createScene() {
		scene = new Scene();
		// Positive y gravity pulls toward larger y, which is downward on screen.
		physicsWorld = new PhysicsWorld(new Vector2(0, 9.80665f), false);
		controller = new Countdown(this);
		vboManager = activity.getVertexBufferObjectManager();

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefsEditor = prefs.edit();
		
		return scene;
	}
	/**
	 * Creates the seal sprite and its circle body, the trailing sparkles, and the per-frame
	 * handler that steers the camera zoom, the animation frame, speed and rotation.
	 */
	private void createSeal() {
		seal = new AnimatedSprite(90, 90, sealRegion, vboManager);
		// Density 2, with no friction or bounce, so the seal slides along the ground lines.
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(2, 0.0f, 0.0f);
		sealBody = PhysicsFactory.createCircleBody(physicsWorld, 100, 100, 18,
				BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
		seal.setUserData(sealBody);
		// Must run before the update handler below is registered, because the handler moves
		// emitter1 to emitter5 on every frame.
		attachSparkles(0, 0);
		scene.attachChild(seal);
		// Position is synced from the body, but rotation is not; the handler sets the sprite's
		// rotation from velocity instead.
		physicsWorld.registerPhysicsConnector(new PhysicsConnector(seal,
				sealBody, true, false));
		sealBody.setLinearDamping(0.01f);
		Body sensorBody = PhysicsFactory.createCircleBody(physicsWorld, 100, 100, 30,
				BodyDef.BodyType.DynamicBody, PhysicsFactory.createFixtureDef(0.0f, 0.0f, 0.0f, true));
		sensorBody.setUserData("sensor");
		
		seal.registerUpdateHandler(new IUpdateHandler() {
			
			@Override
			public void reset() {
			}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// zoom out the higher the seal flies, between 0.7 and 1
				float zoom = (480 / (480 - seal.getY())) - 0.5f;
				if (zoom > 1) {
					zoom = 1;
				}
				if (zoom < 0.7f) {
					zoom = 0.7f;
				}
				
				camera.setZoomFactor(zoom);
				// The five emitters sit 2 pixels apart vertically at the seal's horizontal centre,
				// to form a band of sparkles.
				emitter1.setCenter(seal.getX() + (seal.getWidth() / 2), seal.getY()+16);
				emitter2.setCenter(seal.getX() + (seal.getWidth() / 2), seal.getY()+18);
				emitter3.setCenter(seal.getX() + (seal.getWidth() / 2), seal.getY()+20);
				emitter4.setCenter(seal.getX() + (seal.getWidth() / 2), seal.getY()+22);
				emitter5.setCenter(seal.getX() + (seal.getWidth() / 2), seal.getY()+24);
				if (touching) {

					// With y pointing down, this force pushes the seal down and forward for as
					// long as the screen is held.
					sealBody.applyForce(new Vector2(5, 50),
							sealBody.getLocalCenter(), true);
					if (seal.getY() < 160) {
						seal.setCurrentTileIndex(2);
					} else {
						seal.setCurrentTileIndex(0);
					}
				} else {
					// Sound 4 plays only on the first frame above y 160 after the seal has been at
					// or below that line.
					if (seal.getY() < 160) {
						if (wasLow) {
							wasLow = false;
							AudioManager.getOrCreate(activity).playSound(4);
						}
						seal.setCurrentTileIndex(3);
					} else {
						wasLow = true;
						seal.setCurrentTileIndex(1);
					}
				}

				// Keeps the seal moving forward; together with clampVelocity, horizontal speed
				// stays between 5 and 40.
				if (sealBody.getLinearVelocity().x < 5) {
					sealBody.setLinearVelocity(5, sealBody.getLinearVelocity().y);
				}
				velocity = sealBody.getLinearVelocity();
				// Velocity (5, 0) gives atan2(5, 0) = 90° minus 90, which is 0°; falling at (5, 5)
				// gives 135° - 90 = 45°, so the nose tips down.
				float angle = (float) Math.toDegrees((float) Math.atan2(
						velocity.x, -velocity.y)) - 90;
				seal.setRotation(angle);

			}
		});

		// The camera chases the seal until stopGame swaps in a stand-still entity.
		camera.setChaseEntity(seal);
	}

	/**
	 * The two layers scroll at factors 1 and 3; the game loop repositions the layer group every
	 * frame to follow the camera.
	 */
	private void createBackground() {
		background = new ParallaxLayer(camera, true, 99999);
		VertexBufferObjectManager vboManager = activity.getVertexBufferObjectManager();
		background.setSpeed(1.0f);
		background.setParallaxFactor(0.05f);


		Sprite bgSprite1 = new Sprite(0, -120, background1Region, vboManager);

		Sprite bgSprite2 = new Sprite(0, -120, background2Region, vboManager);

		background.addLayer(new ParallaxLayer.ParallaxItem(1.0f, bgSprite1, true));
		background.addLayer(new ParallaxLayer.ParallaxItem(3.0f, bgSprite2, true));


		scene.attachChild(background);
	}

	/**
	 * Reads the body from the seal's user data, which createSeal sets to sealBody.
	 */
	private void clampVelocity() {
		if (seal != null) {
			Body host = (Body) seal.getUserData();
			if (host.getLinearVelocity().x > 40.0f) {
				host.setLinearVelocity(40.0f, host.getLinearVelocity().y);
			}
		}
	}

	/**
	 * Each time the camera passes a threshold, the threshold moves further ahead: ground threshold
	 * plus 2000 arms time icons for the next segment, and spawn threshold plus 1500 places coins
	 * 1000 pixels ahead of the camera.
	 */
	private void updateCamera() {
		cameraX = camera.getCenterX();
		if (cameraX > nextGroundThreshold) {
			nextGroundThreshold = cameraX + 2000.0f;
			spawnPlatform = true;
		}
		if (cameraX > nextSpawnThreshold) {
			nextSpawnThreshold  = cameraX + 1500.0f;
			spawnCoins(cameraX + 1000.0f);
		}
	}

	/**
	 * Example: camera x 1680 gives (1680 - 400) / 32 = 40.
	 */
	private void updateDistance() {
		if (seal != null) {
			distance = cameraX;
			setDistanceText((int) ((distance - 400.0f) / distanceScale));
		}
	}

	/**
	 * Removes pickups far behind the camera and collects those the seal touches. Removals are
	 * gathered first and applied after the loop, so indices do not shift while iterating.
	 */
	private void updateObstacles() {
		ArrayList<Sprite> detach = new ArrayList<Sprite>();
		for (int i = 0; i < obstacles.size(); i++) {
			// Anything more than 800 pixels left of the camera centre is dropped.
			if (obstacles.get(i).getX() < cameraX - cullDistance) {
				try {
					obstacles.get(i).detachSelf();
				} catch (Exception e) {
					// Ignore
				}
				detach.add(obstacles.get(i));
			} else {
				// Stars add to starCount and time icons add one second; the time text is refreshed
				// in both cases.
				if (seal.collidesWith(obstacles.get(i))) {
					if ((Integer) obstacles.get(i).getUserData() == 1) {
						AudioManager.getOrCreate(activity).playSound(5);
						starCount++;
					} else {
						AudioManager.getOrCreate(activity).playSound(6);
						timeLeft++;
					}
					setTimeText(timeLeft);
					try {
						obstacles.get(i).detachSelf();
					} catch (Exception e) {
						// Ignore
					}
					detach.add(obstacles.get(i));
				}
			}
		}
		for (int i = 0; i < detach.size(); i++) {
			obstacles.remove(detach.get(i));
		}
		detach.clear();
	}


	/**
	 * Decrements once whenever the wall-clock seconds field changes. A stall longer than a second
	 * still costs only one tick, and if the clock reads second 0 at the start, the first tick
	 * waits for the next change.
	 */
	private void updateTimer() {
		int sec = Calendar.getInstance().get(Calendar.SECOND);
		if (sec != lastSecond) {
			lastSecond = sec;
			timeLeft--;
			setTimeText(timeLeft);
			// Two independent 1-in-20 draws per tick; when both hit, the later write of 2 is the
			// one kept.
			if (new Random().nextInt(20) == 3) {
				prefsEditor.putInt("power", 3);
				prefsEditor.commit();
			}
			if (new Random().nextInt(20) == 10) {
				prefsEditor.putInt("power", 2);
				prefsEditor.commit();
			}
		}

		// Checked every frame, so showTimeout is called on each update while timeLeft is 0 or
		// less.
		if (timeLeft <= 0) {
			controller.showTimeout();
		}
	}

	/**
	 * Ten 400-pixel segments give 4000 pixels of ground before play starts.
	 */
	private void generateInitialTerrain() {
		for (int i = 0; i < 10; i++) {
			appendTerrainSegment();
		}
	}

	/**
	 * Posts one runnable per frame; each adds at most one segment, and only when the ground ends
	 * less than 1200 pixels ahead of the camera centre.
	 */
	private void ensureTerrainAhead() {

		activity.runOnUpdateThread(new Runnable() {
			public void run() {
				if (camera.getCenterX() + 1200 > nextGroundX) {
					appendTerrainSegment();

				}
			}
		});
	}

	/**
	 * Appends a 400-pixel segment that starts at the previous end height, then advances
	 * nextGroundX and lastGroundY for the following segment.
	 */
	private void appendTerrainSegment() {
		int difference = 400;
		if (groundDirection == 1) {
			// 300 - nextInt(120) gives 181..300; the else branch gives 320..399.
			nextGroundY = 300 - random.nextInt(120);
		} else {
			nextGroundY = random.nextInt(80) + 320;
		}
		groundDirection *= -1;

		addTerrainSegment(nextGroundX, lastGroundY, nextGroundX + difference, nextGroundY);
		lastGroundY = nextGroundY;
		nextGroundX += difference;
	}

	/**
	 * Keeps at most 10 meshes and 200 ground bodies, dropping the oldest first. With 16 bodies per
	 * segment, 200 bodies cover about 12 segments.
	 */
	private void recycleTerrain() {
		activity.runOnUpdateThread(new Runnable() {
			public void run() {
				while (meshes.size() > 10) {
					meshes.get(0).detachSelf();
					meshes.remove(0);
				}
				while (groundBodies.size() > 200) {
					physicsWorld.destroyBody(groundBodies.get(0));
					groundBodies.remove(0);
				}
			}
		});
	}

	private void startGameLoop() {
		updateHandler = new IUpdateHandler() {
			public void reset() {
			}

			public void onUpdate(float _elapsedTime) {
				// Order matters: updateDistance reads cameraX before updateCamera refreshes it.
				recycleTerrain();
				ensureTerrainAhead();
				clampVelocity();
				updateDistance();
				updateCamera();
				updateObstacles();
				updateTimer();
				// The 400 offset matches the one used for the distance score.
				background.setPosition(camera.getCenterX() - 400.0f, background.getY());
			}
		};

		scene.registerUpdateHandler(updateHandler);
	}

	/**
	 * Lists are only cleared here; the bodies and sprites they pointed to are destroyed or
	 * detached by stopGame.
	 */
	private void resetState() {
		meshes.clear();
		groundBodies.clear();
		spareList.clear();
		obstacles.clear();
		counter = 0;
		distance = 0.0f;
		timeLeft = 30;
		starCount = 0;
		lastSecond = 0;
		spawnPlatform = false;
		finished = false;
		nextGroundThreshold = 1000.0f;
		nextSpawnThreshold = 2000.0f;
		nextGroundX = 0;
		lastGroundY = 100;
		nextGroundY = 0;
		spare = 0;
		groundDirection = -1;
	}

	/**
	 * Accepts "rrggbb" or "#rrggbb": longer strings keep characters 1 to 6. "#ffffff" becomes
	 * "ffffff", and each pair 255/255 gives 1.0.
	 */
	public void setBackgroundColor(String hexColor) {
		float[] rgbColor = new float[3];
		if (hexColor.length() > 6) {
			hexColor = hexColor.substring(1, 6 + 1);
		}

		rgbColor[0] = (float) (Integer.parseInt(hexColor.substring(0, 2), 16) / 255.0);
		rgbColor[1] = (float) (Integer.parseInt(hexColor.substring(2, 4), 16) / 255.0);
		rgbColor[2] = (float) (Integer.parseInt(hexColor.substring(4, 6), 16) / 255.0);

		scene.setBackground(new Background(rgbColor[0], rgbColor[1], rgbColor[2]));
	}

	/**
	 * Uses the same formula as updateDistance, based on the last camera x it recorded.
	 */
	public void finishGame() {
		prefsEditor.putInt("finalScore",
				(int) ((distance - 400.0f) / distanceScale));
		prefsEditor.putInt("starCount", starCount);
		prefsEditor.commit();

		stopGame();
		SceneManager.getInstance().switchTo(SceneManager.SceneType.SCORE);
	}

	public void startGame() {
		resetState();
		setBackgroundColor("#ffffff");
		// Puts the camera back at its initial centre before terrain is built from x 0.
		camera.setCenter(camera.getWidth() / 2.0f, camera.getHeight() / 2.0f);
		cameraX = camera.getCenterX();
		camera.setMaxVelocityX(1500.0f);
		// Limits vertical travel to -200..480 and horizontal travel to 0..99999.
		camera.setBounds(0.0f, -200.0f, 99999.0f, 480.0f);
		camera.setBoundsEnabled(true);
		random = new Random();

		createBackground();
		generateInitialTerrain();
		createHud(vboManager);
		AudioManager.getOrCreate(activity).playMusic();
		controller.showCountdown();

	}

	/**
	 * Needs startGame to have run first, because the game loop repositions the background it
	 * creates.
	 */
	public void play() {
		scene.registerUpdateHandler(physicsWorld);
		createSeal();
		scene.setOnSceneTouchListener(this);
		startGameLoop();
	}

	/**
	 * Stops the loop and physics, returns the camera to a fixed, unzoomed view, and destroys every
	 * body and detaches all children on the update thread.
	 */
	public void stopGame() {
		AudioManager.getOrCreate(activity).stopMusic();

		scene.unregisterUpdateHandler(updateHandler);
		scene.unregisterUpdateHandler(physicsWorld);

		// Very high limits let the SmoothCamera jump to the new centre instead of gliding there.
		camera.setMaxVelocityX(9999999.0f);
		camera.setMaxVelocityY(9999999.0f);

		// Replaces the seal as the chase target so the camera stops following it.
		Entity chaser = new Entity();
		chaser.setPosition(0, 480 / 2);
		camera.setChaseEntity(chaser);
		camera.setHUD(null);
		camera.setCenter(800 / 2, 480 / 2);
		camera.setZoomFactor(1.0f);
		physicsWorld.clearPhysicsConnectors();
		// Runs on the update thread so bodies are not destroyed during a physics step; exceptions
		// here are swallowed.
		activity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				try {
					Iterator<Body> bodies = physicsWorld.getBodies();
					while(bodies.hasNext()) {
						physicsWorld.destroyBody(bodies.next());
						bodies.remove();
					}
					scene.detachChildren();
				} catch (Exception e) {
					// Ignore
				}
			}
		});
	}

	/**
	 * A touch-down sets touching and a lift clears it, and both are consumed; other actions, or
	 * any touch before a physics world exists, return false.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (physicsWorld != null) {
			if (pSceneTouchEvent.isActionDown()) {
				touching = true;
				return true;
			}
			if (pSceneTouchEvent.isActionUp()) {
				touching = false;
				return true;
			}
		}
		return false;
	}
}
