// Stand-in for the offer wall service's video callback (no videos here) (Tapjoy).
package com.tapjoy;

public interface TapjoyVideoNotifier {

	void videoStart();

	void videoError(int code);

	void videoComplete();
}
