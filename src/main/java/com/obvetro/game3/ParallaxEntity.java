package com.obvetro.game3;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.opengl.util.GLState;

/**
 * Draws horizontally repeating layers. Each layer scrolls by either the time-based offset or the
 * camera-driven offset.
 */
public class ParallaxEntity extends Entity {

	protected float factor = .2f;
	
	/**
	 * Passed to Layer.draw as the drawable width, where 0 means the camera width.
	 */
	private float drawWidth = 0;
	
	public static class Layer
	{
		final float offset;
		final IAreaShape shape;
		final boolean followsCamera;
		final float tileWidth;
		
		public Layer(final float offset, final IAreaShape shape, final boolean followsCamera)
		{
			this.offset = offset;
			this.shape = shape;
			this.followsCamera = followsCamera;
			// The tile width is captured once, so later scaling of the shape is not reflected.
			this.tileWidth = this.shape.getWidthScaled();
		}
		
	    public void draw(final GLState pGLState, final Camera pCamera, final float x, final float w) 
	    {
	    	float tileX = x;
	    	
	    	pGLState.pushModelViewGLMatrix();
	    	
		 	float startX;
		 	
		 	float effectiveDrawableWidth;
		 	
		 	if(w == 0)
		 		effectiveDrawableWidth = pCamera.getWidth();
		 	else
		 		effectiveDrawableWidth = w;
		 	
		 	// Start at the first tile at or left of the origin, then repeat it across the width
		 	startX = offset * x;
		 	// Java % keeps the dividend's sign, so startX ends in (-tileWidth, 0]. For example,
		 	// offset 0.5, x 300 and width 200 give 150, and the loop turns that into -50.
		 	startX = startX % tileWidth;
		 	
		  	while(startX > 0)
		 	{
		 		startX -= tileWidth;
		 	}
		 	
		 	tileX = startX;
		 	pGLState.translateModelViewGLMatrixf(startX, 0, 0);
	    	
	        do
	        {
	        	shape.onDraw(pGLState, pCamera);
	            // Each step is one pixel short, so neighbouring tiles overlap. tileX advances by the
	            // same step, and do-while always draws at least one tile.
	            pGLState.translateModelViewGLMatrixf(tileWidth-1, 0, 0);
	            tileX += tileWidth-1;
	        }
	        while (tileX < effectiveDrawableWidth);
	        
	        pGLState.popModelViewGLMatrix();
	    }
		
	}
	
    protected float offset;
    protected float cameraOffset;
    protected float speed;
    
    private final ArrayList layers = new ArrayList();
    private int layerCount;
    private float cameraDelta;
    private float lastCenterX;
    private Camera camera;
    private boolean followCamera = false;
    
    public ParallaxEntity()
    {
    	super();
    	
    }
    
    public ParallaxEntity(Camera c,boolean fc,int drawWidth)
    {
    	super();
    	this.camera = c;
    	this.followCamera = fc;
    	this.drawWidth = drawWidth;
    	// The no-argument constructor leaves camera null. That is only usable with followCamera
    	// false.
    	this.lastCenterX = c.getCenterX();
    }
    
    public void setSpeed(final float speed) {
            this.speed = speed;
    }
    
    public void addLayer(final Layer layer) {
            this.layers.add(layer);
           layerCount++;
    }
    
    public void setFactor(float f)
    {
    	this.factor = f;
    }
    
    @Override
    public void onManagedDraw(GLState pGLState, Camera pCamera) 
    {
    	super.preDraw(pGLState, pCamera);
        final float localOffset = this.offset;
        final float localCameraOffset = this.cameraOffset;
        final ArrayList localLayers = this.layers;
        final int layerCount = this.layerCount;

        for(int i = 0; i < layerCount; i++)
        {
        	if(((Layer)localLayers.get(i)).followsCamera)
        		((Layer)localLayers.get(i)).draw(pGLState, pCamera, localCameraOffset, drawWidth);
        	else
        		((Layer)localLayers.get(i)).draw(pGLState, pCamera, localOffset, drawWidth);
        }
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) 
    {
       // Layers that follow the camera scroll by the camera's horizontal movement times the factor
       if(followCamera&&lastCenterX!=camera.getCenterX())
       {
    	   // Moving the camera right gives a negative delta. For example, 500→520 with factor 0.2
    	   // moves cameraOffset by -4.
    	   cameraDelta = lastCenterX - camera.getCenterX();
    	   
    	   lastCenterX = camera.getCenterX();
    	   cameraOffset += cameraDelta*factor;
    	   cameraDelta  = 0;
       }
       
       // offset grows without bound; draw wraps it per tile with %.
       offset += (speed * pSecondsElapsed);

       super.onManagedUpdate(pSecondsElapsed);
    }

}
