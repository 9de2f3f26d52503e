// Stand-in for the AndEngine engine: update handlers run from last to first, so one may remove itself.
package org.andengine.engine.handler;

import java.util.ArrayList;

public class UpdateHandlerList extends ArrayList<IUpdateHandler> implements IUpdateHandler {
	@Override
	public void onUpdate(float pSecondsElapsed) {
		for (int i = size() - 1; i >= 0; i--) {
			if (i < size()) {
				get(i).onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
		for (int i = size() - 1; i >= 0; i--) {
			get(i).reset();
		}
	}
}
