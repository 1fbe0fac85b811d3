/*
 * WebView configured with JavaScript, file access and form-data saving on and password saving off,
 * with a WebViewClient that logs each page event and keeps two flags. hasLoadError is set on any
 * resource error and reset when the next page starts. When clearHistoryPending is true, the next
 * history update for a URL other than about:blank clears the back/forward list once and drops the
 * flag. loadNewUrl resets that flag before loading.
 */
package com.heytap.opluscarlink.commonlayer.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.oplus.carlink.domain.utils.LogUtils2;

public class CommonWebView extends WebView {
    /**
     * Cleared by loadNewUrl and again after one history clear; see doUpdateVisitedHistory.
     */
    public boolean clearHistoryPending;
    /**
     * Covers a single load: true from the first error until onPageStarted of the next load.
     */
    public boolean hasLoadError;

    public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
    }

    public CommonWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.hasLoadError = false;
        this.clearHistoryPending = false;
        // The clients are installed in the constructor, so every instance has the logging client
        // before any URL is loaded.
        setWebViewClient(getCommonWebViewClient());
        setWebChromeClient(getCommonWebChromeClient());
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = getSettings();
        settings.setSaveFormData(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
    }

    private WebViewClient getCommonWebViewClient() {
        return new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                LogUtils2.logInfo("CommonWebView", "doUpdateVisitedHistory url=" + url);
                if (!CommonWebView.this.hasLoadError) {
                    CommonWebView.this.getClass();
                }
                super.doUpdateVisitedHistory(webView, url, isReload);
                // about:blank is skipped so the clear waits for a real page, and the flag is reset
                // so the clear happens only once.
                if (!"about:blank".equals(url) && CommonWebView.this.clearHistoryPending) {
                    CommonWebView.this.clearHistory();
                    CommonWebView.this.clearHistoryPending = false;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                LogUtils2.logInfo("CommonWebView", "onPageStarted url=" + url);
                super.onPageStarted(webView, url, bitmap);
                // Reset for each new page, so an error from an earlier load does not carry over.
                CommonWebView.this.hasLoadError = false;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                LogUtils2.logDebugLong("CommonWebView", "onReceivedError error=" + webResourceError);
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // This override is called for subresources as well as the main page, so any failed
                // resource sets the flag.
                CommonWebView.this.hasLoadError = true;
                CommonWebView.this.getClass();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LogUtils2.logInfo("CommonWebView", "onPageFinished url=" + url);
                super.onPageFinished(webView, url);
                if (!CommonWebView.this.hasLoadError) {
                    CommonWebView.this.getClass();
                }
            }
        };
    }

    private WebChromeClient getCommonWebChromeClient() {
        return new ProgressChromeClient();
    }

    public final void loadNewUrl(String url) {
        // Drops a history clear requested earlier, so it is not applied to this load.
        this.clearHistoryPending = false;
        super.loadUrl(url);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    public interface OnPageFinishedListener {
    }
}
