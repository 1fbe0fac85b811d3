package com.oplus.carlink.domain.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One package receiver for the process: when a package is added, replaced or removed, the listener
 * registered under its name is called with it.
 */
object AppUpgradeUtil {

    @JvmField
    val isRegistered = AtomicBoolean(false)

    @JvmField
    val listeners = ConcurrentHashMap<String, (String) -> Unit>()

    @JvmField
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val packageName = intent.data?.schemeSpecificPart ?: return
            LogUtils2.logDebugLong("AppUpgradeUtil", "${intent.action}: $packageName")
            listeners[packageName]?.invoke(packageName)
        }
    }
}
