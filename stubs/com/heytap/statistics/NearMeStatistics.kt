// Stand-in for the v1 statistics SDK (com.heytap.statistics.NearMeStatistics): events are kept, per app code, only
// while the host has switched statistics on (off at first); there is no upload server here.
package com.heytap.statistics

import android.content.Context
import com.heytap.statistics.event.BaseEvent
import java.util.concurrent.CopyOnWriteArrayList

object NearMeStatistics {
    @Volatile
    private var switchOn = false
    private val events = CopyOnWriteArrayList<Pair<Int, BaseEvent>>()

    @JvmStatic
    fun setSwitchOn(context: Context, on: Boolean) {
        switchOn = on
    }

    @JvmStatic
    fun isSwitchOn(context: Context): Boolean = switchOn

    @JvmStatic
    fun onBaseEvent(context: Context, appCode: Int, event: BaseEvent) {
        if (switchOn) events.add(appCode to event)
    }
}
