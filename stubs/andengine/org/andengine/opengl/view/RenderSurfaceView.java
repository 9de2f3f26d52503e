// Stand-in for the AndEngine engine: the surface the game shows on (nothing is rendered); sized by the resolution
// policy, it hands its touches, in its own pixels, to the engine.
package org.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends SurfaceView {
	private final Engine mEngine;

	public RenderSurfaceView(Context pContext, Engine pEngine) {
		super(pContext);
		mEngine = pEngine;
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		int[] size = mEngine.getEngineOptions().getResolutionPolicy().onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
		mEngine.setSurfaceSize(pWidth, pHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		return mEngine.onTouch(pEvent);
	}
}
