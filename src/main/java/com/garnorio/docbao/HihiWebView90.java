/*
 * Wraps one WebView sized to fill its parent. Callers create it, call loadUrl and add getLayout()
 * to their screen; because the view already exists after construction, these calls can come in
 * either order.
 */
package com.garnorio.docbao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Player page holder: a WebView with JavaScript on that keeps the page's own navigation inside
 * itself. getLayout() is the view the caller adds to its screen.
 */
public class HihiWebView90 {

    private final WebView webView;

    public HihiWebView90(Context context) {
        webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links open inside this view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // A Chrome client gives the page WebView features that need one, such as JavaScript
        // dialogs.
        webView.setWebChromeClient(new WebChromeClient());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public View getLayout() {
        return webView;
    }
}
