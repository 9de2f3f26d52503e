// Stand-in for the offer wall service's connect callback (Tapjoy).
package com.tapjoy;

public interface TapjoyConnectNotifier {

	void connectSuccess();

	void connectFail();
}
