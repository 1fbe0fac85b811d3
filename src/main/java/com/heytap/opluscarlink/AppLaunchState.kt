package com.heytap.opluscarlink

import android.content.Context
import android.os.Process
import android.os.SystemClock

/**
 * Whether the app process is still starting up: it was started less than [LAUNCH_WINDOW_MS] ago
 * (a card tap that cold-starts the app reaches the router then).
 */
object AppLaunchState {
    private const val LAUNCH_WINDOW_MS = 1000L

    @JvmStatic
    fun isLaunching(context: Context): Boolean {
        return SystemClock.uptimeMillis() - Process.getStartUptimeMillis() < LAUNCH_WINDOW_MS
    }
}
