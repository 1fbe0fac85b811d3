/*
 * Routes Android Message objects to registered MessageSender instances, either to every sender or
 * to the one whose pid matches arg1, and caches a message when no sender is registered. Each send
 * first exempts the remote package from freezing and restarts a 15-second timer that lifts the
 * exemption. The timer and the message cache are guarded by lock, while the senders list is
 * guarded by its own monitor. Removing the last sender notifies the owner and resets state to 0,
 * and isReady is true only while state is 2.
 */
package com.heytap.opluscarlink.car

import android.content.Context
import android.os.CountDownTimer
import android.os.Message
import android.os.PowerManager
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MessageSenderExecutor(
    private val mContext: Context,
    private val mRemotePackageName: String,
    owner: CarConnectionController?,

) : MessageSender.Listener {

    companion object {
        private const val TAG = "CarKey.MessageSenderExecutor"
    }

    private val owner: SenderOwner? = owner

    private val lock = Any()

    private var enabled = true

    @Volatile
    private var state = 0

    private val senders: MutableList<MessageSender> = ArrayList()

    private var cachedMessages: ArrayList<Message>? = null

    private var wakeLock: PowerManager.WakeLock? = null

    private var countDownTimer: CountDownTimer? = null

    private var freezeTimer: Timer? = null

    private var freezeStartTime = 0L

    /**
     * Deletes the "carlink_authed_apps" preference entry keyed by the sender's pid, then drops the
     * sender. Removing the last sender notifies the owner and resets state to 0, which makes
     * isReady return false.
     */
    override fun onSenderRemoved(sender: MessageSender) {
        val pid: Int = sender.pid
        LogUtils2.d("CarKey.MessageSenderExecutor", "Remove sender, pid = $pid")
        val authStore = CarAuthStore.getInstance(mContext)
        SpUtils.remove(mContext, "carlink_authed_apps", pid.toString())

        synchronized(senders) {
            senders.remove(sender)
            if (senders.isEmpty()) {
                (owner as CarConnectionController).onAllSendersRemoved()
                state = 0
            }
        }
    }

    fun isReady(): Boolean {
        LogUtils2.d("CarKey.MessageSenderExecutor", "mState = $state")
        return (state == 2)
    }

    /**
     * An arg1 of 0 broadcasts to every sender. Any other arg1 sends only to the sender whose pid
     * matches and stops there: with arg1 = 1234 and pids 1000 and 1234, only 1234 receives it.
     * Returns false only when no sender is registered, so a non-zero arg1 with no matching pid
     * still returns true without sending anything.
     */
    fun dispatchMessage(message: Message): Boolean {
        synchronized(senders) {
            if (senders.isNotEmpty()) {
                val i = message.arg1
                for (sender in senders) {
                    if (i == 0) {
                        sender.send(message)
                    } else if (i == sender.pid) {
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
        // Keep the remote app exempt from freezing for 15 s after the latest message.
        synchronized(lock) {
            LogUtils2.i("CarKey.MessageSenderExecutor", "exemptFromFreeze true = " + this.mRemotePackageName)
            OplusSystemUtils.setKeepAliveConfig(this.mRemotePackageName, true)
            val timer = this.freezeTimer
            timer?.cancel()
            val timer2 = Timer()
            timer2.schedule(object : TimerTask() {
                override fun run() {
                    synchronized(lock) {
                        // A replaced timer whose task has already started must not lift the
                        // exemption that the newer timer now owns. For example, messages at 0 s
                        // and 10 s keep the app exempt until 25 s.
                        if (freezeTimer !== timer2) return
                        LogUtils2.i(
                            "CarKey.MessageSenderExecutor",
                            "exemptFromFreeze false = " + mRemotePackageName
                        )
                        OplusSystemUtils.setKeepAliveConfig(mRemotePackageName, false)
                        freezeTimer = null
                    }
                }
            }, 15000L)
            this.freezeTimer = timer2
        }

        // A miss is retried under lock, so the message is cached only when the retry also finds no
        // sender. The method returns false whenever the message ends up cached.
        return if (dispatchMessage(message)) {
            true
        } else synchronized(lock) {
            if (dispatchMessage(message)) {
                true
            } else {
                // The cache list is created on the first miss, and messages are kept in arrival
                // order.
                if (this.cachedMessages == null) {
                    this.cachedMessages = ArrayList()
                }
                StringBuilder()
                    .append("add cache message = ")
                    .append(message.what)
                    .toString().also { log ->
                        LogUtils2.d(TAG, log)
                    }
                cachedMessages?.add(message)
                false
            }
        }
    }

    interface SenderOwner
}
