/*
 * Thread factory that gives every thread it creates the same given name.
 */
package com.oplus.card.thread

import java.util.concurrent.ThreadFactory

/**
 * 给线程指定名字
 */
class ThreadNameFactory(private val threadName: String) : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread(r, threadName)
    }
}
