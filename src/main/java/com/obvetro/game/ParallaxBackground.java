/*
 * Draws repeating layers that scroll at a constant speed and can also shift with camera movement.
 * Each update lowers scrollOffset by speed times elapsed time and, when following the camera, adds
 * the camera's scaled movement to parallaxOffset. Each draw passes one of these two offsets to
 * each layer, which tiles its shape across the view. The axis flag is static, and a layer fixes
 * its tile length from it when constructed, so setHorizontal must run before layers are created.
 */
package com.obvetro.game;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.opengl.util.GLState;

public class ParallaxBackground extends Entity {

	private int layerCount;
	private final ArrayList<ParallaxLayer> layers = new ArrayList<ParallaxLayer>();

	protected float scrollOffset;
	protected float parallaxOffset;

	protected float scrollSpeed;
	protected float parallaxFactor = 0.2f;
	private float viewLength = 0;

	/**
	 * Static, so every instance and every layer shares one axis setting.
	 */
	private static boolean horizontal = true; 
	
	public void setScrollSpeed(float s) {
		this.scrollSpeed = s;
	}

	public void addLayer(ParallaxLayer layer) {
		layers.add(layer);
		layerCount++;
	}

	
	
	public ParallaxBackground() {
		
	}
	
	private boolean followCamera = false;
	private Camera camera;
	private float lastCameraCenter;
	private float cameraDelta;

	public ParallaxBackground(Camera camera, boolean followCamera,int viewLen) {
		this.camera = camera;
		this.followCamera = followCamera;
		this.viewLength = viewLen;
		
		// The starting centre is always read on the x axis; setHorizontal re-reads it for the
		// chosen axis.
		lastCameraCenter = camera.getCenterX();

	}

	@Override
	public void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.preDraw(pGLState, pCamera);
		
		// Layers marked followsParallax use the camera-driven offset, and all others use the
		// time-driven scroll offset.
		float globalOffset = this.scrollOffset;
		float parallaxOffset = this.parallaxOffset;
		ArrayList<ParallaxLayer> layers = this.layers;
		final int layerCount = this.layerCount;
		for (int i = 0; i < layerCount; i++) {
			if (layers.get(i).followsParallax)
				layers.get(i).drawLayer(pGLState, pCamera, parallaxOffset,viewLength,horizontal);
			else
				layers.get(i).drawLayer(pGLState, pCamera, globalOffset,viewLength,horizontal);
				
		}
	}
	
	public void setHorizontal(boolean b){
		ParallaxBackground.horizontal = b;
		// The stored centre follows the axis, so the first update does not jump.
		if(camera != null){
			lastCameraCenter = b ? camera.getCenterX() : camera.getCenterY();
		}
	}

	public void setParallaxFactor(float f) {
		this.parallaxFactor = f;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		float cameraCenter;
		
		// Without a camera (no-argument constructor) there is nothing to follow.
		if(camera == null){
			cameraCenter = lastCameraCenter;
		} else if(horizontal){
			cameraCenter = camera.getCenterX();
		} else {
			cameraCenter = camera.getCenterY();
		}

		// For example, with factor 0.2, a camera centre moving from 240 to 250 gives a delta of
		// -10, so parallaxOffset drops by 2.
		if (followCamera && lastCameraCenter != cameraCenter) {
			cameraDelta = lastCameraCenter - cameraCenter;
			lastCameraCenter = cameraCenter;

			// Remember - positive coords values are outside the picture
			parallaxOffset += cameraDelta * parallaxFactor;

			//reset camera delta
			cameraDelta = 0;
		}

		scrollOffset -= scrollSpeed * pSecondsElapsed;
		super.onManagedUpdate(pSecondsElapsed);
	}

	public static class ParallaxLayer {
		final float factor;
		final boolean followsParallax;
		final float tileLength;
		
		final IAreaShape shape;

		public ParallaxLayer(float factor, IAreaShape shape,boolean followsParallax) {
			this.factor = factor;
			this.shape = shape;
			this.followsParallax = followsParallax;
			
			if(horizontal){
				tileLength = shape.getWidthScaled();
			} else {
				tileLength = shape.getHeightScaled();
			}
		}

		/*
		 * @param globalOffset is either scrollOffset or parallaxOffset / calc
		 *        before loop and passed in
		 */
		public void drawLayer(GLState pGLState, Camera pCamera,
				float globalOffset,final float viewLength,boolean horizontal) {
			
			pGLState.pushModelViewGLMatrix();
			float end;
			
			/*
			 * Without a view length, fall back to the camera size
			 */
			if (viewLength == 0) {
				if(horizontal){
					end = pCamera.getWidth();
				} else {
					end = pCamera.getHeight();
				}
			} else {
				end = viewLength;
			}

			// Java's % keeps the dividend's sign, so the loop below moves a positive remainder
			// back by one tile and offset ends in (-tileLength, 0]. For example, tileLength 480
			// and a product of 100 give -380.
			float offset = (globalOffset * factor) % tileLength;

			/*
			 * GOTO the right pos in the tile.
			 */
			while (offset > 0) {
				offset -= tileLength;
			}
			
			if(horizontal){
				pGLState.translateModelViewGLMatrixf(offset, 0, 0);
			} else {
				pGLState.translateModelViewGLMatrixf(0, offset, 0);
			}

			// Copies step by tileLength-1, so neighbours overlap by one pixel. For example,
			// starting from -20 with tileLength 480 and end 800, copies start at -20 and 459, and
			// the loop stops once the offset reaches 938.
			do {
				this.shape.onDraw(pGLState, pCamera);
				
				if(horizontal){
					pGLState.translateModelViewGLMatrixf(tileLength - 1, 0, 0);
				} else {
					pGLState.translateModelViewGLMatrixf(0, tileLength - 1, 0);
				}
				offset += tileLength - 1;
			} while (offset < end);
			
			pGLState.popModelViewGLMatrix();

		}

	}

}
