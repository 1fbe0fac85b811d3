package app.subscribe

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The Messenger link to the assistant screen's subscribe service: requests go out through
 * [serviceMessenger], replies come back to [replyMessenger] (ResponseHandler). [listener] hears
 * when the link is up (it sends the queued requests) or lost (it fails them).
 */
class SubscribeIpcManager(val listener: Callback2) {

    /** The requests' side of the link. */
    interface Callback2

    val bound = AtomicBoolean(false)
    val connecting = AtomicBoolean(false)
    var context: Context? = null
    var handler: Handler? = null
    var replyMessenger: Messenger? = null
    var serviceMessenger: Messenger? = null

    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.i("SubscribeIPCManager", "onServiceConnected: $name")
            serviceMessenger = service?.let { Messenger(it) }
            bound.set(serviceMessenger != null)
            connecting.set(false)
            Log.i("RequestController", "onConnected: processing pending requests")
            (listener as RequestController).sendPendingRequests()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.w("SubscribeIPCManager", "onServiceDisconnected: $name")
            serviceMessenger = null
            bound.set(false)
            connecting.set(false)
            (listener as RequestController).cancelAll()
        }
    }

    /** Sends [msg] with the reply messenger; false when the link is not up. */
    fun sendMessage(msg: Message): Boolean {
        val messenger = serviceMessenger ?: return false
        msg.replyTo = replyMessenger
        messenger.send(msg)
        return true
    }
}
