/*
 * Hosts a WebView that loads the start URL from resources, with a SplashView stacked over it as a
 * second content child. Chrome progress is passed to the splash. A main-frame error sets a flag
 * and calls the splash's error(). The page-finished callback hides the splash only while that flag
 * is clear. The splash's retry callback clears the flag, calls loading() and reloads the page, so
 * the next finish can hide it.
 */
package com.fenrofen.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page in a WebView with the splash over it until the page has loaded.
 */
public final class MainActivity extends Activity {
    private SplashView splash;
    /**
     * Set only by main-frame errors and cleared only by retry.
     */
    private boolean failed;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        // The lambda reads the splash field when retry runs, after this assignment has finished,
        // so referring to it here is fine.
        splash = new SplashView(this, () -> {
            failed = false;
            splash.loading();
            web.reload();
        });
        setContentView(web);
        // Added after setContentView, so it sits above the WebView in the same content frame and
        // covers it.
        addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        web.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                splash.setProgress(newProgress);
            }
        });
        web.setWebViewClient(new WebViewClient() {
            @Override public void onReceivedError(
                    WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored, so a broken image or script leaves loading to
                // finish normally.
                if (request.isForMainFrame()) {
                    failed = true;
                    splash.error();
                }
            }

            // Also called after an error, which keeps the splash and its panel up.
            @Override public void onPageFinished(WebView view, String url) {
                if (!failed) splash.setVisibility(SplashView.GONE);
            }
        });
        web.loadUrl(getString(R.string.start_url));
    }
}
