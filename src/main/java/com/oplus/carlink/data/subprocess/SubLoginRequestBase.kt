package com.oplus.carlink.data.subprocess

import android.os.Bundle
import kotlinx.coroutines.channels.Channel
import java.util.concurrent.atomic.AtomicInteger

/**
 * A request that many callers may ask at once: the first one asks the sub process, and every
 * caller waiting meanwhile gets that one reply.
 */
abstract class SubLoginRequestBase {
    lateinit var requestCount: AtomicInteger
    lateinit var pendingChannels: MutableList<Channel<Bundle>>
    lateinit var response: Bundle
}
