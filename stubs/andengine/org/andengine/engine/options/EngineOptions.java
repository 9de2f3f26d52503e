// Stand-in for the AndEngine engine: the options the engine is built with.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
	/**
	 * Only the two fixed orientations exist here; AndEngine's ScreenOrientation also has
	 * LANDSCAPE_SENSOR and PORTRAIT_SENSOR.
	 */
	public enum ScreenOrientation {
		LANDSCAPE_FIXED, PORTRAIT_FIXED
	}

	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final IResolutionPolicy mResolutionPolicy;
	private final Camera mCamera;
	private final AudioOptions mAudioOptions = new AudioOptions();

	public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, IResolutionPolicy pResolutionPolicy, Camera pCamera) {
		mFullscreen = pFullscreen;
		mScreenOrientation = pScreenOrientation;
		mResolutionPolicy = pResolutionPolicy;
		mCamera = pCamera;
	}

	public boolean isFullscreen() { return mFullscreen; }

	public ScreenOrientation getScreenOrientation() { return mScreenOrientation; }

	public IResolutionPolicy getResolutionPolicy() { return mResolutionPolicy; }

	public Camera getCamera() { return mCamera; }

	public AudioOptions getAudioOptions() { return mAudioOptions; }
}
