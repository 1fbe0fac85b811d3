/*
 * Checks which tracking libraries can be used. Each check returns false on any Throwable, so a
 * missing class or a failing call just turns that backend off in TrackAdapter.create.
 */
package com.heytap.nearx.net.track

import android.content.Context
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.statistics.NearMeStatistics
import com.oplus.nearx.track.TrackApi

object TrackUtil {

    var enableV3 = true

    fun hasV1(context: Context): Boolean {
        return try {
            NearMeStatistics.isSwitchOn(context)
        } catch (th: Throwable) {
            false
        }
    }

    fun hasV2(): Boolean {
        return try {
            NearxTrackHelper.hasInit
        } catch (th: Throwable) {
            false
        }
    }

    fun hasV3(): Boolean {
        return try {
            // Setting enableV3 to false makes hasV3 report false without touching TrackApi.
            if (!enableV3) {
                return false
            }
            // If this lookup succeeds, V3 counts as present.
            TrackApi.getInstance(20214L)
            true
        } catch (th: Throwable) {
            false
        }
    }

    fun initTrackV3() {
        val config = TrackApi.Config.Builder(
            "YOUR_APP_ID",
            "YOUR_APP_SECRET"
        ).build()

        TrackApi.getInstance(20214L).init(config)
    }
}
