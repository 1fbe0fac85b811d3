/*
 * Serves calls routed by method name. For notifyCalnoMexEvent it reads a JSON string from the
 * params, parses it into a CalnoMexEvent with the controller's shared Gson, and passes it to each
 * of the controller's alert listeners while holding the read lock. The reply bundle carries "code"
 * 0 when the method matched and 1 for any other method name or malformed JSON.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.os.Bundle
import com.google.gson.JsonSyntaxException
import com.oplus.carlink.domain.utils.LogUtils2
import e8.CarControlHandler
import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent

/**
 *  车联平告警管理-告警事件同步接口
 */
class CalnoMexEventCallback(private val controller: CalnoMexControl) :
    CarControlHandler {

    override fun handleCall(method: String, params: Bundle): Bundle {
        val resultBundle = Bundle()
        try {
            if ("CalnoMexManager.notifyCalnoMexEvent" == method) {
                val calnoMexEventString: String? =
                    params.getString("CalnoMexManager.key_car_alert_event")
                // An absent key skips the listeners, but the reply still gets code 0.
                if (calnoMexEventString != null) {
                    val calnoMexEventBean: CalnoMexEvent? =
                        controller.getGson().fromJson<CalnoMexEvent>(
                            calnoMexEventString,
                            CalnoMexEvent::class.java
                        )

                    LogUtils2.logDebugLong("CalnoMexControlCallback", "calnoMexEvent -> $calnoMexEventBean")
                    val calnoMexArrival = calnoMexEventBean!!

                    try {
                        // Listeners run while the read lock is held, so anything that takes the
                        // write lock waits until every listener has returned.
                        controller.lock.readLock().lock()
                        for (listener in controller.alertListeners) {
                            listener(calnoMexArrival)
                        }
                    } finally {
                        controller.lock.readLock().unlock()
                    }
                }
                resultBundle.putInt("code", 0)
            } else {
                LogUtils2.logDebugLong(
                    "CalnoMexControlCallback",
                    "notifyCalnoMexEvent: $method"
                )
                resultBundle.putInt("code", 1)
            }
        } catch (e: JsonSyntaxException) {
            // Only JsonSyntaxException is caught here; an exception thrown by a listener
            // propagates to the caller.
            LogUtils2.logErrorWithThrowable("CalnoMexControlCallback", "notifyCalnoMexEvent", e)
            resultBundle.putInt("code", 1)
        }
        return resultBundle
    }

}
