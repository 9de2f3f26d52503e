/*
 * Runs a live wallpaper that shows a spinning planet with buildings, plants, creatures, clouds and
 * a sky that changes between day and night. The engine calls onCreateEngineOptions,
 * onCreateResources, onCreateScene and onPopulateScene in turn: they size the screen, load every
 * texture and font, build the physics world and scene, and then register a per-frame handler. That
 * handler polls SharedPreferences flags every frame, so other screens talk to the wallpaper by
 * writing keys that it reads, resets and acts on, often by starting an activity. Touch input,
 * home-screen swipes and orientation changes work on the same shared camera, scene and planet
 * body.
 */
package com.obvetro.cuteplanet;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obvetro.physics.AttractionWorld;
import com.obvetro.ui.EditBuildings;
import com.obvetro.ui.EditPlants;
import com.obvetro.ui.ManageCreatures;
import com.obvetro.ui.ManageProgress;
import com.obvetro.utils.CuteCash;
import com.obvetro.utils.DaylightChecker;
import com.badlogic.gdx.physics.box2d.Body;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationByModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.andengine.entity.particle.initializer.ScaleParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.util.modifier.IModifier;

public class CuteWall extends BaseLiveWallpaperService implements Scene.IOnAreaTouchListener, Scene.IOnSceneTouchListener {
	
	/**
	 * Screen size in portrait terms, set in onCreateEngineOptions; hudY is the score holder's y,
	 * set in createScoreDisplay.
	 */
	public static int screenWidth, screenHeight;
	public static float hudY;
	public static SmoothCamera camera;
	public static Scene scene;
	public static org.andengine.engine.Engine engine;
	
	/**
	 * Holds the sprite passed to SpinWheel until createPlanet replaces it with the wheel's own
	 * sprite.
	 */
	public static Sprite planetSprite;
	
	private AttractionWorld physicsWorld;
	private BitmapTextureAtlas mainAtlas;
	
    private ITextureRegion cloudRegion;
    
    private ITextureRegion planetRegion;
    
	private BitmapTextureAtlas grassAtlas;
	private ITextureRegion grassRegion;
	
	private BitmapTextureAtlas glowAtlas;
	private ITextureRegion glowRegion;
	
	private BitmapTextureAtlas skyAtlas;
	private BitmapTextureAtlas skyHorizontalAtlas;
	private ITextureRegion skyRegion;
	private ITextureRegion skyHorizontalRegion;
    
	private BitmapTextureAtlas buttonAtlas;
	private ITextureRegion houseBuildRegion, decoBuildRegion, particleRegion, particleRegion2, particleRegion3, 
							particleRegion4, particleRegion5, starRegion, cashRegion, touchRegion, glassRegion, 
							scoreHolderRegion, faceRegion, editButtonRegion;
	
	private ITiledTextureRegion buildingButtonRegion, plantButtonRegion;
	
	private Font itemFont, scoreFont;
	
	Resources resources;
	Context appContext;
	
	OrbitRing plantManager;
	BallManager creatureManager;
	
	/**
	 * One HouseItem per numbered building image, built in createBuildingItems; their touch areas
	 * are switched off while a menu is shown.
	 */
	ArrayList buildingItems;
	
	/**
	 * Flash sprites whose fade has ended; runPendingRemovals detaches them and empties the list
	 * each frame.
	 */
	ArrayList pendingSprites;
	
	HUD hud;
	
	Sprite editButton;
	TiledSprite buildingButton, plantButton;
	
	/**
	 * One looping pulse shared by both menu buttons; only the button whose menu is open has it
	 * registered.
	 */
	IEntityModifier pulseModifier;
	
	/**
	 * baseZoom, uiScale and hudOffsetY come from the screen height in onCreateEngineOptions;
	 * lastOffset is the last home-screen x offset that produced an impulse.
	 */
	float baseZoom, hudOffsetY, uiScale, lastOffset;
	
	IUpdateHandler updateHandler;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	SpriteBackground landscapeBackground, portraitBackground;
	
	SpinWheel planet;
	Sprite hourglassSprite, scoreSprite;
	Text coinsText, gemsText;
	
	BuildableBitmapTextureAtlas plantAtlas, buildingAtlas, creatureTextureAtlas;
	
	HashMap plantRegions, buildingRegions, creatureRegions;
	
	/**
	 * Passed to AttractionWorld when the scene is created.
	 */
	private float attractionStrength = 2.0f;
	/**
	 * Angular impulse applied to the planet body per swipe step, with its sign chosen by the swipe
	 * direction.
	 */
	private float impulseStrength = 5000.0f;
	
	Body planetBody;
	
	/**
	 * One full turn every 2 seconds, repeated forever; used to spin the hourglass.
	 */
	RotationByModifier rotateModifier = new RotationByModifier(2.0f, 360.0f);
	LoopEntityModifier loopRotateModifier = new LoopEntityModifier(rotateModifier);
	
	HouseRing buildingMenu;
	PlantRing plantMenu;
	boolean zoomedIn = false;
	/**
	 * Time in milliseconds of the previous scene touch; it starts far in the past, so the first
	 * touch can never count as a double tap.
	 */
	long lastTouchTime = 100000;
	boolean menuOpen = false;
	/**
	 * 666 is not a valid hour, so the first frame always runs the hourly work.
	 */
	int lastHour = 666;
	boolean unusedFlag = false;
	boolean portrait = false;
	/**
	 * Result of the last daylight check; loadBackground sets it, and handleHourlyUpdate compares
	 * against it.
	 */
	boolean daytime = true;
	
//Partical Effects
	
	private void spawnFlash(float x, float y) {
		
		// The flash is centred on the touch point by offsetting it by half the region's width and
		// height.
		final Sprite flash = new Sprite((x-(touchRegion.getWidth()/2)),
				(y-(touchRegion.getHeight()/2)), touchRegion.deepCopy(), getVertexBufferObjectManager());
		scene.attachChild(flash);
		
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {	}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
				// The sprite is only queued here; runPendingRemovals detaches it on the next frame
				// instead of inside the modifier's finish callback.
				pendingSprites.add(flash);
			}
		};
		
		// Fades from fully opaque to transparent over one second, then the listener queues the
		// sprite.
		IEntityModifier flasher = new AlphaModifier(1.0f, 1.0f, 0.0f, listener);
		flash.registerEntityModifier(flasher);
	}
	
	
//Project Methods
	
	private void blockBuildingTouches(boolean block) {
		// true turns off touch on every building so taps reach the open menu; false turns it back
		// on.
		if (block) {
			for (int i=0; i<buildingItems.size(); i++) ((HouseItem) buildingItems.get(i)).unregisterTouch();
		}
		else {
			for (int i=0; i<buildingItems.size(); i++) ((HouseItem) buildingItems.get(i)).registerTouch();
		}
	}
	
	/**
	 * Each asset under creatures/ becomes a 2-column, 1-row tiled region keyed by its file name,
	 * packed into one 1024x1024 atlas.
	 */
	private void loadCreatureTextures() {
		creatureTextureAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR);
		creatureRegions = new HashMap();
		
		String [] entries = null;
		
		try { entries = getAssets().list("creatures"); } catch (IOException e) { e.printStackTrace(); }
		
		for (int i = 0; i < entries.length; i++ ) {
			String entryKey = entries[i]; String assetPath = "creatures/" + entries[i];
			TiledTextureRegion entryRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
					creatureTextureAtlas, this, assetPath, 2, 1);
			creatureRegions.put(entryKey, entryRegion);
		}
		// The BlackPawn builder packs all the regions added above with zero padding and spacing;
		// the atlas must be built before it is loaded.
		try { creatureTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
        creatureTextureAtlas.load();
		} 
		catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) { e.printStackTrace(); }
	}
	
	/**
	 * Same scheme as the creature loader, but with single-frame regions from plants/ and
	 * premultiplied-alpha filtering.
	 */
	private void loadPlantTextures() {
		plantAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		plantRegions = new HashMap();
		
		String [] entries = null;
		
		try { entries = getAssets().list("plants"); } catch (IOException e) { e.printStackTrace(); }
		
		for (int i = 0; i < entries.length; i++ ) {
			String entryKey = entries[i]; String assetPath = "plants" + "/" + entries[i];
			ITextureRegion entryRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					plantAtlas, this, assetPath);
			plantRegions.put(entryKey, entryRegion);
		}
		try { plantAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
        plantAtlas.load();
		} 
		catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) { e.printStackTrace(); }
	}
	
	/**
	 * Same scheme for buildings/, keyed by file name such as "0.png" or "construction.png", which
	 * createBuildingItems looks up.
	 */
	private void loadBuildingTextures() {
		buildingAtlas = new BuildableBitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		buildingRegions = new HashMap();
		
		String [] entries = null;
		
		try { entries = getAssets().list("buildings"); } catch (IOException e) { e.printStackTrace(); }
		
		for (int i = 0; i < entries.length; i++ ) {
			String entryKey = entries[i]; String assetPath = "buildings" + "/" + entries[i];
			ITextureRegion entryRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
					buildingAtlas, this, assetPath);
			buildingRegions.put(entryKey, entryRegion);
		}
		try { buildingAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
        buildingAtlas.load();
		} 
		catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) { e.printStackTrace(); }
	}
	
	/**
	 * Swaps between two camera states: half of baseZoom centred on the planet's middle, and full
	 * baseZoom centred at (240, 400). zoomedIn records which one was last set.
	 */
	private void toggleZoom() {
		if (zoomedIn) {
			zoomedIn = false;
			camera.setZoomFactor(0.5f*baseZoom);
			camera.setCenter(planetSprite.getX()+(planetSprite.getWidth()/2),
					planetSprite.getY()+(planetSprite.getHeight()/2));
		}
		else {
			zoomedIn = true;
			camera.setZoomFactor(1.0f*baseZoom);
			camera.setCenter(240f,400f);
		}
	}
	
	private void showHourglass() {
		// On the first call hourglassSprite is still null. The exception is caught and logged, and the
		// method carries on.
		try {
			hourglassSprite.detachSelf();
		}
		catch (Exception e) {
			Log.e("Loading", String.valueOf(e));
		}
		// Centred across the screen, with its top edge at half the screen height, on the HUD so it
		// does not move with the camera.
		hourglassSprite = new Sprite((screenWidth-glassRegion.getWidth())/2, (screenHeight)/2,
				glassRegion.deepCopy(), this.getVertexBufferObjectManager());
		hourglassSprite.registerEntityModifier(loopRotateModifier);
		// After 2 seconds the sprite is detached on the update thread.
		TimerHandler timer = new TimerHandler(2f, new ITimerCallback() {
			public void onTimePassed(final TimerHandler pTimerHandler) {
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						hourglassSprite.detachSelf();
					}
				});
			}
		});
        hourglassSprite.registerUpdateHandler(timer);
        hud.attachChild(hourglassSprite);
	}
	
	/**
	 * Plays a 3-second burst of rising, fading particles on the HUD, using one of five particle
	 * textures chosen at random.
	 */
	private void spawnParticles() {
		// The emitter area is twice the screen size in each direction.
		RectangleParticleEmitter particleEmitter = new RectangleParticleEmitter(0, 0, screenWidth*2, screenHeight*2);
		
		Random rand = new Random();
		ITextureRegion particleRegion = null;
		
		switch (rand.nextInt(5)) {
			case 0:
				particleRegion = this.particleRegion; break;
			case 1:
				particleRegion = this.particleRegion2; break;
			case 2:
				particleRegion = this.particleRegion3; break;
			case 3:
				particleRegion = this.particleRegion4; break;
			case 4:
				particleRegion = this.particleRegion5; break;
		}
		
		// Minimum rate, maximum rate and particle cap are all 300.
		final SpriteParticleSystem particles = new SpriteParticleSystem(particleEmitter, 300, 300, 300,
				particleRegion, this.getVertexBufferObjectManager());
		// A y velocity of -80 moves particles upward on screen, and each one starts at a scale
		// between 0.5 and 1.5.
		particles.addParticleInitializer(new VelocityParticleInitializer<Sprite>(0, -80));
		particles.addParticleInitializer(new ScaleParticleInitializer<Sprite>(0.5f, 1.5f));
		particles.addParticleModifier(new ExpireParticleModifier<Sprite>(3, 3));
		// Each particle fades from alpha 1 to 0 over its first 2.5 seconds and expires at 3
		// seconds.
		particles.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2.5f, 1, 0));
		// A negative z index keeps the particles behind the other HUD children.
		particles.setZIndex(-3);
		hud.attachChild(particles);
		
		// When the burst ends, the system is detached on the update thread and the timer
		// unregisters itself, so it does not fire again.
		TimerHandler timerHandler = new TimerHandler(3, new ITimerCallback(){
			@Override
			public void onTimePassed(final TimerHandler tHandler) {
				engine.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						particles.detachSelf();
					}
				});				
				hud.unregisterUpdateHandler(tHandler);
			}
		});
		hud.registerUpdateHandler(timerHandler);
	}
	
	/**
	 * Loads a day or night sky in two shapes, one for portrait and one for landscape, and installs
	 * the one for the current orientation. It needs planet to exist, because it sets the planet
	 * back sprite's alpha.
	 */
	private void loadBackground() {
		// On a reload, the previous sky atlases are unloaded first, so day and night textures are
		// never held together.
		if (this.skyAtlas != null) {
			this.skyAtlas.unload();
			this.skyHorizontalAtlas.unload();
		}
		daytime = DaylightChecker.getInstance().checkDaytime(this);
		if (daytime) {
			this.skyAtlas = new BitmapTextureAtlas(this.getTextureManager(), 512, 1024,
	           		 TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			skyRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(skyAtlas,
	   				this.getAssets(), "gfx/bgr.png", 0, 0);
			skyAtlas.load();
			this.skyHorizontalAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 512,
           		 TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			skyHorizontalRegion =
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(skyHorizontalAtlas,
	   				this.getAssets(), "gfx/bgrh.png", 0, 0);
			skyHorizontalAtlas.load();
			// Full opacity for day; night sets 0.6 to dim the planet's back layer.
			planet.backSprite.setAlpha(1.0f);
		}
		else {
			this.skyAtlas = new BitmapTextureAtlas(this.getTextureManager(), 512, 1024,
	           		 TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			skyRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(skyAtlas,
	   				this.getAssets(), "gfx/skynite2.png", 0, 0);
			skyAtlas.load();
			this.skyHorizontalAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 512,
           		 TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			skyHorizontalRegion =
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(skyHorizontalAtlas,
	   				this.getAssets(), "gfx/skynite2h.png", 0, 0);
			skyHorizontalAtlas.load();
			planet.backSprite.setAlpha(0.6f);
		}
		Sprite skySprite = new Sprite(0, 0, skyRegion, this.getVertexBufferObjectManager());
		Sprite skySpriteH = new Sprite(0, 0, skyHorizontalRegion, this.getVertexBufferObjectManager());
		// The landscape sprite gets width and height swapped, because screenWidth and screenHeight
		// are always in portrait terms.
		skySprite.setSize(screenWidth, screenHeight); skySpriteH.setSize(screenHeight, screenWidth);
		
		// Both backgrounds are kept so onConfigurationChanged can swap them without reloading
		// textures.
		portraitBackground = new SpriteBackground(skySprite);
		landscapeBackground = new SpriteBackground(skySpriteH);
		
		if (portrait) {
			scene.setBackground(portraitBackground);
		}
		else {
			scene.setBackground(landscapeBackground);
		}
		
		Rectangle rectangle = new Rectangle(0, 0, screenWidth*3, screenHeight*3, 
				this.getVertexBufferObjectManager());
		rectangle.setColor(0,0,0,0.5f);
		rectangle.setZIndex(100);
		
		scene.sortChildren();
	}
	
	private void startCloudAnimation() {
		Sprite cloudObject = new Sprite(0, 0, cloudRegion, this.getVertexBufferObjectManager());
		CloudSpawner spawner = new CloudSpawner(this, physicsWorld, cloudObject, planetBody);
		spawner.start();
	}
	
	/**
	 * Builds one HouseItem per numbered building image. It needs creatureManager, planetSprite and
	 * the building regions to exist already.
	 */
	private void createBuildingItems() {
		ITextureRegion constructionRegion = (ITextureRegion) buildingRegions.get("construction.png");
		Sprite constructionSprite = new Sprite(0, 0, constructionRegion, this.getVertexBufferObjectManager());
		
		buildingItems = new ArrayList();
		
		// The loop stops one short of the region count because one entry is construction.png. For
		// example, assets construction.png and 0.png to 4.png give a size of 6, so items are made
		// for 0.png to 4.png.
		for (int i=0; i<buildingRegions.size()-1; i++){
		    String imageName = String.valueOf(i) + ".png";
		    ITextureRegion region = (ITextureRegion) buildingRegions.get(imageName);
			Sprite tileSprite = new Sprite(0, 0, region, this.getVertexBufferObjectManager());
			// All items share the single construction sprite created above.
			buildingItems.add(new HouseItem(this, imageName, tileSprite, constructionSprite, planetSprite, itemFont, creatureManager)); 
		}
	}
	
	private void createPlantManager() {
		plantManager = new OrbitRing(this, plantRegions, planetSprite, getVertexBufferObjectManager());
	}
	
	/**
	 * The template sprites are shown as the building and plant menus around the planet.
	 */
	private void createMenus() {
		Sprite houseTemplate = new Sprite(0, 0, houseBuildRegion, this.getVertexBufferObjectManager());
		Sprite plantTemplate = new Sprite(0, 0, decoBuildRegion, this.getVertexBufferObjectManager());
		Sprite particle = new Sprite(0, 0, particleRegion, this.getVertexBufferObjectManager());
		
		buildingMenu = new HouseRing(this, houseTemplate, particle, planetSprite);
		plantMenu = new PlantRing(this, plantTemplate, planetSprite);
	}
	
	private void createHud() {
		hud = new HUD();

		// Each half of the pulse takes 0.5 seconds, growing to 1.1 times uiScale and back, looped
		// without end.
		final ScaleModifier pulseGrow = new ScaleModifier(0.5f, uiScale, uiScale*1.1f); 
		final ScaleModifier pulseShrink = new ScaleModifier(0.5f, uiScale*1.1f, uiScale); 
    	pulseModifier = new LoopEntityModifier(new SequenceEntityModifier(pulseGrow, pulseShrink));
		
		
		// Building and plant buttons start at scale 0 and are not registered for touch until the
		// edit button opens the menu.
		buildingButton = new TiledSprite(145*uiScale, 60+hudOffsetY, buildingButtonRegion,
				this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	vibrate();
            	toggleBuilding(buildingButton);
                return true;
            }
		};
		
		plantButton = new TiledSprite(255*uiScale, 60+hudOffsetY, plantButtonRegion,
				this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	vibrate();
            	toggleDecor(plantButton);
                return true;
            }
		};
		
		editButton = new Sprite(25*uiScale, 60+hudOffsetY, editButtonRegion, 
				this.getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
            	vibrate();
            	// Opening grows the edit button to 1.2 times, scales the building button in, and
            	// scales the plant button in 0.3 seconds later. Only then are both buttons
            	// registered for touch.
            	if (!menuOpen) {
            		registerEntityModifier(new ScaleModifier(0.3f, uiScale, uiScale*1.2f));
            		buildingButton.registerEntityModifier(new ScaleModifier(0.5f, 0, uiScale));
            		plantButton.setScale(0); 
                	plantButton.registerEntityModifier(new SequenceEntityModifier(
                			new DelayModifier(0.3f), new ScaleModifier(0.5f, 0, uiScale)));
                	hud.registerTouchArea(plantButton); hud.registerTouchArea(buildingButton);
            		menuOpen = true;
            	}
            	else {
            		// Closing restores building touches, stops both pulses and resets both tiles.
            		// The building button shrinks after a 0.3-second delay, and only when that
            		// shrink finishes does the edit button return to uiScale.
            		blockBuildingTouches(false);
            		hud.unregisterTouchArea(plantButton); hud.unregisterTouchArea(buildingButton);
            		buildingButton.setCurrentTileIndex(0); plantButton.setCurrentTileIndex(0);
            		buildingButton.unregisterEntityModifier(pulseModifier);
            		plantButton.unregisterEntityModifier(pulseModifier);
            		buildingButton.registerEntityModifier((
            				new SequenceEntityModifier(new DelayModifier(0.3f), new ScaleModifier(0.5f, uiScale, 0, new IEntityModifier.IEntityModifierListener() {
            			
            			@Override
            			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {	}
            			
            			@Override
            			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
            				editButton.registerEntityModifier(new ScaleModifier(0.3f, uiScale*1.2f, uiScale));
            			}
            		}))));
            		plantButton.setScale(0); 
            		plantButton.registerEntityModifier(new ScaleModifier(0.5f, uiScale, 0, new IEntityModifier.IEntityModifierListener() {
            			
            			@Override
            			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {	}
            			
            			@Override
            			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
            			}
            		
            		}));
            		// Both menus are hidden and the flag cleared, so the next tap takes the
            		// opening branch again.
            		buildingMenu.hide(); plantMenu.hide();
            		menuOpen = false;
            	}
                return true;
            }
		};
		
		editButton.setScale(uiScale); 
		// Only the edit button is touchable at first; the other two are added when the menu opens.
		hud.registerTouchArea(editButton); hud.attachChild(editButton);
		
		buildingButton.setScale(0); plantButton.setScale(0); 
		hud.attachChild(buildingButton); hud.attachChild(plantButton);
		
		// Attaching the HUD to the camera keeps these controls fixed on screen while the camera
		// zooms and moves.
		camera.setHUD(hud);
	}
	
	private void createScoreDisplay() {
		// Each text is created empty with room for 8 characters, the length of "--------".
		coinsText = new Text(60, 0, scoreFont, "", "--------".length(), getVertexBufferObjectManager());
		gemsText = new Text(60, 35, scoreFont, "", "--------".length(), getVertexBufferObjectManager());
		// Must run after createHud, because it reads the edit button's position. Dividing by
		// uiScale cancels the scale applied to the holder below.
		scoreSprite = new Sprite(editButton.getX()/uiScale, 55,
				scoreHolderRegion, this.getVertexBufferObjectManager());
		hudY = scoreSprite.getY();
		// Star and cash icons sit 65 pixels in from the holder's right edge, at 0.35 scale.
		Sprite starSprite = new Sprite(scoreSprite.getWidth()-65, 9, starRegion,
				this.getVertexBufferObjectManager());
		Sprite cashSprite = new Sprite(scoreSprite.getWidth()-65, 40, cashRegion,
				this.getVertexBufferObjectManager());
		starSprite.setScale(0.35f); cashSprite.setScale(0.35f);
		scoreSprite.attachChild(starSprite); scoreSprite.attachChild(cashSprite);
		scoreSprite.attachChild(coinsText);
		scoreSprite.attachChild(gemsText);
		// Scaling from the left edge keeps the holder anchored to its x position as uiScale
		// changes it.
		scoreSprite.setScaleCenterX(0);
		scoreSprite.setScale(uiScale);
		hud.attachChild(scoreSprite);
		
		// Raising the flag makes the first frame's handlePointsUpdate fill in the balances.
		prefsEditor.putBoolean("updatePoints", true);
		prefsEditor.commit();
	}
	
	private void initPendingSprites() {
		pendingSprites = new ArrayList();
	}
	
//INTERFACE METHODS AND ON- BUTTON TOUCH EVENTS

    public void resetButtons() {
    	buildingButton.unregisterEntityModifier(pulseModifier);
    	buildingButton.setScale(uiScale);
    	buildingButton.setCurrentTileIndex(0);
		plantButton.unregisterEntityModifier(pulseModifier);
		plantButton.setScale(uiScale);
		plantButton.setCurrentTileIndex(0);
		buildingMenu.hide();
		blockBuildingTouches(false);
    }
	
	/**
	 * The plant menu is always closed first, so at most one menu is open. The building menu then
	 * toggles: opening blocks building touches, starts the pulse and shows tile 1; closing undoes
	 * each of those.
	 */
	public void toggleBuilding(TiledSprite button) {
    	plantButton.unregisterEntityModifier(pulseModifier);
    	plantButton.setScale(uiScale);
    	plantButton.setCurrentTileIndex(0);
    	plantMenu.hide();
    	if (buildingMenu.isShown()) {
    		buildingMenu.hide();
    		button.unregisterEntityModifier(pulseModifier);
    		button.setScale(uiScale);
    		button.setCurrentTileIndex(0);
    		blockBuildingTouches(false);
    	}
    	else {
    		blockBuildingTouches(true);
    		buildingMenu.show();
    		button.registerEntityModifier(pulseModifier);
    		button.setCurrentTileIndex(1);
    		
    	}
	}
	
	/**
	 * Short 30 ms buzz used as tap feedback.
	 */
	public void vibrate() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(30);
	}
	
	/**
	 * Mirror of toggleBuilding with the two menus swapped.
	 */
	public void toggleDecor(TiledSprite button) {
    	buildingButton.unregisterEntityModifier(pulseModifier);
    	buildingButton.setScale(uiScale);
    	buildingButton.setCurrentTileIndex(0);
    	buildingMenu.hide();
    	if (plantMenu.isShown()) {
    		blockBuildingTouches(false);
    		plantMenu.hide();
    		button.unregisterEntityModifier(pulseModifier);
    		button.setScale(uiScale);
    		button.setCurrentTileIndex(0);
    	}
    	else {
    		blockBuildingTouches(true);
    		plantMenu.show();
    		button.registerEntityModifier(pulseModifier);
    		button.setCurrentTileIndex(1);
    	}
	}
	
	public void createPlanet() {
		planetSprite = new Sprite(0, 0, planetRegion, this.getVertexBufferObjectManager());
		Sprite grassSprite = new Sprite(0, 0, grassRegion, this.getVertexBufferObjectManager());
		Sprite glowSprite = new Sprite(0, 0, glowRegion, this.getVertexBufferObjectManager());
		Sprite faceSprite = new Sprite(0, 0, faceRegion, this.getVertexBufferObjectManager());
		
		// SpinWheel builds the planet's physics body. Its sprite then replaces planetSprite, so
		// later code positions against the wheel's sprite.
		planet = new SpinWheel(this, physicsWorld, planetSprite, grassSprite, glowSprite, faceSprite,
				impulseStrength);
		planetBody = planet.createWheel();
		planetSprite = planet.getWheelSprite();
	}
	
	public void createCreatures() {
		// Shared instance from BallManager.getInstance, set up with the physics world, the
		// creature regions and the star region.
		creatureManager = BallManager.getInstance(this);
		creatureManager.init(physicsWorld, creatureRegions, getVertexBufferObjectManager(),
				starRegion);
	}
	
	/**
	 * Reads request keys that other components write into SharedPreferences. 666 and "none" mean
	 * nothing is pending. Each key is reset and committed before the activity starts, so the next
	 * frame does not launch it again. Several requests can fire in the same frame.
	 */
	public void handleHouseIntents() {
		float addAngle = prefs.getFloat("addHouse", 666);
		if (addAngle != 666) {
			showHourglass();
			prefsEditor.putFloat("addHouse", 666); prefsEditor.commit();
			vibrate();
			Intent intent = new Intent(this, EditBuildings.class);
			intent.putExtra("addAngle", addAngle);
			// NEW_TASK is required to start an activity from a non-activity context such as this
			// wallpaper service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		float removeAngle = prefs.getFloat("removeHouse", 666);
		if (removeAngle != 666) {
			showHourglass();
			prefsEditor.putFloat("removeHouse", 666); prefsEditor.commit();
			vibrate();
			Intent intent = new Intent(this, EditBuildings.class);
			intent.putExtra("removeAngle", removeAngle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		String houseTouched = prefs.getString("houseTouched", "none");
		if (!houseTouched.equalsIgnoreCase("none")) {
			showHourglass();
			vibrate();
			prefsEditor.putString("houseTouched", "none");
			prefsEditor.commit();
			Intent intent = new Intent(this, ManageCreatures.class);
			intent.putExtra("imageName", houseTouched);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		String bankTouched = prefs.getString("bankTouched", "none");
		if (!bankTouched.equalsIgnoreCase("none")) {
			showHourglass();
			prefsEditor.putString("bankTouched", "none");
			prefsEditor.commit();
			vibrate();
			Intent intent = new Intent(this, CuteCash.class);
			intent.putExtra("imageName", bankTouched);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		String presentTouched = prefs.getString("presentTouched", "none");
		if (!presentTouched.equalsIgnoreCase("none")) {
			showHourglass();
			prefsEditor.putString("presentTouched", "none");
			prefsEditor.commit();
			vibrate();
			Intent intent = new Intent(this, ManageProgress.class);
			intent.putExtra("imageName", presentTouched);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Same request pattern as handleHouseIntents, for adding and removing plants at an angle.
	 */
	public void handlePlantIntents() {
		float addAngle = prefs.getFloat("addPlant", 666);
		if (addAngle != 666) {
			showHourglass();
			prefsEditor.putFloat("addPlant", 666); prefsEditor.commit();
			vibrate();
			Intent intent = new Intent(this, EditPlants.class);
			intent.putExtra("addAngle", addAngle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		float removeAngle = prefs.getFloat("removePlant", 666);
		if (removeAngle != 666) {
			showHourglass();
			prefsEditor.putFloat("removePlant", 666); prefsEditor.commit();
			vibrate();
			Intent intent = new Intent(this, EditPlants.class);
			intent.putExtra("removeAngle", removeAngle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
//Event Handlers-
	
	public void handleBuildingUpdate() {
		// The flag is cleared first, so one request triggers exactly one refresh of menus,
		// buttons, plants and every building, followed by a particle burst.
		boolean update = prefs.getBoolean("update", false);
		if (update) {
			prefsEditor.putBoolean("update", false);
			prefsEditor.commit();
			buildingMenu.hide(); plantMenu.hide(); resetButtons();
			plantManager.refresh(); 
			for (int i=0; i<buildingItems.size(); i++) ((HouseItem) buildingItems.get(i)).reset();
			spawnParticles();
		}
	}
	
	public void handleBuildingUpdate2() {
		// Lighter form of the update that leaves menus and plants alone and only resets buildings
		// and plays the burst.
		boolean update = prefs.getBoolean("update2", false);
		if (update) {
			prefsEditor.putBoolean("update2", false);
			prefsEditor.commit();
			for (int i=0; i<buildingItems.size(); i++) ((HouseItem) buildingItems.get(i)).reset();
			spawnParticles();
		}
	}
	
	public void handlePointsUpdate() {
		boolean update = prefs.getBoolean("updatePoints", false);
		if (update) {
			prefsEditor.putBoolean("updatePoints", false);
			prefsEditor.commit();
			PointsManager pointsManager = new PointsManager(this);
			ArrayList balances = pointsManager.getBalances();
			// Index 0 of the balances goes to coinsText and index 1 to gemsText.
			coinsText.setText(String.valueOf(balances.get(0)));
			gemsText.setText(String.valueOf(balances.get(1)));
			// Right-aligns each number 50 pixels from the holder's right edge. For example, a
			// holder width of 300 and a text width of 60 give x = 190.
			coinsText.setPosition(
					scoreSprite.getWidth()-coinsText.getWidth()-50,
					24);
			gemsText.setPosition(
					scoreSprite.getWidth()-gemsText.getWidth()-50, 54);
		}
	}
	
	public void handleHourlyUpdate() {
		// Runs once per change of hour of day. For example, going from 13:59 to 14:00 changes
		// lastHour from 13 to 14 and runs the block once.
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour != lastHour) {
			lastHour = hour;
			// daytime holds the last daytime check, so the sky textures reload only when day
			// turns to night or back.
			if (daytime != DaylightChecker.getInstance().checkDaytime(this)) loadBackground();
			
			// Adds 5 gems during the hour that starts at 4.
			if (hour == 4) (new PointsManager(appContext)).addGems(5);
			
			// Records the time, advances every building's countdown, then marks the preferences as
			// changed, so Android's backup service may back them up.
			prefsEditor.putLong("lastTime", System.currentTimeMillis());
			prefsEditor.commit();
			for (int i=0; i<buildingItems.size(); i++) ((HouseItem) buildingItems.get(i)).updateCountdown();
			new BackupManager(appContext).dataChanged();
	    }
	}
	
	public void handleCreaturePref() {
		// Clears the creature manager's own pending sprites each frame. A creature name written
		// under "creature" is reset to "none" and then removed once.
		if (creatureManager != null) {
			creatureManager.removePendingSprites();
			String creature = prefs.getString("creature", "none");
			if (!creature.equalsIgnoreCase("none")) {
				prefsEditor.putString("creature", "none");
				prefsEditor.commit();
				creatureManager.removeBall(creature);
			}
		}
	}
	
	/**
	 * Detaching runs on the update thread, and the list is cleared only after every queued flash
	 * is detached.
	 */
	public void runPendingRemovals() {
		if (!pendingSprites.isEmpty()) {
			engine.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<pendingSprites.size();i++) {
						((Sprite) pendingSprites.get(i)).detachSelf();
					}
					pendingSprites.clear();
				}
			});
		}
	}

//On- Touch Events
	
	@Override
	public boolean onAreaTouched(TouchEvent pEvent, Scene.ITouchArea pTouchArea,
			float pX, float pY) { return false; }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
	        // Only the background changes with orientation. Before onCreateScene, scene is null,
	        // and the exception is swallowed.
	        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	portrait = true;
	        	this.scene.setBackground(portraitBackground);
	        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	portrait = false;
	        	this.scene.setBackground(landscapeBackground);
	        }
		}
		catch (Exception e) {
		}
	}
	
//Standard Activity- Methods
	
	@Override
    public void onCreate() {
            super.onCreate();
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
            // Measures the display and stores it in portrait terms. In landscape, width and height
            // are swapped, so 1280x720 becomes screenWidth 720 and screenHeight 1280.
            appContext = this; resources = this.getResources();
            screenHeight = resources.getDisplayMetrics().heightPixels;
			screenWidth = resources.getDisplayMetrics().widthPixels;
            try {
                    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            screenHeight = resources.getDisplayMetrics().heightPixels;
                            screenWidth = resources.getDisplayMetrics().widthPixels;
                            portrait = true;
                    }
                    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            screenHeight = resources.getDisplayMetrics().widthPixels;
                            screenWidth = resources.getDisplayMetrics().heightPixels;
                            portrait = false;
                    }
            }
            catch (Exception e) {}
            
	        // This is integer division: a height of 1280 gives 1, so baseZoom is 1.0, uiScale 0.8
	        // and hudOffsetY 90. A height of 1600 gives 2.0.
	        baseZoom = screenHeight/800;
	        uiScale = baseZoom * 0.8f;
	        hudOffsetY = baseZoom * 90.0f;
            
            // Only heights under 800 reach this branch, for example 480 / 800 = 0. Those devices
            // get baseZoom 0.5, uiScale 0.45 and hudOffsetY 45.
            if (baseZoom < 1.0f) {
            	// A lower res device
				baseZoom = 0.5f;
				uiScale = baseZoom * 0.9f;
				hudOffsetY = 0.9f * 50.0f;
			}
           
			// The maximum x and y camera speeds equal the screen size, and the maximum zoom change
			// rate is uiScale times 1.15 (0.92 when uiScale is 0.8).
			camera = new SmoothCamera(0, 0, screenWidth, screenHeight, screenWidth, screenHeight,
           		 uiScale*1.15f);
           
            // Fixed portrait orientation matches the portrait-term screen size computed above.
            EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT_FIXED,
                           new RatioResolutionPolicy(screenWidth, screenHeight), camera);
            engineOptions.getAudioOptions().setNeedsSound(true);
            return engineOptions;
    }

    @Override
    public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback) {
    		// Stored in the static field so code in this class can post work to the update thread.
    		engine = getEngine();
        	
        	//Texture atlas for general use
        	this.mainAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
        		 TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	// Each region is placed at fixed pixel offsets inside its atlas; new images must fit
	    	// without overlapping the existing ones.
	    	faceRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainAtlas,
	    			this.getAssets(), "gfx/face.png", 400, 801);
        	planetRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainAtlas,
        			this.getAssets(), "gfx/planet.png", 0, 0);
	    	glassRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mainAtlas,
	    			this.getAssets(), "gfx/hglass.png", 0, 801);
			this.mainAtlas.load();
        	
			//Grass and cloud atlas
			this.grassAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
	           		 TextureOptions.BILINEAR);
			grassRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(grassAtlas,
	   				this.getAssets(), "gfx/grass.png", 0, 0);
			cloudRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(grassAtlas,
	   				this.getAssets(), "gfx/cloud.png", 0, 860);
	    	grassAtlas.load();

			//Glow atlas
			this.glowAtlas = new BitmapTextureAtlas(this.getTextureManager(), 1024, 1024,
	           		 TextureOptions.BILINEAR);
			glowRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(glowAtlas,
	   				this.getAssets(), "gfx/glow.png", 0, 0);			
			glowAtlas.load();
        	
        	//Button textures
        	this.buttonAtlas = new BitmapTextureAtlas(this.getTextureManager(), 512, 512,
           		 TextureOptions.BILINEAR);
        	editButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
        			this.getAssets(), "gfx/btEdit.png", 0, 0);
			buildingButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas,
	   				this.getAssets(), "gfx/btBuilding.png", 101, 0, 2, 1);
	    	plantButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas,
	    			this.getAssets(), "gfx/btPlant.png", 302, 0, 2, 1);
	    	houseBuildRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "gfx/housebuild.png", 0, 101);
	    	decoBuildRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "gfx/decobuild.png", 151, 101);
	    	starRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "gfx/cutestar75.png", 300, 101);
	    	cashRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "gfx/cutecash75.png", 380, 101);
	    	particleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "games/g3/p1.png", 480, 120);
	    	particleRegion2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "games/g3/p2.png", 480, 140);
	    	particleRegion3 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "games/g3/p3.png", 480, 160);
	    	particleRegion4 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "games/g3/p4.png", 480, 180);
	    	particleRegion5 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
	    			this.getAssets(), "games/g3/p5.png", 480, 200);
	    	touchRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
        			this.getAssets(), "gfx/touch.png", 0, 351);
	    	scoreHolderRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonAtlas,
        			this.getAssets(), "gfx/scoreholder.png", 100, 351);
	    	buttonAtlas.load();
	    	
	    	//Fonts
	    	FontFactory.setAssetBasePath("fonts/");
	    	BitmapTextureAtlas itemFontAtlas = new BitmapTextureAtlas(this.getTextureManager(), 256, 256,
	          		 TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	    	itemFont = FontFactory.createFromAsset(this.getFontManager(), itemFontAtlas, this.getAssets(),
	    			"myriad.ttf", 30.0f, true, Color.parseColor("#f69686"));
	    	BitmapTextureAtlas scoreFontAtlas = new BitmapTextureAtlas(this.getTextureManager(), 256, 256,
	         		 TextureOptions.BILINEAR);
	    	scoreFont = FontFactory.createFromAsset(this.getFontManager(), scoreFontAtlas, this.getAssets(),
	    			"myriad.ttf", 40.0f, true, Color.parseColor("#fa6bb3"));
	    	scoreFont.load(); itemFont.load();
	    	
	    	// The three asset folders fill the maps that the creature, building and plant code
	    	// reads in onCreateScene.
	    	loadCreatureTextures(); loadPlantTextures(); loadBuildingTextures();
	    	
            // Signals the engine that resources are ready, so it can move on to onCreateScene.
            pOnCreateResourcesCallback.onCreateResourcesFinished();
    }

    @Override
    public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback) {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	prefsEditor = prefs.edit();
    	scene = new Scene();
    	// Registering the physics world as an update handler steps it with the scene each frame.
    	physicsWorld = new AttractionWorld(60, attractionStrength, false);
    	scene.registerUpdateHandler(physicsWorld);
    	scene.setOnSceneTouchListener(this);
    	scene.setOnAreaTouchListener(this);
    	
    	// The order below matters: the planet must exist before the background, clouds, buildings
    	// and menus use it. Creatures must exist before buildings, and the HUD before the score
    	// display.
    	initPendingSprites();
    	
    	createPlanet();
    	loadBackground();
    	createCreatures(); createBuildingItems(); createPlantManager(); createMenus();
    	startCloudAnimation();
    	createHud(); createScoreDisplay();
    	
    	// Front-to-back traversal offers a touch to the topmost touch area first.
    	scene.setOnAreaTouchTraversalFrontToBack();
    	pOnCreateSceneCallback.onCreateSceneFinished(scene);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Ending the process after destruction means statics such as scene and camera are rebuilt
    	// from scratch on the next start.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    @Override
	protected void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    	// Swiping the home screen spins the planet: a falling offset pushes one way, a rising or
    	// equal one the other. The impulse is posted to the physics world, which applies it on the
    	// update thread. lastOffset changes only when the post succeeds, so before the scene
    	// exists the exception is swallowed and nothing changes.
    	if (xOffset < this.lastOffset) {
    		try {
		    	physicsWorld.postRunnable(new Runnable() {
		    		@Override
		    		public void run() {
		    			planetBody.applyAngularImpulse(impulseStrength, true);
		    		}
		    	});
		    	this.lastOffset = xOffset;
    		}
    		catch (Exception e) {}
    	}
    	else {
    		try {
    			physicsWorld.postRunnable(new Runnable() {
    				@Override
    				public void run() {
    					planetBody.applyAngularImpulse(-impulseStrength, true);
    				}
    			});
    			this.lastOffset = xOffset;
    		}
    		catch (Exception e) {}
    	}
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	}
    
    @Override
            protected void onPause() {
                    super.onPause();
            }

    @Override
    public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback) {
    	pOnPopulateSceneCallback.onPopulateSceneFinished();
    	// Landscape gets a zoom factor of 1. In portrait, zoomedIn starts false, so toggleZoom
    	// sets full baseZoom centred at (240, 400).
    	if (resources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) camera.setZoomFactor(1f);
    	else toggleZoom();
    	
    	// Polls preference flags every frame. Points are refreshed before intents launch, and the
    	// hourly work runs before creature removals.
    	updateHandler = new IUpdateHandler() {
    		
            @Override
            public void onUpdate(float pSecondsElapsed) {
            	handleBuildingUpdate();
            	handleBuildingUpdate2();
            	runPendingRemovals();
            	handlePointsUpdate();
            	handleHouseIntents();
            	handlePlantIntents();
            	handleHourlyUpdate();
            	handleCreaturePref();
            }

            @Override
            public void reset() { }
    	};
    	
    	scene.registerUpdateHandler(updateHandler);
    }

    @Override
    protected synchronized void onResume() {
            super.onResume();
    }
    
//SCENE TOUCH FUNCTION
    
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
    	// physicsWorld is set in onCreateScene, so touches that arrive before the scene exists are
    	// ignored.
    	if (physicsWorld != null) {
        	// Every touch leaves a fading flash. Two touches less than 300 ms apart toggle the
        	// zoom: taps at 1000 ms and 1250 ms are 250 ms apart, so the second one toggles and
        	// consumes the event.
        	spawnFlash(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
        	long sinceLastTouch = System.currentTimeMillis()-lastTouchTime;
        	lastTouchTime = System.currentTimeMillis();
        	if (sinceLastTouch < 300) {
        		toggleZoom();
                return true;
        	}
        }
        return false;
    }
}
