// Stand-in for the AndEngine engine: a scene fixed to the camera; its touches arrive in camera coordinates.
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.Scene;

/**
 * The body is empty and extends Scene, unlike AndEngine, where HUD extends CameraScene and turns
 * its background off in its constructor.
 */
public class HUD extends Scene {
}
