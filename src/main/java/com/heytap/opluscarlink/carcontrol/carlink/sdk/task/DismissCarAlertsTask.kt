/*
 * Dismisses the car alerts named by the caller: it reads a serialized DismissSourceType and a JSON
 * list of CalnoMex alerts from the Bundle, checks that both are present and hands them to
 * CalnoMexManager.dismissCarAlerts.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType

class DismissCarAlertsTask(context: Context) :
    AbstractHandleMethodTask<Unit>(context) {
    override fun getTaskName(): String = "CarLinkCarControlCenter.dismissCarAlerts"

    override suspend fun execute(context: Context, params: Bundle) {
        // From API 33 the typed getSerializable overload is used, while older releases only offer
        // the untyped one, so its result is cast.
        val sourceType: DismissSourceType? = if (android.os.Build.VERSION.SDK_INT >=
            android.os.Build.VERSION_CODES.TIRAMISU
        ) params.getSerializable("dismissSourceType", DismissSourceType::class.java)
        else params.getSerializable("dismissSourceType") as DismissSourceType
        val carAlertsString = params.getString("carAlerts")
        val carAlerts = carAlertsString?.let {
            val gson = com.google.gson.Gson()
            // The anonymous TypeToken subclass keeps the List<CalnoMex> element type, which
            // erasure would otherwise lose, so Gson builds CalnoMex objects rather than maps.
            val type = object : com.google.gson.reflect.TypeToken<List<CalnoMex>>() {}
            gson.fromJson<List<CalnoMex>>(it, type)
        }
        // Either check throws IllegalStateException when the carAlerts string or the source type
        // is missing, so nothing is dismissed on partial input.
        checkNotNull(carAlerts)
        checkNotNull(sourceType)

        com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager.dismissCarAlerts(
            sourceType,
            carAlerts
        )
    }
}
