// Stand-in for the v2 tracking SDK (com.heytap.nearx.track.NearxTrackHelper / TrackContext): set up once by the host
// (init), then one context per app code, which keeps the events committed to it; there is no upload server here.
package com.heytap.nearx.track

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object NearxTrackHelper {
    @Volatile
    @JvmStatic
    var hasInit: Boolean = false
        private set

    @JvmStatic
    fun init() {
        hasInit = true
    }
}

class TrackContext private constructor(val appCode: Int) {
    val events = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    companion object {
        private val contexts = ConcurrentHashMap<Int, TrackContext>()

        @JvmStatic
        fun get(appCode: Int): TrackContext = contexts.getOrPut(appCode) { TrackContext(appCode) }
    }
}
