// Stand-in for the AndEngine engine: a tiled sprite stepping through its tiles by time, looping a number of times.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
	public static final int LOOP_CONTINUOUS = -1;
	private long mFrameDuration;
	private int mFrame, mInitialLoopCount, mRemainingLoopCount;
	private float mFrameSeconds;
	private boolean mRunning;
	private IAnimationListener mListener;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public void animate(long pFrameDurationEach) {
		animate(pFrameDurationEach, true);
	}

	public void animate(long pFrameDurationEach, boolean pLoop) {
		animate(pFrameDurationEach, pLoop, null);
	}

	public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pListener) {
		animate(pFrameDurationEach, pLoop ? LOOP_CONTINUOUS : 0, pListener);
	}

	/** Plays all tiles, pFrameDurationEach ms each, then pLoopCount more times (LOOP_CONTINUOUS: forever). */
	public void animate(long pFrameDurationEach, int pLoopCount, IAnimationListener pListener) {
		mFrameDuration = Math.max(1, pFrameDurationEach);
		mInitialLoopCount = mRemainingLoopCount = pLoopCount;
		mListener = pListener;
		mFrame = 0;
		mFrameSeconds = 0;
		mRunning = true;
		setCurrentTileIndex(0);
		if (mListener != null) {
			mListener.onAnimationStarted(this, mInitialLoopCount);
		}
	}

	public boolean isAnimationRunning() { return mRunning; }

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!mRunning) {
			return;
		}
		mFrameSeconds += pSecondsElapsed;
		while (mRunning && mFrameSeconds * 1000 >= mFrameDuration) {
			mFrameSeconds -= mFrameDuration / 1000f;
			int old = mFrame;
			if (mFrame + 1 < getTileCount()) {
				mFrame++;
			} else if (mRemainingLoopCount == LOOP_CONTINUOUS || mRemainingLoopCount > 0) {
				if (mRemainingLoopCount > 0) {
					mRemainingLoopCount--;
				}
				mFrame = 0;
				if (mListener != null) {
					mListener.onAnimationLoopFinished(this, mRemainingLoopCount, mInitialLoopCount);
				}
			} else {
				mRunning = false;
				if (mListener != null) {
					mListener.onAnimationFinished(this);
				}
				return;
			}
			setCurrentTileIndex(mFrame);
			if (mListener != null) {
				mListener.onAnimationFrameChanged(this, old, mFrame);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
