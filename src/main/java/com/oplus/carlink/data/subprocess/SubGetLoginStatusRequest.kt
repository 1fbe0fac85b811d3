/*
 * Merges concurrent get_login_status calls into one request to SubProcessManager. Each caller
 * hands in a channel. The caller that raises the shared counter to 1 makes the request, passes the
 * single Bundle it gets back to every channel queued so far, and then calls requestDone(). Callers
 * that find the counter already above 1 only queue their channel and return, waiting on it for the
 * shared reply.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.LazyThreadSafetyMode

/**
 *
 *  Description: 获取登录状态接口进程间通信请求类
 *
 */
class SubGetLoginStatusRequest : SubLoginRequestBase() {

    companion object {
        val instance: SubGetLoginStatusRequest by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SubGetLoginStatusRequest()
        }
    }

    init {
        // These fields come from SubLoginRequestBase, and all callers share them through the
        // singleton.
        requestCount = AtomicInteger(0)
        pendingChannels = ArrayList()
        response = Bundle()
    }

    // Only the first caller performs the cross-process request; every waiting channel receives the same response.
    fun requestLoginStatus(channel: Channel<Bundle>) {
        LogUtils2.info("SubLoginStatusRequest", "process() method = get_login_status")
        synchronized(pendingChannels) {
            pendingChannels.add(channel)
        }
        if (requestCount.incrementAndGet() == 1) {
            response = SubProcessManager.instance.request("get_login_status")
            // The counter is reset before draining, so the next caller after this point starts a
            // new request instead of queuing.
            requestCount.set(0)
            synchronized(pendingChannels) {
                // Copying then clearing under the lock gives each queued channel exactly one reply
                // from this round.
                val waitingChannels = mutableListOf<Channel<Bundle>>()
                waitingChannels.addAll(pendingChannels)
                pendingChannels.clear()
                for (item in waitingChannels) {
                    // send can suspend until the receiver takes the Bundle, so each send runs in
                    // its own IO coroutine instead of stalling this loop while it holds the lock.
                    CoroutineScope(Dispatchers.IO).launch {
                        item.send(response)
                    }
                }
            }
            LogUtils2.info("SubLoginStatusRequest", "release()")
            SubProcessManager.instance.requestDone()
        } else {
            LogUtils2.info("SubLoginStatusRequest", "requestCount = ${requestCount.get()}")
        }
    }
}
