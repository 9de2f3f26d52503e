// Stand-in for the AndEngine engine: an entity with an area that can be touched and collide.
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public interface IShape extends IEntity, Scene.ITouchArea {
	boolean collidesWith(IShape pOtherShape);

	VertexBufferObjectManager getVertexBufferObjectManager();
}
