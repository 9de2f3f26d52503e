// Stand-in for the AndEngine engine: an activity running a game. onCreate builds the engine and its full-screen
// surface view in the engine's orientation and creates the game; onResume resumes it (engine started), onPause pauses it (engine stopped).
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.input.sensor.acceleration.IAccelerationListener;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGameCreated, mGamePaused = true;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		EngineOptions options = onCreateEngineOptions();
		mEngine = new Engine(options);
		if (options.isFullscreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setRequestedOrientation(options.getScreenOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE_FIXED
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mRenderSurfaceView = new RenderSurfaceView(this, mEngine);
		setContentView(mRenderSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// This stub creates the game at once on the main thread, while AndEngine's activity runs
		// these steps once the render surface has been created, on the GL thread.
		IGameInterface.createGame(this, mEngine, () -> mGameCreated = true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGameCreated && mGamePaused) {
			onResumeGame();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mGamePaused) {
			onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEngine.stop();
	}

	@Override
	public void onResumeGame() {
		mEngine.start();
		mGamePaused = false;
	}

	@Override
	public void onPauseGame() {
		mGamePaused = true;
		mEngine.stop();
	}

	public Engine getEngine() { return mEngine; }

	public TextureManager getTextureManager() { return mEngine.getTextureManager(); }

	public FontManager getFontManager() { return mEngine.getFontManager(); }

	public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }

	public SoundManager getSoundManager() { return mEngine.getSoundManager(); }

	public MusicManager getMusicManager() { return mEngine.getMusicManager(); }

	public void runOnUpdateThread(Runnable pRunnable) { mEngine.runOnUpdateThread(pRunnable); }

	public boolean enableAccelerationSensor(IAccelerationListener pListener) {
		return mEngine.enableAccelerationSensor(this, pListener);
	}

	public boolean disableAccelerationSensor() { return mEngine.disableAccelerationSensor(); }
}
