// Stand-in for the AndEngine engine: runs the game on the main Looper at about 60 frames a second (nothing is
// rendered). Each frame: update-thread runnables, queued touches, update handlers, the scene, the camera and HUD.
package org.andengine.engine;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.UpdateHandlerList;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.sensor.acceleration.AccelerationSensor;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.controller.ITouchController;
import org.andengine.input.touch.controller.SingleTouchController;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine {
	private static final long FRAME_MILLIS = 16;
	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private Scene mScene;
	private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
	private ITouchController mTouchController = new SingleTouchController();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private final GLState mGLState = new GLState();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;
	private long mLastTick;
	private int mSurfaceWidth, mSurfaceHeight;
	private AccelerationSensor mAccelerationSensor;
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTick) / 1000f);
			mLastTick = now;
			if (mRunning) {
				mHandler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
		mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
	}

	public synchronized void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mFrame, FRAME_MILLIS);
		}
	}

	public synchronized void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
	}

	public EngineOptions getEngineOptions() { return mEngineOptions; }

	public Camera getCamera() { return mCamera; }

	public Scene getScene() { return mScene; }

	public void setScene(Scene pScene) { mScene = pScene; }

	public TextureManager getTextureManager() { return mTextureManager; }

	public FontManager getFontManager() { return mFontManager; }

	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }

	public SoundManager getSoundManager() {
		if (mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return mSoundManager;
	}

	public MusicManager getMusicManager() {
		if (mMusicManager == null) {
			throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		}
		return mMusicManager;
	}

	public void setTouchController(ITouchController pTouchController) { mTouchController = pTouchController; }

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }

	public void unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.remove(pUpdateHandler); }

	public void clearUpdateHandlers() { mUpdateHandlers.clear(); }

	/** Runs the runnable at the start of the next frame. */
	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public boolean enableAccelerationSensor(Context pContext, IAccelerationListener pListener) {
		disableAccelerationSensor();
		mAccelerationSensor = AccelerationSensor.register(pContext, pListener);
		return mAccelerationSensor != null;
	}

	public boolean disableAccelerationSensor() {
		if (mAccelerationSensor == null) {
			return false;
		}
		mAccelerationSensor.unregister();
		mAccelerationSensor = null;
		return true;
	}

	public void setSurfaceSize(int pWidth, int pHeight) {
		mSurfaceWidth = pWidth;
		mSurfaceHeight = pHeight;
	}

	/** A touch on the surface, in its pixels: queued for the next frame while the engine runs. */
	public boolean onTouch(MotionEvent pEvent) {
		if (!mRunning) {
			return false;
		}
		synchronized (mTouchEvents) {
			mTouchEvents.addAll(mTouchController.toTouchEvents(pEvent));
		}
		return true;
	}

	public void onUpdate(float pSecondsElapsed) {
		ArrayList<Runnable> runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for (Runnable r : runnables) {
			r.run();
		}
		ArrayList<TouchEvent> touches;
		synchronized (mTouchEvents) {
			touches = new ArrayList<TouchEvent>(mTouchEvents);
			mTouchEvents.clear();
		}
		for (TouchEvent e : touches) {
			onTouchEvent(e);
		}
		// Drawing follows within this same call; AndEngine updates on its update thread and draws
		// separately on its GL thread.
		mUpdateHandlers.onUpdate(pSecondsElapsed);
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		mCamera.onUpdate(pSecondsElapsed);
		if (mScene != null) {
			mScene.onDraw(mGLState, mCamera);
		}
		if (mCamera.hasHUD()) {
			mCamera.getHUD().onDraw(mGLState, mCamera);
		}
	}

	/** Surface pixels to scene coordinates (the surface shows the whole camera); the HUD first, then the scene. */
	private void onTouchEvent(TouchEvent pEvent) {
		int w = mSurfaceWidth > 0 ? mSurfaceWidth : Math.round(mCamera.getWidth());
		int h = mSurfaceHeight > 0 ? mSurfaceHeight : Math.round(mCamera.getHeight());
		mCamera.convertSurfaceToSceneTouchEvent(pEvent, w, h);
		if (mCamera.hasHUD()) {
			mCamera.convertSceneToCameraSceneTouchEvent(pEvent);
			if (mCamera.getHUD().onSceneTouchEvent(pEvent)) {
				return;
			}
			mCamera.convertCameraSceneToSceneTouchEvent(pEvent);
		}
		if (mScene != null) {
			mScene.onSceneTouchEvent(pEvent);
		}
	}
}
