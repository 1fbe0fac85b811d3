/*
 * Base activity that forces every subclass to load resources in Chinese by swapping the base
 * context's locale before attaching. attachBaseContext and onStart are final, so subclasses cannot
 * skip the locale change or the process-name log. onStop checks whether the device is interactive.
 */
package com.oplus.carlink.miniapp.view.base

import android.app.Application
import android.content.Context
import android.os.PowerManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.systembarlib.BaseSystemBarActivity
import java.util.Locale

/**
 * 强制改语言为中文的基类
 */
abstract class BaseUncommonMiniActivity : BaseSystemBarActivity() {

    /**
     * 强制设置语言为中文
     */
    public final override fun attachBaseContext(context: Context) {
        // This changes the incoming context's configuration and builds a new context from it.
        // Strings and resources then resolve for Locale.CHINESE whatever the system language is.
        val configuration = context.resources.configuration
        // 设置语言为中文
        val locale = Locale.CHINESE
        // 语言改变
        configuration.locale = locale
        super.attachBaseContext(context.createConfigurationContext(configuration))
    }

    public final override fun onStart() {
        super.onStart()
        // Application.getProcessName() is only available on API 28 and above.
        LogUtils2.logDebugLong("BaseUncommonMiniActivity", "Running process ${Application.getProcessName()}")
    }

    public override fun onStop() {
        super.onStop()
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!pm.isInteractive) {
            LogUtils2.logDebugLong("BaseUncommonMiniActivity", "not isInteractive, return")
            return
        }
    }
}
