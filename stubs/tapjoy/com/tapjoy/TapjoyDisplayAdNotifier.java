// Stand-in for the offer wall service's display ad callback (no ads here) (Tapjoy).
package com.tapjoy;

import android.view.View;

public interface TapjoyDisplayAdNotifier {

	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
