// Stand-in for the AndEngine engine: something run once per frame.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();

	interface IUpdateHandlerMatcher {
		boolean matches(IUpdateHandler pUpdateHandler);
	}
}
