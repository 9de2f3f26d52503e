/*
 * Ties the auth dialog's lifetime to its WebView's events: each page start shows the shared
 * progress dialog, and each finish hides it. An error or any navigation away notifies the
 * listener, then dismisses the dialog.
 */
package com.meldator.webdialog;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress dialog while a page loads and reveals the hidden web view when it is done;
 * load errors and links leaving the page go to the dialog's listener.
 */
final class AuthWebViewClient extends WebViewClient {
    private final WebAuthDialog dialog;

    AuthWebViewClient(WebAuthDialog dialog, byte mode) {
        this.dialog = dialog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        dialog.progressDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dialog.progressDialog.dismiss();
        dialog.webView.setVisibility(WebView.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        dialog.progressDialog.dismiss();
        dialog.listener.onError(new DialogError(description, errorCode, failingUrl));
        dialog.dismiss();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        dialog.listener.onRedirect(new DialogRedirect(url));
        dialog.dismiss();
        // Returning true stops the WebView from loading the URL itself, so every link or redirect
        // ends the dialog instead of navigating.
        return true;
    }
}
