package com.meldator;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.meldator.core.BoomCodesListener;
import com.meldator.core.SessionManager;
import com.meldator.internal.CommandHandler;
import com.meldator.internal.SignInListener;
import com.meldator.internal.WebViewDialog;
import com.meldator.util.EmailValidator;

import java.util.Map;

/**
 * Dialog to redeem Boom codes
 * 
 *
 */
public final class BoomCodesDialog extends WebViewDialog {

	BoomCodesListener listener;
	/**
	 * Holds the upper-cased 12-character code between the redeem request and the later sign-in
	 * callback that redeems it.
	 */
	String redeemCode;	
	/**
	 * Set just before the "signin" page is shown; it decides which flow resumes once sign-in ends.
	 */
	SignInListener signInHandler;

	/**
	 * Public constructor to create a new BoomCodesDialog
	 * 
	 * @param context the activity showing the dialog
	 * @param listener notified when features are synced
	 */
	public BoomCodesDialog(Activity context, BoomCodesListener listener) {
		super(context);
		this.listener = listener;

		setUrl("content/boomcodes.html");
		setPage("redeem");

		// Add redeem codes as a JavaScript interface
		addJSInterface(new RedeemCommandHandler(this));
	}

	// Lets the callbacks in this package toggle the sign out option
	void setSignOutVisible(boolean visible) {
		showSignOut(visible);
	}
	 
	/**
	 * "redeem" is the root page, and returning false leaves the back press unhandled. "options"
	 * always goes back to "redeem". Any other page is swapped with backTo, so repeated presses
	 * alternate between the two.
	 */
	@Override
	protected final boolean back() {		
		if (currentPage.equals("redeem")) {
			// do nothing			
			return false;
		} else if (currentPage.equals("options")) {
			currentPage = "redeem";
		} else {			
			String temp = backTo;
			backTo = currentPage;
			currentPage = temp;
		}
		// change content
		showPage(currentPage);
		return true;
	}
	

	/**
	 * RedeemCommandHandler class respond to and execute commands from javascript
	 *
	 */
	// Javascript interface class for redeem dialog
	static class RedeemCommandHandler implements CommandHandler {
		final BoomCodesDialog dialog;

		private RedeemCommandHandler(BoomCodesDialog dialog) {
			this.dialog = dialog;
		}

		public void facebook(Map<String, String> params) {
			// The form stays disabled while sign-in runs.
			dialog.disableForm();
			// Log in to facebook
			SessionManager.getInstance().signIn("facebook", dialog.activity, new FacebookSignInCallback(this));
		}
		/**
		 * When the user is not signed in, the sync is deferred to FeatureSignInCallback.
		 */
		public void syncFeatures(Map<String, String> params) {
			// user needs to sign in first
			if (!SessionManager.getInstance().isSignedIn()) {
				// sync features once sign in finishes
				dialog.signInHandler = new FeatureSignInCallback(this);				
				// show sign in options
				dialog.showPage("signin");
			} else {
				// carry out sync
				Log.d("REDEEM_DIALOG.syncfeatures()", "syncing features");
				refreshFeatures();
			}
		}
		public void redeem(Map<String, String> params) {
			dialog.redeemCode = params.get("code");
			// A missing "code" parameter fails here, and so does any length other than 12, checked
			// before upper-casing.
			if (dialog.redeemCode == null || dialog.redeemCode.length() != 12) {
				dialog.showMessage("Invalid code", "error");
			} else {
				// Upper-casing makes lower-case input redeem the same code.
				dialog.redeemCode = dialog.redeemCode.toUpperCase();
				if (!SessionManager.getInstance().isSignedIn()) {
					dialog.signInHandler = new RedeemSignInCallback(this);		
					// show sign in options
					dialog.showPage("signin");
				} else {
					Log.d("REDEEM_DIALOG.redeem()", "redeeming code");
					redeemWithCode();
				}
			}
		}
		
		/**
		 * FeaturesSyncCallback re-enables the form on both success and failure.
		 */
		void refreshFeatures() {
			// disable form
			dialog.disableForm();
			// fetch features
			SessionManager.getInstance().syncFeatures(new FeaturesSyncCallback(this));
		}
				
		/**
		 * Uses the stored redeemCode, so redeem must have set it first.
		 */
		void redeemWithCode() {
			dialog.disableForm();
			SessionManager.getInstance().redeemCode(dialog.redeemCode, new RedeemCallback(this));
		}

		public void emailCode(Map<String, String> params) {
			String email = params.get("email");
			// The null check covers a request with no "email" parameter.
			if (email == null || !EmailValidator.isValid(email)) {
				dialog.showMessage("Invalid email", "error");
			} else {
				dialog.disableForm();
				SessionManager.getInstance().emailCode(email, new EmailCodeHandler(this));
			}
		}		
		public void showRedeem(Map<String, String> params) {
			dialog.showPage("redeem");
		}
		public void showOptions(Map<String, String> params) {
			dialog.showPage("options");
		}
		public void setSignOut(Map<String, String> params) {
			// The sign-out option follows the current sign-in state.
			if (SessionManager.getInstance().isSignedIn()) {
				dialog.setSignOutVisible(true);
			} else {
				dialog.setSignOutVisible(false);
			}
		}
		public void dismiss(Map<String, String> params) {
			dialog.dismiss();
		}
		public void signout(Map<String, String> params) {
			AlertDialog.Builder builder = new AlertDialog.Builder(dialog.webView.getContext());
			// Not cancelable, so only Ok or Cancel closes the alert.
			builder.setMessage("Sign out from BoomCodes?")
				   .setTitle("Sign out?")
				   .setCancelable(false)
				   .setPositiveButton("Ok", new SignOutClickListener(this))
				   .setNegativeButton("Cancel", new SignOutCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		public void cancelSignIn(Map<String, String> params) {
			// Goes to whichever callback last set signInHandler.
			dialog.signInHandler.onSignInCancel();
		}
	}


}
