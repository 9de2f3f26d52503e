/*
 * Reports the outcome of emailing a Boom Code back to the redeem dialog that asked for it. Each
 * callback re-enables the form that emailCode disabled and shows a message. Success and error also
 * clear the page's email field through a JavaScript call.
 */
package com.meldator;

import android.util.Log;

import com.meldator.core.Feature;
import com.meldator.internal.EmailCodeListener;

final class EmailCodeHandler implements EmailCodeListener {
	EmailCodeHandler(BoomCodesDialog.RedeemCommandHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onCodeSent(Feature feature) {
		Log.d("REDEEM_DIALOG", "code sent:" + feature.getName());
		handler.dialog.enableForm();
		handler.dialog.webView.loadUrl("javascript:setEmail('');");
		// show success
		handler.dialog.showMessage("Check your email, Boom Code for <h3>" + feature.getName() + "</h3> successfully sent", "success");
	}

	@Override
	public final void onCodeFail(String message) {			
		// Unlike the other two callbacks, a failure leaves the typed email in the field.
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}

	@Override
	public final void onCodeError(String message) {
		Log.d("REDEEM_DIALOG", "error emailing code:" + message);
		handler.dialog.webView.loadUrl("javascript:setEmail('');");
		handler.dialog.enableForm();
		handler.dialog.showMessage(message, "error");
	}

	final BoomCodesDialog.RedeemCommandHandler handler;
}
