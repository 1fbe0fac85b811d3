package com.heytap.opluscarlink.carcontrol.export

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.oplus.carlink.ICallable
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * A process that called "init" on ControlExportedService: events are pushed to it through the
 * ICallable it handed over. When its binder dies, onDied gets its pid so the service drops it.
 */
class ControlClient(
    val pid: Int,
    private val callable: ICallable,
    private val onDied: (Int) -> Unit
) : IBinder.DeathRecipient {

    init {
        try {
            callable.asBinder().linkToDeath(this, 0)
        } catch (e: RemoteException) {
            LogUtils2.logErrorWithTag(TAG, "linkToDeath failed for $pid: ${e.message}")
            onDied(pid)
        }
    }

    fun notifyEvent(method: String, id: String?, params: Bundle?): Bundle? {
        return try {
            callable.callMethod(method, id, params)
        } catch (e: RemoteException) {
            LogUtils2.logErrorWithTag(TAG, "notify $method to $pid failed: ${e.message}")
            null
        }
    }

    override fun binderDied() {
        LogUtils2.logInfo(TAG, "client $pid died")
        onDied(pid)
    }

    companion object {
        private const val TAG = "ControlClient"
    }
}
