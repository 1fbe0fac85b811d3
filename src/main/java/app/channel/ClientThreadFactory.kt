/*
 * Creates threads that share one thread group and are named from a fixed prefix plus a running
 * counter, and forces each thread to be non-daemon at normal priority.
 */
package app.channel

import android.text.TextUtils
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class ClientThreadFactory : ThreadFactory {
    val threadGroup: ThreadGroup

    val threadCounter: AtomicInteger = AtomicInteger(1)

    val namePrefix: String

    constructor() {
        // poolNumber is a fresh local in each construction and the literal is never empty, so the
        // prefix is always "ClientChannel-1-thread-".
        val poolNumber = AtomicInteger(1)
        val securityManager: SecurityManager? = System.getSecurityManager()
        this.threadGroup = if ((securityManager != null)) securityManager.getThreadGroup() else Thread.currentThread().threadGroup
        this.namePrefix = ((if (TextUtils.isEmpty("ClientChannel")) (
          "pool-"
        )  else { "ClientChannel".plus("-")
        }).plus(poolNumber.getAndIncrement()) ).plus("-thread-")
    }

    override fun newThread(runnable: Runnable?): Thread {
        // The counter starts at 1, so threads are named "...-thread-1", "...-thread-2" and so on;
        // a stack size of 0 means the platform default.
        val thread = Thread(this.threadGroup, runnable, this.namePrefix.plus(this.threadCounter.getAndIncrement()), 0L)
        // A new thread inherits daemon status and priority from the creating thread, so these
        // checks reset both.
        if (thread.isDaemon())
            thread.setDaemon(false)
        if (thread.priority != Thread.NORM_PRIORITY)
            thread.setPriority(Thread.NORM_PRIORITY)
        return thread
    }
}
