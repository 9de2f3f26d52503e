// Stand-in for the app store's billing service (Play billing): its binder is a
// MarketBillingService.Stub that answers every request unpaid (RESPONSE_CODE 1, "paid" false),
// naming the request it answers.
package com.store.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.billing.market.service.MarketBillingService;

public class BillingService extends Service {

	private final MarketBillingService.Stub binder = new MarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			Bundle answer = new Bundle();
			answer.putString("BILLING_REQUEST", request == null ? null : request.getString("BILLING_REQUEST"));
			answer.putInt("RESPONSE_CODE", 1);
			answer.putBoolean("paid", false);
			return answer;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
