/*
 * Shows an asset page in a title-less dialog whose only content is a JavaScript-enabled WebView,
 * and bridges the page and the app in both directions. setUrl and setPage must be called before
 * the dialog is shown, since onCreate builds the load URL from them. addJSInterface exposes
 * Commands, which route the page's commands to the handler, and every call from the app into the
 * page goes through js as a javascript: URL.
 */
package com.meldator.internal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Dialog showing a page from the assets in a WebView. The page sends commands through the
 * "BoomCodes" JavaScript interface; the dialog talks back by calling the page's JavaScript
 * functions showPage, showMessage, enableForm, disableForm and showSignOut.
 */
public abstract class WebViewDialog extends Dialog {

	protected Activity activity;
	public WebView webView;
	protected String currentPage;
	/**
	 * Page left by the most recent showPage that changed pages; null until then.
	 */
	protected String backTo;
	private String url;
	private CommandHandler handler;

	protected WebViewDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(webView);
		// The page opens on the page named after the '#'.
		webView.loadUrl("file:///android_asset/" + url + "#" + currentPage);
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected void setPage(String page) {
		currentPage = page;
	}

	protected void addJSInterface(CommandHandler handler) {
		this.handler = handler;
		webView.addJavascriptInterface(new Commands(), "BoomCodes");
	}

	/**
	 * Remembers the page left in backTo.
	 */
	public void showPage(String page) {
		// Showing the current page again keeps backTo, so the way back is never overwritten with
		// the page itself.
		if (!page.equals(currentPage)) {
			backTo = currentPage;
			currentPage = page;
		}
		// JSONObject.quote turns the text into a quoted, escaped string literal, so quotes and
		// backslashes in it stay inside the argument.
		js("showPage(" + JSONObject.quote(page) + ")");
	}

	public void showMessage(String message, String type) {
		js("showMessage(" + JSONObject.quote(message) + "," + JSONObject.quote(type) + ")");
	}

	public void enableForm() {
		js("enableForm()");
	}

	public void disableForm() {
		js("disableForm()");
	}

	protected void showSignOut(boolean visible) {
		js("showSignOut(" + visible + ")");
	}

	private void js(String call) {
		webView.loadUrl("javascript:" + call + ";");
	}

	/**
	 * Handles Back; returning false leaves it to the dialog, which closes.
	 */
	protected abstract boolean back();

	@Override
	public void onBackPressed() {
		if (!back()) {
			super.onBackPressed();
		}
	}

	/**
	 * The page calls BoomCodes.command(name, json); the handler's method of that name runs on
	 * the UI thread with the JSON object's values as a Map.
	 */
	public final class Commands {
		@JavascriptInterface
		public void command(final String name, final String json) {
			// JavascriptInterface methods are called on a WebView background thread, so the work
			// is moved to the UI thread, where the handler can touch views.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						JSONObject object = new JSONObject(json);
						for (Iterator<String> keys = object.keys(); keys.hasNext();) {
							String key = keys.next();
							// getString coerces values that are not strings, so every parameter
							// reaches the handler as text; for example, {"code":123} stores "123".
							params.put(key, object.getString(key));
						}
						// getMethod finds only public methods, declared or inherited, whose one
						// parameter is exactly Map.
						Method method = handler.getClass().getMethod(name, Map.class);
						method.setAccessible(true);
						method.invoke(handler, params);
					} catch (JSONException e) {
						// Failures are rethrown unchecked: bad JSON carries the JSON text. An
						// unknown command, or an exception inside the handler method wrapped as
						// InvocationTargetException, carries the command name.
						throw new IllegalArgumentException(json, e);
					} catch (ReflectiveOperationException e) {
						throw new IllegalArgumentException(name, e);
					}
				}
			});
		}
	}
}
