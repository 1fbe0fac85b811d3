/*
 * Keeps a shared set of running bits and, once only the lowest bit remains, schedules an unbind
 * command to be sent through NoticeClient after 15 seconds. setRunningFlag sets bits and cancels
 * any pending timer, so new activity inside the window stops the unbind. The flag, timer and clear
 * time live in the companion object and are shared by every instance.
 */
package com.oplus.carlink.data.notice

import com.heytap.opluscarlink.commonlayer.utils.CallbackTimerTask
import com.oplus.carlink.domain.entity.common.Command
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import java.util.Timer

class CarLinkProcessManager {

    /**
     * The NoticeClient is built on the first send, not when the manager is created.
     */
    private val noticeSender = lazy { NoticeClient(RemoteAgentsManagerKt()) }

    fun clearRunningFlag(flag: Int) {
        // Clears the given bits. For example, mFlag 3 with flag 2 gives 1, which starts the
        // countdown, while flag 1 gives 2, which does not.
        mFlag = mFlag and flag.inv()
        LogUtils2.logDebugLong(TAG, "clearRunningFlag, flag = $flag, mFlag = $mFlag")
        if (mFlag == 1) {
            // Cancels any earlier countdown, so only one timer is pending and the 15 s restarts
            // from this clear.
            mTimer?.cancel()
            mClearTimeMillis = System.currentTimeMillis()
            // Sends the unbind command only if the task runs within 2 s of its scheduled time
            mTimer = Timer().apply {
                schedule(CallbackTimerTask {
                    mTimer = null
                    this@apply.cancel()
                    // elapsed minus the 15 s delay is how late the task ran. A run 16.5 s after
                    // the clear leaves 1500 ms and sends the command; a run at 18 s leaves 3000 ms
                    // and skips it.
                    var elapsed: Long = System.currentTimeMillis() - mClearTimeMillis
                    val delay: Long = 15000L
                    elapsed -= delay
                    if (elapsed < 2000L) {
                        noticeSender.value.sendCommand(Command(3, "unbind service"))
                    }
                }, 15000L)
            }
        }
    }

    object CarLinkProcessAccessor {

        fun getInstance() = CarLinkProcessManager.instance.value
    }

    companion object {
        private val TAG = CarLinkProcessManager::class.java.simpleName
        private val instance = lazy { CarLinkProcessManager() }

        private var mFlag = 0
        private var mTimer: Timer? = null
        private var mClearTimeMillis: Long = 0

        fun setRunningFlag(flag: Int) {
            mFlag = mFlag or flag
            LogUtils2.logDebugLong(TAG, "setRunningFlag, flag = $flag, mFlag = $mFlag")
            if (mTimer != null) {
                mTimer?.cancel()
                mTimer = null
            }
        }
    }
}
