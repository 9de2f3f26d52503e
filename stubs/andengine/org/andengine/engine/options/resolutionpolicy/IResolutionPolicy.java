// Stand-in for the AndEngine engine: sizes the render surface view.
package org.andengine.engine.options.resolutionpolicy;

/** Returns {width, height} for the surface from the measure specs. */
public interface IResolutionPolicy {
	/**
	 * AndEngine's onMeasure also takes the RenderSurfaceView, sets the measured size on it and
	 * returns void, not an array.
	 */
	int[] onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec);
}
