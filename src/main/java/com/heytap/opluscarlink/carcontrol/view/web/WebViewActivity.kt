/*
 * Shows a web page under a toolbar, taking the title and URL from intent extras, each defaulting
 * to an empty string when absent. onCreate builds the app bar (a background view, a delayed height
 * adjustment, a hidden divider) and then loads the URL into the bound web view. onDestroy takes
 * the web view apart in a fixed order before destroying it.
 */
package com.heytap.opluscarlink.carcontrol.view.web

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.utils.AppBarHeightAdjuster
import com.heytap.opluscarlink.commonlayer.components.CommonWebView
import com.oplus.carlink.domain.utils.LogUtils2

class WebViewActivity : BaseActivity() {

    private val webView: CommonWebView by bindView(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logDebugLong(TAG, "onCreate.")
        setContentView(R.layout.activity_web)
        val toolbar: COUIToolbar = findViewById<COUIToolbar>(R.id.toolbar)!!
        val appBar = findViewById<AppBarLayout>(R.id.appbar_layout)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The height adjustment is posted to run about 100 ms later on the app bar's queue rather
        // than at once; a layout without appbar_layout skips it.
        appBar?.postDelayed(AppBarHeightAdjuster(appBar, this, null), 100)
        val backgroundView = createBackgroundImageView()
        // Index 0 places the background view beneath the toolbar and the app bar's other children.
        appBar?.addView(backgroundView, 0, backgroundView.layoutParams)
        findViewById<View>(R.id.divider_line)?.visibility = View.GONE

        val title = (intent?.getStringExtra(EXTRA_TITLE) ?: "")
        supportActionBar?.setTitle(title)

        val url = (intent?.getStringExtra(EXTRA_URL) ?: "")
        // Color 0 is fully transparent, so the web view does not paint its own background.
        webView.setBackgroundColor(0)
        webView.loadNewUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clients and the touch listener are dropped first, then loading stops and content is
        // cleared, and the view leaves its parent before destroy() is called.
        with(webView) {
            webChromeClient = null
            webViewClient = WebViewClient()
            setOnTouchListener(null)
            stopLoading()
            clearHistory()
            loadUrl("about:blank")
            clearCache(true)
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
    }

    private companion object {
        private const val TAG = "WebViewActivity"
        private const val EXTRA_TITLE = "oplus.carlink.web.extra.title"
        private const val EXTRA_URL = "oplus.carlink.web.extra.url"
    }
}
