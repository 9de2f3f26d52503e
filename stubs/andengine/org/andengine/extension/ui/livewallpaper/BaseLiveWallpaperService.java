// Stand-in for the AndEngine engine's live wallpaper extension: a wallpaper service running a game. The game is
// created with the first wallpaper engine's surface; visibility resumes and pauses it; each COMMAND_TAP becomes
// one ACTION_DOWN at the tapped point; offset changes go to onOffsetsChanged.
package org.andengine.extension.ui.livewallpaper;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseLiveWallpaperService extends WallpaperService implements IGameInterface {
	protected org.andengine.engine.Engine mEngine;
	private boolean mGameCreated, mGamePaused = true;

	@Override
	public void onCreate() {
		super.onCreate();
		mEngine = new org.andengine.engine.Engine(onCreateEngineOptions());
	}

	@Override
	public void onDestroy() {
		mEngine.stop();
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	protected void onResume() {
		if (mGameCreated && mGamePaused) {
			onResumeGame();
		}
	}

	protected void onPause() {
		if (mGameCreated && !mGamePaused) {
			onPauseGame();
		}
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

	protected void onOffsetsChanged(float pXOffset, float pYOffset, float pXOffsetStep, float pYOffsetStep, int pXPixelOffset, int pYPixelOffset) {
	}

	public org.andengine.engine.Engine getEngine() { return mEngine; }

	public TextureManager getTextureManager() { return mEngine.getTextureManager(); }

	public FontManager getFontManager() { return mEngine.getFontManager(); }

	public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }

	public class WallpaperEngine extends WallpaperService.Engine {
		@Override
		public void onCreate(SurfaceHolder pSurfaceHolder) {
			super.onCreate(pSurfaceHolder);
			if (!mGameCreated) {
				IGameInterface.createGame(BaseLiveWallpaperService.this, mEngine, () -> mGameCreated = true);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
			super.onSurfaceChanged(pHolder, pFormat, pWidth, pHeight);
			mEngine.setSurfaceSize(pWidth, pHeight);
		}

		@Override
		public void onVisibilityChanged(boolean pVisible) {
			if (pVisible) {
				onResume();
			} else {
				onPause();
			}
		}

		@Override
		public Bundle onCommand(String pAction, int pX, int pY, int pZ, Bundle pExtras, boolean pResultRequested) {
			if (WallpaperManager.COMMAND_TAP.equals(pAction)) {
				long now = SystemClock.uptimeMillis();
				MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pX, pY, 0);
				mEngine.onTouch(down);
			}
			return super.onCommand(pAction, pX, pY, pZ, pExtras, pResultRequested);
		}

		@Override
		public void onOffsetsChanged(float pXOffset, float pYOffset, float pXOffsetStep, float pYOffsetStep, int pXPixelOffset, int pYPixelOffset) {
			BaseLiveWallpaperService.this.onOffsetsChanged(pXOffset, pYOffset, pXOffsetStep, pYOffsetStep, pXPixelOffset, pYPixelOffset);
		}
	}
}
