/*
 * Keeps a binding to a remote ISubProcessInterface service, lets callers make blocking requests
 * through it, and releases it after a quiet period. A caller calls request, which binds if needed,
 * waits up to 5 seconds for the connection callback and then forwards the type to the service.
 * Each request must later be matched by requestDone. pendingRequests counts the open requests, and
 * when it reaches zero a coroutine waits 2 seconds and unbinds only if no new request came in.
 * state is guarded by lock: bind sets it to connecting, the callbacks set it to connected or
 * disconnected, and unbinding sets it to disconnected.
 */
package com.oplus.carlink.data.subprocess

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.ISubProcessInterface
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SubProcessManager {

    /**
     * Null until the first connection callback; while it is null, request returns the failure
     * bundle.
     */
    private var service: ISubProcessInterface? = null
    /**
     * Delayed unbind scheduled by requestDone; request cancels it so that a new request keeps the
     * binding.
     */
    private var job: Job? = null

    /**
     * Number of request calls not yet matched by requestDone; unbinding needs it to be zero both
     * when requestDone runs and after the delay.
     */
    private val pendingRequests = AtomicInteger(0)

    private val lock = Object()

    /**
     * Volatile because request reads it again after leaving the synchronized block.
     */
    @Volatile
    private var state: Int = STATE_DISCONNECTED

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            LogUtils2.i("SubProcessManager", "onServiceConnected()")
            service = ISubProcessInterface.Stub.asInterface(binder)
            // notifyAll under lock wakes request threads blocked in wait, so they go on before the
            // 5-second timeout.
            synchronized(lock) {
                state = STATE_CONNECTED
                lock.notifyAll()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils2.i("SubProcessManager", "onServiceDisconnected()")
            service = null
            // Waking waiters here lets a blocked request stop waiting, see a state other than
            // connected and return the failure bundle.
            synchronized(lock) {
                state = STATE_DISCONNECTED
                lock.notifyAll()
            }
        }
    }

    // Step 1: bind service
    fun bind(): Boolean {
        // Returns false when already connected, when there is no context, or when binding fails.
        // Returns true when a connection is pending, either one already started or a new one.
        // Example: from DISCONNECTED with bindService accepted, state becomes CONNECTING and the
        // result is true.
        LogUtils2.i("SubProcessManager", "bind()")
        // request calls bind while it already holds lock, which works because synchronized is
        // reentrant.
        synchronized(lock) {
            if (state == STATE_CONNECTED) {
                LogUtils2.d("SubProcessManager", "Don't need to bind again")
                return false
            } else if (state == STATE_CONNECTING) {
                LogUtils2.i("SubProcessManager", "State is connecting, need waiting for connected.")
                return true
            }

            if (appContextOrNull() == null) {
                LogUtils2.i("ApplicationHelper", "current application context is null")
            }
            val context = appContextOrNull()
            if (context == null) {
                LogUtils2.e("SubProcessManager", "Context is null when bind.")
                return false
            }

            try {
                val intent = Intent("oplus.intent.action.carlink.SUB_PROCESS")
                intent.setPackage("com.heytap.opluscarlink")
                // BIND_AUTO_CREATE starts the service if it is not running, and setPackage limits
                // the intent to a single package.
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    LogUtils2.e("SubProcessManager", "bindService returned false.")
                    return false
                }
                // Set only after bindService accepts, so a failed attempt leaves DISCONNECTED and
                // a later call can retry.
                state = STATE_CONNECTING
                return true
            } catch (e: Exception) {
                LogUtils2.e("SubProcessManager", "bind error message = ${e.message}")
                return false
            }
        }
    }

    // Step 2: request
    fun request(type: String): Bundle {
        // Counted first so that a pending delayed unbind sees a nonzero count; every call, even a
        // failing one, needs a matching requestDone.
        pendingRequests.incrementAndGet()
        job?.cancel()
        synchronized(lock) {
            // Skips the wait when already connected, or when disconnected and bind returns false.
            // It waits when the state is connecting, or when bind has just started a connection
            // (bind returns true, so !bind() is false).
            if (state == STATE_CONNECTED || (state == STATE_DISCONNECTED && !bind())) {
                return@synchronized
            }
            // wait releases lock so onServiceConnected can take it and notify; it returns on
            // notify or after 5000 ms.
            try {
                (lock as Object).wait(5000L)
            } catch (e: Exception) {
                LogUtils2.d("SubProcessManager", "Exception when wait for service connected ${e.message}")
                return@synchronized
            }
            if (state == STATE_CONNECTED) {
                LogUtils2.d("SubProcessManager", "Service Connected.")
            } else {
                LogUtils2.i("SubProcessManager", "Service is not connected.")
            }
        }

        // Stays null when not connected, when service is null or when the remote call throws, and
        // each case gives the fallback.
        var result: Bundle? = null
        if (state == STATE_CONNECTED) {
            try {
                result = service?.request(type, "")
            } catch (e: Exception) {
                Log.e("SubProcessManager", "error message = ${e.message}")
            }
        }

        // result_code 1 marks failure, matching SubRefreshTokenProcessor, where 0 means success.
        return result ?: Bundle().apply {
            putInt("result_code", 1)
        }
    }

    // Step 3: unbind service
    fun requestDone() {
        pendingRequests.decrementAndGet()
        // Only the call that brings the count to zero schedules an unbind, and it replaces any job
        // scheduled earlier.
        if (pendingRequests.get() == 0) {
            job?.cancel()
            job = GlobalScope.launch {
                val any = async {
                    delay(2000L)
                }
                any.await()

                // Checked again after the delay: a request within those 2 seconds raises the
                // count, so the binding stays.
                if (pendingRequests.get() == 0) {
                    LogUtils2.i("SubProcessManager", "release sub process service")
                    LogUtils2.i("SubProcessManager", "unbind()")
                    try {
                        synchronized(lock) {
                            if (appContextOrNull() == null) {
                                LogUtils2.i("ApplicationHelper", "current application context is null")
                            }
                            val context = appContextOrNull()
                            context?.unbindService(connection)
                            // Set directly because a voluntary unbindService does not trigger
                            // onServiceDisconnected.
                            state = STATE_DISCONNECTED
                        }
                    } catch (e: Exception) {
                        Log.e("SubProcessManager", "unbind error message = ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Any failure reading the context becomes null, which bind and the unbind job treat as having
     * no context.
     */
    private fun appContextOrNull(): Context? = runCatching { CarStatusUtils.applicationContext }.getOrNull()

    companion object {
        // state definition
        private const val STATE_CONNECTED = 0
        private const val STATE_CONNECTING = 1
        private const val STATE_DISCONNECTED = 2

        // Lazily created singleton; the default lazy mode is synchronized, so only one instance is
        // built.
        val instance by lazy { SubProcessManager() }
    }
}
