/*
 * Starts an update check for the caller's own package and uploads statistics events, tagged with
 * the caller's source, when dialog buttons are clicked. checkUpdate builds a listener, configures
 * a SpaceItemDecoration builder with context, package name, theme and title colour, and lazily
 * creates the process-wide CalnoMexAdapter singleton. When builder.shouldShowDialog() is true, the
 * request is sent as messages to the singleton's handler. Otherwise, if shouldUseJar() is true, a
 * BluetoothKeyCheckModel runs a CheckTask, but only from an unfinished Activity or a Service.
 */
package app.update

import android.app.Activity
import android.app.Service
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.cache.CalnoMexAdapter
import app.cache.JsonCacheManager
import app.cache.SpaceItemDecoration
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.utils.LogUtils2
import updatecheck.BluetoothKeyCheckModel
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * SAU 自更新检查
 */
object SauUpdateChecker {

    private const val TAG = "SauSelfUpdateManager"

    /**
     * Exposed to Java as a static method; source is copied into every event that the click
     * callbacks upload.
     */
    @JvmStatic
    fun checkUpdate(context: Context, source: String) {
        LogUtils2.logDebugLong(TAG, "sauCheckUpdate")

        val pkgName = context.packageName
        val titleColor = context.resources.getColor(R.color.coui_alert_dialog_content_text_color)

        // 检查结果与对话框按钮点击的回调，点击时上报埋点
        val listener = object : JsonCacheManager() {
            // Only logs the result; a state of 1 is reported as updatable.
            override fun updateEntry(state: Int, showDialog: Boolean) {
                LogUtils2.logInfo(TAG, "canUpdate: ${state == 1}, showDialog: $showDialog")
            }

            // The negative-button callbacks here and in flush upload the same event id, so
            // statistics cannot tell the two dialogs apart.
            override fun clear() {
                LogUtils2.logInfo(TAG, "onClickDownloadAndInstallNegativeButton")

                val map = HashMap<String, String>()
                map["source"] = source
                StatisticsUtils.upload("3039609", "303960901", map)
            }

            // The positive-button callbacks here and in evictAll share one event id.
            override fun close() {
                LogUtils2.logInfo(TAG, "onClickDownloadAndInstallPositiveButton")

                val map = HashMap<String, String>()
                map["source"] = source
                StatisticsUtils.upload("3039609", "303960902", map)
            }

            override fun flush() {
                LogUtils2.logInfo(TAG, "onClickOnlyInstallNegativeButton")

                val map = HashMap<String, String>()
                map["source"] = source
                StatisticsUtils.upload("3039609", "303960901", map)
            }

            override fun evictAll() {
                LogUtils2.logInfo(TAG, "onClickOnlyInstallPositiveButton")

                val map = HashMap<String, String>()
                map["source"] = source
                StatisticsUtils.upload("3039609", "303960902", map)
            }
        }

        val builder = SpaceItemDecoration()
        builder.initialized = false
        // The owner holds the builder only through a WeakReference, so the long-lived adapter that
        // receives it does not keep the builder alive.
        val weakOwner = SpaceItemDecoration.WeakOwner()
        weakOwner.owner = WeakReference(builder)
        builder.context = context
        builder.checkType = 0
        builder.callback = listener
        builder.packageName = pkgName
        // The theme is set through the class rather than the instance, so it applies to every
        // builder.
        SpaceItemDecoration.themeResId = R.style.COUIAlertDialog_Center
        builder.titleColor = titleColor

        // 单例，双重检查加锁创建
        val applicationContext = context.applicationContext
        // The adapter is built from the application context, so the singleton does not hold on to
        // a caller's Activity.
        if (CalnoMexAdapter.instance == null) {
            synchronized(CalnoMexAdapter::class.java) {
                if (CalnoMexAdapter.instance == null) {
                    CalnoMexAdapter.instance = CalnoMexAdapter(applicationContext)
                }
            }
        }
        val calnoMexAdapter = CalnoMexAdapter.instance
        builder.calnoMexAdapter = calnoMexAdapter
        // Work posted through this handler runs on the main thread.
        builder.mainHandler = Handler(Looper.getMainLooper())

        if (builder.shouldShowDialog()) {
            // 通过单例的 handler 发送检查请求
            calnoMexAdapter.ownerRef = weakOwner
            // The owner is attached before any message is sent so the handler can reach the
            // builder; 1004 is sent first, then 2001 with the package name in obj and 0 in arg1.
            calnoMexAdapter.handler.sendEmptyMessage(1004)
            val message = calnoMexAdapter.handler.obtainMessage(2001)
            message.obj = pkgName
            message.arg1 = 0
            message.sendToTarget()
        } else if (builder.shouldUseJar()) {
            // 使用 jar 内的检查任务
            val checkModel = BluetoothKeyCheckModel(context)
            // The builder keeps the model, which copies the builder's checkType and receives the
            // same listener.
            builder.checkModel = checkModel
            val checkType = builder.checkType
            checkModel.requestTag = null
            checkModel.checkType = checkType
            checkModel.packageName = pkgName
            checkModel.callback = listener
            checkModel.cancelListener = null
            checkModel.extraData = null
            // A finishing Activity, or any context that is neither an Activity nor a Service,
            // skips the check and only logs.
            if (context is Activity && !context.isFinishing) {
                Log.i("SauJar", "Activity context SauCheckUpdate , pkg = ${checkModel.packageName}")
                checkModel.CheckTask().execute("SAU")
            } else if (context is Service) {
                Log.i("SauJar", "Service context SauCheckUpdate , pkg = ${checkModel.packageName}")
                checkModel.CheckTask().execute("SAU")
            } else {
                Log.i("SauJar", "context is null or activity context is finishing")
            }
        }
    }
}
