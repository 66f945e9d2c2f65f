/*
 * Clears a WebView's cache and cookies and then reloads it, and loads HTML strings against the
 * app's asset folder as their base URL.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class WebViewTools {
    public static void clearCache(Context _context, WebView _webview) {
        _webview.clearCache(true);
        CookieSyncManager.createInstance(_context);
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager.getInstance returns one shared manager, so this removes every cookie in
        // the app, not only the cookies of _webview.
        cookieManager.removeAllCookie();
        _webview.reload();
    }

    public static void loadDataWithAssetsBase(WebView _webview, String _content) {
        _webview.loadDataWithBaseURL("file:///android_asset/", _content, "text/html", "UTF-8", "");
    }
}
