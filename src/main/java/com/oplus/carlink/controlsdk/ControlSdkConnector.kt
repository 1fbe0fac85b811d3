/*
 * Shares client, binding and waiting under one lock. connect either answers from the cached client
 * or queues the listener, and only the call that sets binding to true goes on to bindService. The
 * connection callbacks and a failed bind both empty the queue under the lock. They then call the
 * listeners after leaving it, so listener code never runs while the lock is held.
 */
package com.oplus.carlink.controlsdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.inner.ControlSdkLog

/**
 * Binds the control-SDK service named by [intent] and hands its ICarControlCenterClient to the
 * listeners. The binding is kept; later connects get the bound client at once. Listeners that
 * arrive while a bind is pending wait for it.
 */
class ControlSdkConnector(private val context: Context, private val intent: Intent) {

    interface ConnectionListener {
        fun onConnected(carControl: ICarControlCenterClient)

        fun onConnectFailed(errCode: Int)
    }

    private val lock = Any()
    private var client: ICarControlCenterClient? = null
    /**
     * True from the first queued connect until onServiceConnected or a failed bind resets it.
     * While it is true, later connects only queue, so a second bindService is not issued.
     */
    private var binding = false
    private val waiting = ArrayList<ConnectionListener>()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null binder, including one from onNullBinding, leaves remote null, so every waiter
            // gets onConnectFailed instead.
            val remote = service?.let { ICarControlCenterClient.Stub.asInterface(it) }
            ControlSdkLog.log(TAG, "service connected: ${remote != null}")
            val listeners = synchronized(lock) {
                client = remote
                binding = false
                takeWaiting()
            }
            listeners.forEach {
                if (remote != null) it.onConnected(remote) else it.onConnectFailed(ERROR_CONNECT)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            ControlSdkLog.log(TAG, "service disconnected")
            // Only clears the cached client, and waiters are not told. Because binding is already
            // false, the next connect queues and calls bindService again.
            synchronized(lock) { client = null }
        }

        // Treated as a connection with no binder, which fails every waiting listener.
        override fun onNullBinding(name: ComponentName?) {
            onServiceConnected(name, null)
        }
    }

    fun connect(listener: ConnectionListener) {
        val bound: ICarControlCenterClient?
        synchronized(lock) {
            bound = client
            if (bound == null) {
                waiting.add(listener)
                // A bind is already pending, so this listener waits in the queue for that bind's
                // outcome.
                if (binding) {
                    return
                }
                binding = true
            }
        }
        // Already bound: the listener is called at once on the caller's thread, outside the lock.
        if (bound != null) {
            listener.onConnected(bound)
            return
        }
        // A false return and a thrown exception, such as a SecurityException from bindService,
        // both count as not started.
        val started = runCatching {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }.onFailure {
            ControlSdkLog.log(TAG, "bind service error: $it")
        }.getOrDefault(false)
        // Resets binding so a later connect can try again, and fails everyone queued for this
        // attempt.
        if (!started) {
            val listeners = synchronized(lock) {
                binding = false
                takeWaiting()
            }
            listeners.forEach { it.onConnectFailed(ERROR_CONNECT) }
        }
    }

    /**
     * Must run with lock held. It copies and then empties waiting, so each queued listener is
     * answered once per bind.
     */
    private fun takeWaiting(): List<ConnectionListener> {
        val listeners = waiting.toList()
        waiting.clear()
        return listeners
    }

    private companion object {
        const val TAG = "ControlSdkConnector"
        const val ERROR_CONNECT = -1
    }
}
