/*
 * Routes Message objects to the MessageSender instances registered for one remote package and
 * tracks that package's connection. sendOrCacheMessage keeps the remote package exempt from
 * freezing for 15 seconds after each call, then delivers through dispatchMessage or stores the
 * message in cachedMessages when no sender exists. Senders report their death through the
 * SenderListener callback, which prunes the sender list and tells the owner when the list empties.
 * sendInitBroadcast is the fallback path that OplusCarServiceConnection uses to start the remote
 * SDK.
 */
package app.carlink

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Message
import android.os.PowerManager
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils

class MessageSenderExecutor(
    val context: Context,
    val remotePackageName: String,
    owner: ExecutorOwner
) : MessageSender.SenderListener {

    val owner: Listener = owner
    val lock = Any()
    var ready = true
    var cachedMessages: ArrayList<Message>? = null
    var wakeLock: PowerManager.WakeLock? = null
    var needWakeLock = true
    var connectTimer: CountDownTimer? = null
    var exemptTimer: CountDownTimer? = null
    var timestamp: Long = 0
    var connectionMode = "SERVICE"
    @Volatile
    var connectionState = 0
    val list = ArrayList<MessageSender>()

    interface Listener

    /**
     * Also removes the pid's entry from the carlink_authed_apps preferences before the sender
     * leaves the list.
     */
    override fun onSenderDied(sender: MessageSender) {
        val pid = sender.pid
        LogUtils2.logInfo("MessageSenderExecutor", "Remove sender, pid = $pid")
        val carlinkContext = CarlinkContext.Factory.getInstance(context)
        SpUtils.remove(carlinkContext.context, "carlink_authed_apps", pid.toString())
        synchronized(list) {
            list.remove(sender)
            if (list.isEmpty()) {
                (owner as ExecutorOwner).handleDisconnected()
                // The owner is notified inside the list lock, before the state reset.
                connectionState = 0
            }
        }
    }

    fun isConnected(): Boolean {
        LogUtils2.logInfo("MessageSenderExecutor", "mState = $connectionState")
        return connectionState == 2
    }

    fun sendInitBroadcast() {
        LogUtils2.logInfo("MessageSenderExecutor", "send init sdk broadcast")
        val intent = Intent()
        intent.setClassName(remotePackageName, "com.coloros.ocs.carlink.inner.OplusCarReceiver")
        intent.action = "oppo.intent.action.opluscarlink.INIT_OPLUS_SDK"
        // The receiver is reached even if its app is stopped.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        context.sendBroadcast(intent)
        // Recorded so that ReconnectTimer reports which path was used.
        connectionMode = "BROADCAST"
    }

    /**
     * Returns false only when no sender is registered. With arg1 = 1234 and no sender of that pid,
     * nothing is sent, yet true is returned.
     */
    fun dispatchMessage(message: Message): Boolean {
        synchronized(list) {
            if (list.isNotEmpty()) {
                // arg1 == 0 broadcasts to every sender, otherwise it targets one pid
                val target = message.arg1
                for (sender in list) {
                    if (target == 0) {
                        sender.send(message)
                    } else if (target == sender.pid) {
                        sender.send(message)
                        return true
                    }
                }
                return true
            }
            return false
        }
    }

    fun sendOrCacheMessage(message: Message): Boolean {
        LogUtils2.logInfo("MessageSenderExecutor", "exemptFromFreeze true = $remotePackageName")
        // Each call renews the 15-second window: any running exemption timer is cancelled and a
        // fresh one is started.
        OplusSystemUtils.setKeepAliveConfig(remotePackageName, true)
        val timer = this.exemptTimer
        if (timer != null) {
            timer.cancel()
            this.exemptTimer = null
        }
        // Lift the freeze exemption again after 15 seconds
        this.exemptTimer = object : CountDownTimer(15000L, 15000L) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                val executor = this@MessageSenderExecutor
                LogUtils2.logInfo("MessageSenderExecutor", "exemptFromFreeze false = ${executor.remotePackageName}")
                OplusSystemUtils.setKeepAliveConfig(executor.remotePackageName, false)
                executor.exemptTimer = null
            }
        }.start()
        if (dispatchMessage(message)) {
            return true
        }
        // Dispatch is retried under lock before caching; only a failed retry stores the message
        // and returns false.
        synchronized(lock) {
            if (!dispatchMessage(message)) {
                if (cachedMessages == null) {
                    cachedMessages = ArrayList()
                }
                LogUtils2.logDebugLong(
                    "MessageSenderExecutor",
                    "add cache message = " + message.what
                )
                cachedMessages?.add(message)
                return false
            }
            return true
        }
    }
}
