/*
 * Stand-in for the maker's support library: WebViewManager, which hands out web views and can
 * load a page ahead into one that the next getWebView call gets.
 */
package com.landaRen.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    private WebView cached;

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /** Makes the web view that the next getWebView gives, loading url now when preload is set. */
    public void cacheUrl(Context context, String url, boolean preload) {
        onDestroy(cached);
        cached = create(context);
        if (preload) {
            cached.loadUrl(url);
        }
    }

    /** The web view cacheUrl made, or a new one. */
    public WebView getWebView(Context context) {
        WebView view = cached != null ? cached : create(context);
        cached = null;
        return view;
    }

    public void onDestroy(WebView view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.stopLoading();
        view.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static WebView create(Context context) {
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        return view;
    }
}
