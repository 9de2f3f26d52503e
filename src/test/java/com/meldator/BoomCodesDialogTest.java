/*
 * Opens the promo code dialog from the main activity, then feeds page commands straight into its
 * JavaScript interface. A Recorder that takes the place of the dialog's WebView captures the
 * JavaScript calls the dialog makes in reply. The tests cover the first page, code checks and
 * redemption with sign-in, feature sync, emailing a code, sign-out confirmation and the Back path
 * between pages. SessionManager and the preferences keep state across commands within a test, so
 * the order of sends matters.
 */
package com.meldator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.meldator.core.SessionManager;
import com.meldator.internal.WebViewDialog;
import com.obvetro.cpintro.CutePlanet;
import com.obvetro.cuteplanet.PointsManager;
import com.obvetro.cuteplanet.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page's JavaScript does not run here: commands go in through the "BoomCodes" interface as
 * the page sends them, and the JavaScript calls the dialog makes are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class BoomCodesDialogTest {

	/**
	 * Keeps each loadUrl argument with the javascript: prefix and the semicolons stripped, so a
	 * call reads as showPage("options").
	 */
	static class Recorder extends WebView {
		final List<String> calls = new ArrayList<String>();

		Recorder(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			calls.add(url.replace("javascript:", "").replace(";", ""));
		}
	}

	CutePlanet activity;
	BoomCodesDialog dialog;
	WebViewDialog.Commands page;
	Recorder js;
	String firstUrl;

	@Before
	public void openFromPromo() {
		// Stored before the activity is built, so the launch reads false.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("firstrun", false).commit();
		activity = Robolectric.buildActivity(CutePlanet.class).setup().get();
		// One second of main-looper time lets the activity's posted startup work finish before the
		// promo button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.btPromo).performClick();
		idle();
		dialog = (BoomCodesDialog) ShadowDialog.getLatestDialog();
		// Read before the WebView is swapped, since the Recorder never loads a page.
		firstUrl = shadowOf(dialog.webView).getLastLoadedUrl();
		// The interface object from the original WebView still belongs to the dialog, so commands
		// sent to it reach the dialog's handlers, which then call whatever webView holds.
		page = (WebViewDialog.Commands) shadowOf(dialog.webView).getJavascriptInterface("BoomCodes");
		dialog.webView = js = new Recorder(activity);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clears earlier calls so the result holds only what this command caused; it is the live list,
	 * so the next send empties it.
	 */
	List<String> send(String command, String json) {
		js.calls.clear();
		page.command(command, json);
		return js.calls;
	}

	@Test
	public void opensOnRedeemAndRunsCommandsByName() {
		assertEquals("file:///android_asset/content/boomcodes.html#redeem", firstUrl);
		assertEquals("[showPage(\"options\")]", send("showOptions", "{}").toString());
		assertEquals("[showPage(\"redeem\")]", send("showRedeem", "{}").toString());
		assertEquals("[showSignOut(false)]", send("setSignOut", "{}").toString());
		send("dismiss", "{}");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void redeem() {
		// A short code and a missing code are both rejected before any sign-in is asked for.
		assertTrue(send("redeem", "{\"code\":\"short\"}").contains("showMessage(\"Invalid code\",\"error\")"));
		assertTrue(send("redeem", "{}").contains("showMessage(\"Invalid code\",\"error\")"));

		// Signed out: sign-in first, and cancelling it still redeems; the service knows no codes.
		assertEquals("[showPage(\"signin\")]", send("redeem", "{\"code\":\"abcdefghijkl\"}").toString());
		// The code is upper-cased before the check: abcdefghijkl is reported as ABCDEFGHIJKL.
		assertEquals("[showPage(\"redeem\"), enableForm(), disableForm(), enableForm(), "
				+ "showMessage(\"Code ABCDEFGHIJKL is not valid\",\"error\")]", send("cancelSignIn", "{}").toString());

		SessionManager.getInstance().addCode("BOOM00000500", "com.obvetro.cuteplanet.500c", "500 Cute Cash");
		send("redeem", "{\"code\":\"boom00000500\"}");
		// The redeem waits for sign-in, and this sign-in command completes it.
		List<String> calls = send("facebook", "{}");
		assertTrue(calls.contains("showSignOut(true)"));
		assertTrue(calls.contains("showMessage(\"Unlocked <h3>500 Cute Cash<\\/h3>\",\"success\")"));
		// Balance slot 1 must read 520 once the 500 code is applied.
		assertEquals(520, (int) new PointsManager(activity).getBalances().get(1));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("updatePoints", false));
		// A code is used once.
		assertTrue(send("redeem", "{\"code\":\"BOOM00000500\"}").contains("showMessage(\"Code BOOM00000500 is not valid\",\"error\")"));
	}

	@Test
	public void syncFeaturesAndEmailCode() {
		// When signed out, sync asks for sign-in first. Cancelling reports for the device, and
		// signing in reports for the account.
		assertEquals("[showPage(\"signin\")]", send("syncFeatures", "{}").toString());
		assertTrue(send("cancelSignIn", "{}").contains("showMessage(\"No unlocked features for device\",\"notice\")"));
		send("syncFeatures", "{}");
		assertTrue(send("facebook", "{}").contains("showMessage(\"No unlocked features for player@facebook.local\",\"notice\")"));

		SessionManager.getInstance().addCode("BOOM00000010", "com.obvetro.cuteplanet.10c", "10 Cute Cash");
		send("redeem", "{\"code\":\"BOOM00000010\"}");
		assertTrue(send("syncFeatures", "{}").contains("showMessage(\"1 feature(s) synced for player@facebook.local\",\"success\")"));

		// Missing and malformed addresses fail the same way, while a well-formed address with no
		// unlocked features gets its own error.
		assertTrue(send("emailCode", "{}").contains("showMessage(\"Invalid email\",\"error\")"));
		assertTrue(send("emailCode", "{\"email\":\"not an address\"}").contains("showMessage(\"Invalid email\",\"error\")"));
		assertTrue(send("emailCode", "{\"email\":\"other@example.com\"}").contains("showMessage(\"No unlocked features for other@example.com\",\"error\")"));
		List<String> calls = send("emailCode", "{\"email\":\"player@facebook.local\"}");
		// After a send the email field is cleared.
		assertTrue(calls.contains("setEmail('')"));
		assertTrue(calls.contains("showMessage(\"Check your email, Boom Code for <h3>10 Cute Cash<\\/h3> successfully sent\",\"success\")"));
	}

	@Test
	public void signOutAndBack() {
		// Signing in through sync makes the sign-out button show.
		send("syncFeatures", "{}");
		send("facebook", "{}");
		assertEquals("[showSignOut(true)]", send("setSignOut", "{}").toString());

		send("signout", "{}");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the session; only the positive one signs out.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(alert.isShowing());
		assertTrue(SessionManager.getInstance().isSignedIn());
		send("signout", "{}");
		alert = ShadowAlertDialog.getLatestAlertDialog();
		// Cleared by hand because the button click does not go through send.
		js.calls.clear();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[showMessage(\"Signed out\",\"notice\"), showSignOut(false)]", js.calls.toString());
		assertFalse(SessionManager.getInstance().isSignedIn());

		// options -> signin (by syncFeatures); Back swaps signin and options, options goes to redeem,
		// and redeem leaves Back to the dialog, which closes.
		send("syncFeatures", "{}");
		js.calls.clear();
		dialog.onBackPressed();
		dialog.onBackPressed();
		dialog.onBackPressed();
		assertEquals("[showPage(\"options\"), showPage(\"redeem\")]", js.calls.toString());
		// The dialog closes on a later looper turn, so idle must run before the check.
		idle();
		assertFalse(dialog.isShowing());
	}
}
