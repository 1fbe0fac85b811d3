/*
 * Holds a mutable enabled flag and a two-thread pool that is built on first access and then
 * shared.
 */
package com.oplus.pantanal.seedling.util

import java.util.concurrent.ExecutorService
import com.oplus.card.thread.ThreadNameFactory
import java.util.concurrent.Executors

internal object SeedlingExecutors {
    var enabled: Boolean = false

    val executor: ExecutorService by lazy {
        Executors.newFixedThreadPool(2, ThreadNameFactory("SeedlingSupportFixedExecutor"))
    }
}
