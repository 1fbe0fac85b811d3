/*
 * Wraps two captured values so that one class can serve as a car control request, a digital key
 * action or a log line, depending on which interface method the caller invokes. Init stores the
 * values, and each method then casts them to the type its own role needs. The caller must
 * therefore pass values that match the method that will actually be used.
 */
package com.heytap.msp.sdk.core

import android.os.Bundle
import com.oplus.carlink.ICarControlCenterClient
import androidx.core.os.bundleOf
import com.heytap.msp.RequestResult
import com.heytap.msp.sdk.base.common.log.MspLog
import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework

/**
 * Shared callback; [kind] selects which request [execute] sends with the two captured values.
 */
class CarControlTask2(val kind: Int, cc: Any?, ss: Any?) : MspLog.LogInfoCallBack,
    CarControlCenterHelper.CarStateListener, DigitalKeyClient.FrameworkAction {
    val first: Any?
    val second: Any?
    override fun execute(session: ICarControlCenterClient) {
        // Kind 1 sends a company info request keyed by the car id in the first value. Any other
        // kind forwards a prebuilt Bundle and its callback unchanged.
        when (kind) {
            1 -> {
                session.request(
                    "get_company_info",
                    bundleOf(
                        "car_id" to first as String?
                    ), (second as CarControlCallback<CompanyInfo>).asCarControlCallback(
                        CarLinkCarControlCenter.dispatcher
                    )
                )
            }
            else -> {
                CarControlCenterHelper.sendBundleRequest(first as Bundle, second as CarControlCallback<*>, session)
            }
        }
    }

    /**
     * In this role the first value is read as a car id string and the second as the digital key
     * callback for the vehicle status query.
     */
    override fun invoke(iDigitalKeyFramework: IDigitalKeyFramework) {
        iDigitalKeyFramework.getVehicleStatus(first as String?, second as DigitalKeyCallback<*>?)
    }

    /**
     * Here the first value must be a RequestResult and the second a Class, whose name is logged as
     * the response type.
     */
    override fun toLogStr(): String {
        val result = first as RequestResult
        return "result:" + result.describe() + ",responseType:" + (second as Class<*>).name
    }

    init {
        first = cc
        second = ss
    }
}
