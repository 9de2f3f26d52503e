/*
 * Binds to BillingService under Robolectric and checks that asInterface returns the in-process
 * binder itself. It then sends a purchase request through an explicit Proxy, so the Bundle is
 * marshalled through the binder. The answer must echo the request type and carry response code 1.
 */
package com.billing.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.store.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketBillingServiceTest {

	@Test
	public void requestCrossesTheBinderAndComesBackUnpaid() throws Exception {
		IBinder binder = Robolectric.buildService(BillingService.class).create().get().onBind(new Intent());
		// In the same process asInterface hands out the service's own stub; a remote caller gets
		// the Proxy, which marshals through the binder.
		assertSame(binder, MarketBillingService.Stub.asInterface(binder));
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", "REQUEST_PURCHASE");
		Bundle answer = new MarketBillingService.Stub.Proxy(binder).sendBillingRequest(request);
		assertEquals("REQUEST_PURCHASE", answer.getString("BILLING_REQUEST"));
		assertEquals(1, answer.getInt("RESPONSE_CODE"));
		// The default of true makes a missing paid key fail; only a stored false passes.
		assertFalse(answer.getBoolean("paid", true));
	}
}
