/*
 * Draws horizontally repeated shapes as scrolling background layers. Each update adds speed times
 * the elapsed seconds to offset. When following the camera, it also adds the camera's X movement
 * times parallaxFactor to scrollOffset. Each draw passes one of these two offsets to every
 * ParallaxItem, chosen by that item's useParallax flag, and the item tiles its shape from a point
 * at or left of zero until the draw width is covered.
 */
package com.obvetro.app;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.opengl.util.GLState;

public class ParallaxLayer extends Entity {

	private final ArrayList layers = new ArrayList();
	private int layerCount;
	private float cameraDelta;
	private boolean followCamera = false;
	private float lastCameraX;
	
	protected float offset;
	protected float scrollOffset;
	protected float parallaxFactor = 0.2f;
	protected float speed;
	private Camera camera;
	private float drawWidth = 0;
	
	/**
	 * Leaves camera null; followCamera stays false, so updates never read the camera.
	 */
	public ParallaxLayer(){
		super();
	}
	
	/**
	 * Takes the camera's X here as the baseline for the first update. A drawWidth of 0 makes each
	 * draw cover the camera width.
	 */
	public ParallaxLayer(final Camera camera, final boolean followCamera, int drawWidth){
		this.camera = camera;
		this.followCamera = followCamera;
		this.drawWidth = drawWidth;
		
		lastCameraX = this.camera.getCenterX();
	}

	public void setSpeed(float s){
		this.speed = s;
	}
	
	public void addLayer(final ParallaxItem layer){
		layers.add(layer);
		// layerCount mirrors the list size, and the draw loop runs up to it.
		this.layerCount++;
	}

	public void setParallaxFactor(float parallaxFactor){
		this.parallaxFactor = parallaxFactor;
	}
	
	@Override
	public void onManagedDraw(GLState pGLState, Camera pCamera){
		
		super.preDraw(pGLState, pCamera);
				
		final float offset = this.offset;
		final float scrollOffset = this.scrollOffset;
		final ArrayList layers = this.layers;
		
		for(int i = 0; i < layerCount; i++){
			
			if(((ParallaxItem)layers.get(i)).useParallax){

				((ParallaxItem)layers.get(i)).draw(pGLState, pCamera, scrollOffset, drawWidth);
			}
			else{

				((ParallaxItem)layers.get(i)).draw(pGLState, pCamera, offset, drawWidth);
			}
		}
	}
	
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed){

		if(this.followCamera){
			
			if (lastCameraX != camera.getCenterX()) {
				// Moving the camera right lowers scrollOffset: a centre going from 400 to 410
				// gives a delta of -10, and times 0.2 that adds -2.
				cameraDelta = lastCameraX - camera.getCenterX();
				lastCameraX = camera.getCenterX();
				scrollOffset += cameraDelta * parallaxFactor;
				cameraDelta = 0;
			}
		}
		
		offset += speed * pSecondsElapsed;
		
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	public static class ParallaxItem{
		
		final IAreaShape shape;
		final float factor;
		final float shapeWidth;
		final boolean useParallax;
		
		public ParallaxItem(float factor, final IAreaShape shape, boolean useParallax){
			
			this.factor = factor;
			this.shape = shape;
			this.useParallax = useParallax;
			// The width is read once here, so rescaling the shape later does not change the tiling
			// step.
			this.shapeWidth = this.shape.getWidthScaled();
		}
		
		public void draw(GLState pGlState, Camera pCamera, float offset, float drawWidth){
			
			pGlState.pushModelViewGLMatrix();

			float currentWidth = 0;
			
			if(drawWidth == 0){
				currentWidth = pCamera.getWidth();
			}
			else{
				currentWidth = drawWidth;
			}
			
			// Java % keeps the sign of the left side. The loop below moves a positive result into
			// (-width, 0] so the first copy starts at or left of 0. With factor 1, offset 130 and
			// width 100 this gives 30, then -70.
			float currentChunkWidth = factor * offset % shapeWidth;

			while(currentChunkWidth > 0) {
	
				currentChunkWidth -= shapeWidth;
			}
			
			pGlState.translateModelViewGLMatrixf(currentChunkWidth, 0, 0);
			
			// Runs at least once. With a start of -70, width 100 and draw width 800, the counter
			// goes -70, 30 and so on, and stops at 830 after nine copies.
			do {
				
				shape.onDraw(pGlState, pCamera);
				// Step one unit less than the shape width so neighbouring copies overlap
				pGlState.translateModelViewGLMatrixf(shapeWidth - 1, 0, 0);
				currentChunkWidth += shapeWidth;
	
			} while(currentChunkWidth < currentWidth);
			
			pGlState.popModelViewGLMatrix();
		}
	}
}
