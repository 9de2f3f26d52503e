// Stand-in for the offer wall service's earned-points callback (Tapjoy).
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {

	void earnedTapPoints(int amount);
}
