// Stand-in for the offer wall service's award callback (Tapjoy).
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {

	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
