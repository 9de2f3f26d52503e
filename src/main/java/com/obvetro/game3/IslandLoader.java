package com.obvetro.game3;

import android.content.Context;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the island outlines from an XML asset and builds their bodies. The format, shared with
 * com.obvetro.game.WallFactory:
 * <bodies><body name="island1" type="static"><polygon>x,y x,y ...</polygon></body></bodies>
 * Points are pixels from the sprite's top-left corner; a body may hold several convex polygons of
 * up to 8 points. type is "static" or "dynamic". The body origin is the sprite centre, 32 px per
 * metre.
 */
public class IslandLoader {

	static final float PIXEL_TO_METER_RATIO = 32;

	HashMap<String, Element> bodies = new HashMap<String, Element>();

	public void load(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("body");
			in.close();
			for (int i = 0; i < list.getLength(); i++) {
				Element body = (Element) list.item(i);
				bodies.put(body.getAttribute("name"), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Body createBody(String name, Sprite sprite, PhysicsWorld physicsWorld) {
		final float ratio = PIXEL_TO_METER_RATIO;
		Element element = bodies.get(name);
		float halfWidth = sprite.getWidth() / 2;
		float halfHeight = sprite.getHeight() / 2;

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = "dynamic".equals(element.getAttribute("type")) ? BodyDef.BodyType.DynamicBody : BodyDef.BodyType.StaticBody;
		bodyDef.position.set((sprite.getX() + halfWidth) / ratio, (sprite.getY() + halfHeight) / ratio);
		Body body = physicsWorld.createBody(bodyDef);

		NodeList polygons = element.getElementsByTagName("polygon");
		for (int i = 0; i < polygons.getLength(); i++) {
			String[] points = polygons.item(i).getTextContent().trim().split("\\s+");
			float[] vertices = new float[points.length * 2];
			for (int j = 0; j < points.length; j++) {
				String[] xy = points[j].split(",");
				vertices[j * 2] = (Float.parseFloat(xy[0]) - halfWidth) / ratio;
				vertices[j * 2 + 1] = (Float.parseFloat(xy[1]) - halfHeight) / ratio;
			}
			PolygonShape shape = new PolygonShape();
			shape.set(vertices);
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = shape;
			fixtureDef.density = 1;
			fixtureDef.friction = 0.5f;
			body.createFixture(fixtureDef);
			shape.dispose();
		}
		return body;
	}
}
