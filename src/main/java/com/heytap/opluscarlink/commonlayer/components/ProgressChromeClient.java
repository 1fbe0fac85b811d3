/*
 * WebChromeClient whose progress callback has an empty body, so page-load progress is ignored.
 */
package com.heytap.opluscarlink.commonlayer.components;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
    }
}
