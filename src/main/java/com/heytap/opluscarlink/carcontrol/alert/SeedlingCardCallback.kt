/*
 * Serves notifyUpdateSeedlingCard: it reads JSON from the params, skips null or blank strings,
 * parses the rest into an UpdateSeedlingCardEvent, and passes it to each seedling card listener.
 * No lock is taken. The loop walks a CopyOnWriteArrayList snapshot, so listeners added or removed
 * during dispatch do not affect the current loop. The reply carries code 0 when the method matched
 * and 1 for any other method name or a JsonSyntaxException.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.os.Bundle
import com.google.gson.JsonSyntaxException
import com.oplus.carlink.domain.utils.LogUtils2
import e8.CarControlHandler
import com.oplus.carlink.domain.entity.calnomex.UpdateSeedlingCardEvent

/**
 * Seedling卡片更新事件回调
 */
class SeedlingCardCallback(private val controller: CalnoMexControl) :
    CarControlHandler {

    override fun handleCall(method: String, params: Bundle): Bundle {
        val resultBundle = Bundle()
        try {
            if ("CalnoMexManager.notifyUpdateSeedlingCard" == method) {
                val updateSeedlingCardEvent: String? =
                    params.getString("CalnoMexManager.update_seedling_card_event")
                // A blank value such as "  " is treated like an absent key: the reply is code 0
                // and no listener is called.
                if (updateSeedlingCardEvent != null && updateSeedlingCardEvent.isNotBlank()) {
                    val calnoMexChangeEvent = controller.getGson().fromJson(updateSeedlingCardEvent,
                        UpdateSeedlingCardEvent::class.java)
                    LogUtils2.logDebugLong("CalnoMexControlCallback", "updateSeedlingCardEvent -> $calnoMexChangeEvent")
                    val changeEvent = calnoMexChangeEvent!!
                    for (listener in controller.seedlingCardListeners) {
                        (listener).invoke(changeEvent)
                    }
                }
                resultBundle.putInt("code", 0)
            } else {
                LogUtils2.logDebugLong(
                    "CalnoMexControlCallback",
                    "updateSeedlingCardEvent: $method"
                )
                resultBundle.putInt("code", 1)
            }
        } catch (e: JsonSyntaxException) {
            LogUtils2.logErrorWithThrowable("CalnoMexControlCallback", "notifyCalnoMexEvent", e)
            resultBundle.putInt("code", 1)
        }
        return resultBundle
    }


}
