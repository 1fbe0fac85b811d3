// Stand-in for the tracking SDK's global settings (com.oplus.nearx.track.internal.common.content.GlobalConfigHelper):
// the application the SDK was set up with (TrackApi.staticInitIfUninitialized).
package com.oplus.nearx.track.internal.common.content

import android.content.Context
import com.oplus.nearx.track.TrackApi

object GlobalConfigHelper {
    val context: Context
        @JvmName("context")
        get() = TrackApi.application ?: throw IllegalStateException("TrackApi is not set up")

    @JvmStatic
    fun getContext(): Context = context
}
