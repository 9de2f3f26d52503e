/*
 * Handles Ok in the sign-out confirmation: it ends the session, closes the alert, then shows a
 * notice and hides the sign-out option in the redeem dialog.
 */
package com.meldator;

import android.content.DialogInterface;

import com.meldator.core.SessionManager;

final class SignOutClickListener implements DialogInterface.OnClickListener {
	SignOutClickListener(BoomCodesDialog.RedeemCommandHandler parent) {
		handler = parent;
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		SessionManager.getInstance().signOut();
		dialog.cancel();
		handler.dialog.showMessage("Signed out", "notice");
		handler.dialog.setSignOutVisible(false);
	}
	final BoomCodesDialog.RedeemCommandHandler handler;
}
