/*
 * A TimerTask that logs every run, then calls the callback if one was given.
 */
package com.heytap.opluscarlink.commonlayer.utils

import com.oplus.carlink.domain.utils.LogUtils2
import java.util.TimerTask

class CallbackTimerTask(
    val callback: (() -> Unit)?
) : TimerTask() {

    override fun run() {
        LogUtils2.d("TimerUtil", "timer run")
        callback?.invoke()
    }
}
