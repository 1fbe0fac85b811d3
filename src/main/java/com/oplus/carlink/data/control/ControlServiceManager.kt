/*
 * Binds to the car control service in a fixed package and keeps the binding in a three-value
 * state, so that repeated bind calls are ignored while a binding is pending or live. bindService
 * sets CONNECTING when Context.bindService accepts the request, and the ServiceConnection
 * callbacks then set CONNECTED or DISCONNECTED. Only DISCONNECTED lets a new bind go ahead. The
 * lazy instance is one shared manager, and bind() passes it the application context.
 */
package com.oplus.carlink.data.control

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2

class ControlServiceManager {

    private var state = DISCONNECTED
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogUtils2.logInfo(TAG, "on service connected")
            state = CONNECTED
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils2.logInfo(TAG, "on car service disconnected!")
            // Returning to DISCONNECTED lets the next bindService call bind again.
            state = DISCONNECTED
        }
    }

    fun bindService(context: Context) {
        LogUtils2.logInfo(TAG, "bind control service, state : $state")
        // A statement when with no else, so DISCONNECTED falls through to the bind attempt.
        when (state) {
            CONNECTED, CONNECTING -> {
                LogUtils2.logWithTag(TAG, "current state: $state")
                return
            }
        }
        // Any exception thrown by bindService is caught, logged and turned into DISCONNECTED, so a
        // later call can retry.
        kotlin.runCatching {
            val intent = Intent("oplus.intent.action.carlink.CAR_CONTROL_SERVICE")
            intent.`package` = "com.heytap.opluscarlink"
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }.onSuccess {
            // When the bind is accepted, stays CONNECTING until onServiceConnected sets CONNECTED.
            state = if (it) CONNECTING else DISCONNECTED
        }.onFailure {
            LogUtils2.logErrorWithThrowable(TAG, "bind service error!", it)
            state = DISCONNECTED
        }
    }

    companion object {
        private const val TAG = "ControlServiceManager"

        val instance by lazy {
            ControlServiceManager()
        }

        fun bind(serviceManager: ControlServiceManager) {
            serviceManager.bindService(CarStatusUtils.applicationContext)
        }
    }
}

/**
 * The values are only compared for equality and carry no order.
 */
private const val DISCONNECTED = 3
private const val CONNECTING = 2
private const val CONNECTED = 1
