/*
 * Android service that initializes the shared car state singleton when created and, when
 * destroyed, cancels any running verify job and empties the verify data map.
 */
package com.heytap.opluscarlink.carcontrol.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Keeps the car state manager alive and clears pending verification on destroy.
 */
class CarControlService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        LogUtils2.logInfo("CarControlService", "on bind.")
        // Returning null rejects binding, so clients can only start this service.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.logDebugLong("CarControlService", "onCreate.")
        CarStateManager.instance.initManager()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo("CarControlService", "on destroy.")
        val manager = VerifyManager.instance
        LogUtils2.logInfo("VerifyManager", "Verify clear.")
        // With no job running the safe call skips cancelling, but the map below is still cleared.
        manager.verifyJob?.cancel(null)
        manager.verifyDataMap.clear()
    }
}
