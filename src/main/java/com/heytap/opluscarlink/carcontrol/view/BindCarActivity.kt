/*
 * Hosts a web page where the user binds a car account, then saves the car that the page reports
 * and opens the next screen. onCreate sets up the web view, its client and a JavaScript bridge,
 * and starts observing the view model's auth URL. Only after that does it pass the launching
 * intent to handleIntent, which asks for that URL; the observer then loads the URL or shows a
 * retry layout. The page reports back through the bridge on a background thread. The bridge checks
 * that the current page still has the auth URL's origin, stores the car, and moves to the main
 * thread to pick the next screen from a stored origin code.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.view.utils.AppBarHeightAdjuster
import com.heytap.opluscarlink.carcontrol.viewmodel.WebViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import app.cache.JsonCacheManager
import app.carcontrol.listeners.BindCarClickListener
import ui.TextViewUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.export.ExportParameter
import com.oplus.carlink.domain.entity.response.BaseResponse
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.utils.CarActivityUtils

import java.lang.ref.WeakReference
import java.lang.reflect.Type

import kotlinx.coroutines.launch

class BindCarActivity : BaseActivity() {
    /**
     * Stays null until onCreate fetches it from ViewModelProvider. handleIntent, both bridge
     * methods and isOnAuthPage all read it, and each of them handles the null case.
     */
    var webViewModel: WebViewModel? = null
    private val toolbar: View by bindView(R.id.toolbar)
    private val webView: View by bindView(R.id.bind_car_web_view)
    /**
     * Shown in place of the web view when the view model delivers an empty auth URL.
     */
    internal val loadFailedLayout: View by bindView(R.id.load_failed_layout)
    /**
     * Tapping this view runs BindCarClickListener, which receives this activity.
     */
    private val retryText: View by bindView(R.id.retry_tv)
    /**
     * The last configuration seen, so that onConfigurationChanged can tell whether the orientation
     * actually changed.
     */
    var lastConfiguration: Configuration? = null
    /**
     * Taken from the intent's company_id extra, with an empty string when the extra is absent. The
     * bridge passes it on when a bind fails and no car data came back.
     */
    var companyId: String? = null
    /** The address of the page the web view shows now, as its client last heard it start. */
    @Volatile
    var pageUrl: String? = null
    /**
     * The web view's layout width from before adjustWebViewWidth first changed it, cached on the
     * first call so that a later call can restore it after the view was narrowed.
     */
    private var originalWebViewWidth: Int? = null

    /**
     * Created lazily, so findViewById runs only after setContentView in onCreate has inflated
     * rl_loading.
     */
    private val loadingViewLazy: LoadingDialogHelper by lazy {
        LoadingDialogHelper(findViewById<RelativeLayout>(R.id.rl_loading))
    }

    val loadingView: LoadingDialogHelper
        get() = loadingViewLazy

    /**
     * A typed view of the bound web_view; the cast fails if the layout puts some other view under
     * that id.
     */
    val getWebView: WebView
        get() = webView as WebView

    /**
     * Only the bind_account operation is handled; any other operation just logs a warning and
     * leaves the activity empty.
     */
    fun handleIntent(intent: Intent) {
        if((intent?.getStringExtra("operation") ?: "") == "bind_account"){
            companyId = (intent?.getStringExtra("company_id") ?: "")
            // If there is no view model to ask, the elvis finishes the activity. Otherwise the URL
            // arrives later through the authUrl observer, which is why onCreate registers that
            // observer before calling this method.
            webViewModel?.requestAuthUrl(companyId) ?: finish()
        } else {
            LogUtils2.logWarning(
                "BindCarActivity",
                "doesn't define this operation"
            )
        }
    }

    /**
     * Resets the stored origin code and welvoFenId, so that the next launch of this flow does not
     * route with values left from this one.
     */
    override fun finish() {
        super.finish()
        CarActivityUtils.setFromOrigin(ORIGIN_UNKNOWN, this)
        CarActivityUtils.setWelvoFenId(this, "")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        LogUtils2.logDebugLong("BindCarActivity", "onConfigurationChanged()")
        super.onConfigurationChanged(newConfig)
        (toolbar as COUIToolbar).setNavigationIcon(R.drawable.coui_back_arrow)
        // Width only depends on orientation. For example, a font or theme change with the same
        // orientation skips the resize, while portrait to landscape resizes.
        val needAdjustWidth: Boolean =
            lastConfiguration == null || lastConfiguration?.orientation != newConfig.orientation
        if (needAdjustWidth) {
            adjustWebViewWidth()
        }
        lastConfiguration = newConfig
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bind_car_activity)
        val toolbarView = findViewById<COUIToolbar>(R.id.toolbar)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        setSupportActionBar(toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The adjuster is posted 100 ms later instead of run now, so it runs after this call
        // returns and the app bar has had a chance to be laid out.
        appBarLayout?.postDelayed(AppBarHeightAdjuster(appBarLayout, this, null), 100)
        val backgroundImageView = createBackgroundImageView()
        if (appBarLayout != null) {
            // Inserted at index 0 so that the background sits behind the toolbar and the app bar's
            // other children.
            appBarLayout.addView(backgroundImageView, 0, backgroundImageView.layoutParams)
        }
        findViewById<View>(R.id.divider_line)?.visibility = View.GONE
        TextViewUtils.applyStyle(retryText as TextView)
        retryText.setOnClickListener(BindCarClickListener(1, this))
        // Records the starting configuration; without it, the first onConfigurationChanged would
        // resize even if the orientation had not changed.
        lastConfiguration = resources.configuration
        // The loading overlay stays up until a page finishes, the URL comes back empty, or the
        // activity pauses.
        loadingView.show(this)
        adjustWebViewWidth()
        getWebView.settings.run {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setJavaScriptCanOpenWindowsAutomatically(true)
            setDomStorageEnabled(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            setSupportZoom(false)
            loadsImagesAutomatically = true
            setBlockNetworkLoads(false)
            this@BindCarActivity.getWebView.settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        getWebView.webViewClient = BindWebViewClient(this)
        getWebView.webChromeClient = WebChromeClient()
        // Exposes JsBridge to the page's scripts as the global object android; its annotated
        // methods are the only ones the page can call.
        getWebView.addJavascriptInterface(JsBridge(this), "android")

        webViewModel = ViewModelProvider(
            this,
            CarControlModelFactory.getInstance(application)
        ).get(
            WebViewModel::class.java
        )
        // An empty or null URL shows the retry layout. Any other URL is loaded after the cookie
        // store is cleared, so the auth page starts without cookies from an earlier session.
        webViewModel?.authUrl?.observe(
            this,
            Observer {
                LogUtils2.logDebugLong("BindCarActivity", "authUrl = $it")
                if (TextUtils.isEmpty(it)) {
                    loadingView.dismiss()
                    getWebView.visibility = View.GONE
                    (loadFailedLayout as LinearLayout).visibility = View.VISIBLE
                } else {
                    getWebView.visibility = View.VISIBLE
                    if (webViewModel != null) {
                        CookieManager.getInstance().removeAllCookies(null)
                        CookieManager.getInstance().flush()
                    }
                    getWebView.loadUrl(it)
                }
            }
        )
        // Must run after the observer above is registered, because the URL that handleIntent
        // requests is delivered only through that observer.
        handleIntent(intent)
    }

    /**
     * Tears the web view down before super.onDestroy: it stops loading, turns off JavaScript so
     * the bridge gets no more calls, clears history and children, then destroys it.
     */
    override fun onDestroy() {
        getWebView.stopLoading()
        getWebView.settings.javaScriptEnabled = false
        getWebView.clearHistory()
        getWebView.clearView()
        getWebView.removeAllViews()
        getWebView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first walks through the web view's own history and only leaves the activity once
        // there is no page left to go back to.
        return if (keyCode == KeyEvent.KEYCODE_BACK && getWebView.canGoBack()) {
            getWebView.goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the loading overlay on pause, so it is not left showing if the page never
        // finishes.
        loadingView.dismiss()
        (toolbar as COUIToolbar).clearAnimation()
    }

    /**
     * Called by page scripts, on the web view's background bridge thread rather than the main
     * thread. It holds the activity only weakly, so a pending page call does not keep a finished
     * activity alive.
     */
    class JsBridge(activity: BindCarActivity) {
        private val activityRef: WeakReference<BindCarActivity> = WeakReference(activity)

        @JavascriptInterface
        fun onBindResult(result: String) {
            val activity: BindCarActivity? = activityRef.get()
            // Only the auth page the server gave may report a bind, not a page it led to elsewhere.
            if (activity != null && !activity.isOnAuthPage()) {
                return
            }

            if (activity != null) {
                var response: BaseResponse<CarInfo>? = null
                // Malformed JSON is logged and leaves response null, which then takes the same
                // fail path as a reply that has no data.
                try {
                    val type: Type = object : TypeToken<BaseResponse<CarInfo>>() {}.type
                    response = Gson().fromJson<BaseResponse<CarInfo>>(result, type)
                } catch (e: JsonSyntaxException) {
                    LogUtils2.logErrorWithTag("BindCarActivity", "fromJson error: " + e.message)
                }
                LogUtils2.logInfo("BindCarActivity", "bind car response: $result")
                var saveResult = false
                val carData = response?.data
                // With car data, the method reports success and saves the car, and saveResult
                // keeps whether the save succeeded. Without data, it reports failure and sends a
                // bind event with code -1 and this activity's companyId.
                if (carData != null) {
                    StatisticsUtils.ConnectStatistics.uploadCompanyResult(
                        "success",
                        carData.getCompanyId() ?: "",
                        carData.getCarId() ?: ""
                    )
                    saveResult = CarControlManager.getInstance().addCarInfoToDb(
                        JsonCacheManager.toJson(
                            carData
                        )
                    )
                } else {
                    StatisticsUtils.ConnectStatistics.uploadCompanyResult(
                        "fail", "", ""
                    )
                    CarControlManager.getInstance().notifyCarBindOrUnbindEvent(true, -1, activity.companyId, "")
                }
                // lifecycleScope runs on the main thread, so all navigation below happens there
                // even though this method was called from the bridge thread.
                activity.lifecycleScope.launch {
                    LogUtils2.logDebugLong("BindCarActivity", "response?.data：$saveResult,${response?.data?.toString()}")
                    val data = response?.data
                    // Routing by origin only happens when the car was both parsed and saved; any
                    // other outcome falls to the else branch at the end.
                    if (saveResult && data != null) {
                        // The origin code is read before it is reset two steps below. The reset
                        // means later launches do not reuse it.
                        val fromOrigin: Int = CarActivityUtils.getFromOrigin()
                        val callPhoneNumber =
                            SpUtils.getString(
                                activity,
                                "sp_control",
                                "sdk_jump_deeplink",
                                ""
                            ) ?: ""
                        LogUtils2.logDebugLong(
                            "BindCarActivity",
                            "fromOrigin:$fromOrigin"
                        )
                        // Code 0 marks a successful bind, while the parse-failure path above sends
                        // -1.
                        CarControlManager.getInstance().notifyCarBindOrUnbindEvent(
                            true, 0, data.getCompanyId(), data.getCarId()
                        )
                        CarActivityUtils.setFromOrigin(ORIGIN_UNKNOWN, activity)
                        // Every branch ends by finishing the activity: branch 1 through
                        // finishAffinity after going home, the others through finish.
                        when (fromOrigin) {
                            1 -> {
                                // autoBind is awaited before the user is sent to the home page,
                                // and the task's activities are closed only after both steps.
                                activity.lifecycleScope.launch {
                                    activity.webViewModel?.autoBind(data)
                                    ComponentUtils.goToHomePage(activity)
                                    activity.finishAffinity()
                                }
                            }

                            2 -> {
                                val welvoFenId = CarActivityUtils.getWelvoFenId(activity)
                                LogUtils2.logDebugLong(
                                    "BindCarActivity",
                                    "welvoFenId：$welvoFenId,companyId:${data.getCompanyId()}"
                                )
                                // With no stored welvoFenId, the detail screen opens without a
                                // bind result; otherwise handBind runs first and its result, if
                                // not null, is passed as a string.
                                if (welvoFenId == null || welvoFenId.isEmpty()) {
                                    LogUtils2.logDebugLong(
                                        "BindCarActivity",
                                        "getWelvoFenCarId is null"
                                    )
                                    CarControlDetailActivity.start(
                                        activity,
                                        data.getCarId(),
                                        null,
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    )
                                    activity.finish()
                                } else {
                                    val bindResult = activity.webViewModel?.handBind(
                                        data.getCompanyId(),
                                        data.getCarId(),
                                        welvoFenId
                                    )
                                    if (bindResult != null) {
                                        CarControlDetailActivity.start(
                                            activity,
                                            data.getCarId(),
                                            bindResult.toString(),
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        )
                                        activity.finish()
                                    } else {
                                        LogUtils2.logDebugLong(
                                            "BindCarActivity",
                                            "hand bind is null"
                                        )
                                        CarControlDetailActivity.start(
                                            activity,
                                            data.getCarId(),
                                            null,
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        )
                                        activity.finish()
                                    }
                                }
                            }

                            3 -> {
                                CarControlDetailActivity.start(
                                    activity,
                                    data.getCarId(),
                                    null,
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                )
                                activity.finish()
                            }

                            4 -> {
                                LogUtils2.logDebugLong(
                                    "BindCarActivity",
                                    "jumpToCallActivity:$callPhoneNumber"
                                )
                                // The stored sdk_jump_deeplink string is parsed as the intent's
                                // data URI. If it is empty, no activity is started and this screen
                                // just closes.
                                if (callPhoneNumber.isNotEmpty()) {
                                    val intent = Intent()
                                    intent.data = Uri.parse(callPhoneNumber)
                                    ComponentUtils.startActivitySafely(activity, intent)
                                }
                                activity.finish()
                            }

                            else -> {
                                // An origin code outside 1 to 4, including ORIGIN_UNKNOWN, just
                                // closes this screen.
                                activity.finish()
                            }
                        }
                    } else {
                        // Reached when there is no car data or saving failed. If car data exists
                        // but saving failed, autoBind still gets it before the user is sent home.
                        val carInfo = response?.data
                        activity.lifecycleScope.launch {
                            if (carInfo != null) {
                                activity.webViewModel?.autoBind(carInfo)
                            }
                            ComponentUtils.goToHomePage(activity)
                            activity.finishAffinity()
                        }
                    }
                }
            } else {
                // The activity was already collected, so the page's result is dropped.
                LogUtils2.logInfo("BindCarActivity", "Reference is null.")
            }
        }

        @JavascriptInterface
        fun onLog(text: String) {
            LogUtils2.logDebugLong("BindCarActivity", "onLog from webView: $text")
        }

        /**
         * Returns the view model context's font scale and density dpi as JSON, or null if the
         * activity or its view model is gone.
         */
        @JavascriptInterface
        fun getExportParameter(): String? {
            val exportParameter: ExportParameter
            val activity: BindCarActivity? = activityRef.get()
            if (activity != null) {
                val webViewModel = activity.webViewModel
                if (webViewModel != null) {
                    exportParameter = ExportParameter()
                    val context = webViewModel.context
                    exportParameter.fontScale = context.resources.configuration.fontScale
                    exportParameter.densityDpi = context.resources.configuration.densityDpi
                    return Gson().toJson(exportParameter)
                }
            }
            return null
        }
    }

    /**
     * Holds the activity weakly, as the bridge does. It records each page address as loading
     * starts, which isOnAuthPage depends on.
     */
    class BindWebViewClient(activity: BindCarActivity) : WebViewClient() {
        private val activityRef: WeakReference<BindCarActivity> = WeakReference(activity)

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Written on the main thread and read by the bridge on its own thread, which is why
            // pageUrl is volatile.
            activityRef.get()?.pageUrl = url
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            val activity: BindCarActivity? = activityRef.get()
            // Dismisses on every page finish, including redirects, so the overlay disappears after
            // the first page completes.
            activity?.loadingView?.dismiss()
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any certificate error cancels the load of that resource.
            handler.cancel()
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Caps the web view at dp_360 on wide screens. For example, 2560 px at density 2.0 is 1280 dp,
     * which is over 480, so it narrows; 1440 px at density 3.0 is exactly 480 dp, which is not
     * over 480, so it keeps the cached original width.
     */
    private fun adjustWebViewWidth() {
        val displayMetrics = DisplayMetrics()
        // From API 30 on, it reads the real metrics of the activity's display; older versions use
        // the window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        val widthDp: Float = displayMetrics.widthPixels / displayMetrics.density
        // Set only on the first call, so a later call restores the layout's own width rather than
        // the narrowed one.
        val originalWidth = originalWebViewWidth ?: getWebView.layoutParams.width.also { originalWebViewWidth = it }
        if (widthDp > 480) {
            val width = this.resources.getDimension(R.dimen.dp_360)
            // The cast requires the web view's parent to be a ConstraintLayout.
            val layoutParams: ViewGroup.MarginLayoutParams =
                getWebView.layoutParams as ConstraintLayout.LayoutParams
            LogUtils2.logDebugLong("BindCarActivity", "width = $width")
            layoutParams.width = width.toInt()
            getWebView.layoutParams = layoutParams
        } else {
            val layoutParams: ViewGroup.LayoutParams = getWebView.layoutParams
            layoutParams.width = originalWidth
            getWebView.layoutParams = layoutParams
        }
    }

    /** Whether the page shown now has the origin of the auth page that the server gave. */
    fun isOnAuthPage(): Boolean = originOf(webViewModel?.authUrl?.value)?.let { it == originOf(pageUrl) } ?: false

    companion object {
        /**
         * The origin code written back by finish and after a successful save; the routing switch
         * sends it to its plain-finish branch.
         */
        private const val ORIGIN_UNKNOWN = 0

        /** The address's scheme, host and port; null when it has no host. */
        private fun originOf(url: String?): String? = url?.let { Uri.parse(it) }?.takeIf { it.host != null }
            ?.let { "${it.scheme?.lowercase()}://${it.host?.lowercase()}:${it.port}" }
    }
}
