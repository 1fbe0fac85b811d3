package com.heytap.opluscarlink.commonlayer.utils

import com.oplus.carlink.domain.utils.LogTool
import java.util.TimerTask

/**
 * Runs on the Timer's thread. With a null callback, run only logs.
 */
class CallbackTimerTask(
    val callback: (() -> Unit)?
) : TimerTask() {

    override fun run() {
        LogTool.d("TimerUtil", "timer run")
        callback?.invoke()
    }
}
