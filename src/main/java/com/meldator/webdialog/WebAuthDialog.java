package com.meldator.webdialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Dialog that embeds a web view in a translucent full screen dialog
 */
public final class WebAuthDialog extends Dialog {

    private String url;
    FrameLayout container;
    WebView webView;
    ProgressDialog progressDialog;
    WebDialogListener listener;

    static final float[] portraitMargins = { 20, 60 };
    static final float[] landscapeMargins = { 40, 60 };
    static final FrameLayout.LayoutParams fillParams
        = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);


    /**
     * All that needs to be passed in is the context and the url to load in the webview
     * @param context the context
     * @param url the url of the webview to load
     * @param listener the callback object to notify user when load events occur
     */
    public WebAuthDialog(Context context, String url, WebDialogListener listener) {
        // Uses the translucent no-title theme, so whatever is underneath shows around the content.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.url = url;
        this.listener = listener;
    }


    /**
     * Scaffold out the modal.
     * We include a progress dialog and the hidden webview itself
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");

        // The no-title feature must be requested before addContentView; Android throws if it is
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(getContext());
        LinearLayout webViewContainer = new LinearLayout(getContext());
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AuthWebViewClient(this, (byte) 0));
        // JavaScript is enabled before the page load starts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setLayoutParams(fillParams);
        // Starts INVISIBLE rather than GONE, so the view is still laid out and already has its
        // size when shown.
        webView.setVisibility(View.INVISIBLE);
        webViewContainer.setPadding(0, 0, 0, 0);
        webViewContainer.addView(webView);
        container.addView(webViewContainer);
        // The container fills the dialog window.
        addContentView(container, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is told first; the key then goes on to default handling, which still
        // cancels the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onCancel();
        }
        return super.onKeyDown(keyCode, event);
    }
}
