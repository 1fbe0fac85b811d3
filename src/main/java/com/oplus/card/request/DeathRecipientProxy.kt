/*
 * Clears the stored connection when the remote binder dies, and type decides how the target is
 * cast and cleared.
 */
package com.oplus.card.request

import android.os.IBinder
import android.util.Log
import cardrequest.util.CardRequestLog
import org.solrafen.android.ccc.digitalkey.ServiceConnector

// type 0: target is a CardServiceReqProxy, otherwise a ServiceConnector
class DeathRecipientProxy(val type: Int, val target: Any) : IBinder.DeathRecipient {

    override fun binderDied() {
        when (type) {
            0 -> {
                (target as CardServiceReqProxy).apply {
                    Log.e(
                        "CardRequestSDK.CardServiceReqProxy",
                        CardRequestLog.format("binderDied")
                    )
                    // Unlinks deathRecipient from the dead binder, then drops the messenger so the
                    // proxy no longer refers to that connection.
                    serviceMessenger?.binder?.run {
                        unlinkToDeath(deathRecipient, 0)
                    }
                    serviceMessenger = null
                }
            }
            else -> {
                (target as ServiceConnector).apply {
                    // Sets the connector's framework reference to null, which drops its handle to
                    // the dead service.
                    framework.set(null)
                }
            }
        }
    }
}
