// Stand-in for the AndEngine engine: the surface fills all the room it is given.
package org.andengine.engine.options.resolutionpolicy;

import android.view.View.MeasureSpec;

public class FillResolutionPolicy implements IResolutionPolicy {
	@Override
	public int[] onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// AndEngine's version sets the size on the view it is given.
		return new int[] { MeasureSpec.getSize(pWidthMeasureSpec), MeasureSpec.getSize(pHeightMeasureSpec) };
	}
}
