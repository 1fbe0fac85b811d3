/*
 * Lazily creates one coroutine dispatcher on a single thread named card_req, so its tasks run one
 * at a time.
 */
package com.oplus.card.thread

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * 协程调度器工具类
 */
object DispatchersUtil {

    val cardRequestDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor(ThreadNameFactory("card_req")).asCoroutineDispatcher()
    }

}
