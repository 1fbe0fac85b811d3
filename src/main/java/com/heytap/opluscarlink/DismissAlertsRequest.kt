/*
 * Sends one dismiss-car-alerts request to the car control center, carrying the dismiss source and
 * the alert list converted to a JSON string, and reports completion through the given callback.
 */
package com.heytap.opluscarlink

import app.cache.JsonCacheManager
import carrequest.CallbackType
import androidx.core.os.bundleOf
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType

class DismissAlertsRequest(
    private val dismissSourceType: DismissSourceType,
    private val carAlerts: List<*>,
    private val callback: CarControlCallback<Void>
) : CarControlCenterHelper.CarStateListener {
    override fun execute(sender: ICarControlCenterClient) {
        sender.request(
            "CarLinkCarControlCenter.dismissCarAlerts",
            bundleOf(
                "dismissSourceType" to dismissSourceType,
                "carAlerts" to JsonCacheManager.toJson(carAlerts)
            ),
            callback.asCarControlCallback(CallbackType.defaultType)
        )
    }
}
