/*
 * Gives callers a public load that passes the context and asset path straight to the inherited
 * loadWalls, which builds the island bodies.
 */
package com.obvetro.game3;

import android.content.Context;

import com.obvetro.game.WallFactory;

/**
 * Island bodies, read from an XML asset in WallFactory's format: island1 and island3 static,
 * island2 dynamic.
 */
public class IslandLoader extends WallFactory {

	public void load(Context context, String assetPath) {
		loadWalls(context, assetPath);
	}
}
