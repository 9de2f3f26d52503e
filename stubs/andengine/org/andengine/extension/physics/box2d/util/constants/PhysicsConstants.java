// Stand-in for the AndEngine engine's Box2D extension: its constants.
package org.andengine.extension.physics.box2d.util.constants;

public interface PhysicsConstants {
	float PIXEL_TO_METER_RATIO_DEFAULT = 32;
}
