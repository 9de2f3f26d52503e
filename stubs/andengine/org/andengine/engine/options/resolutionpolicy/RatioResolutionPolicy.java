// Stand-in for the AndEngine engine: the largest surface of the given ratio that fits the room given.
package org.andengine.engine.options.resolutionpolicy;

import android.view.View.MeasureSpec;

public class RatioResolutionPolicy implements IResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
		mRatio = pWidthRatio / pHeightRatio;
	}

	@Override
	public int[] onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		int width = MeasureSpec.getSize(pWidthMeasureSpec), height = MeasureSpec.getSize(pHeightMeasureSpec);
		if ((float) width / height < mRatio) {
			return new int[] { width, Math.round(width / mRatio) };
		}
		return new int[] { Math.round(height * mRatio), height };
	}
}
