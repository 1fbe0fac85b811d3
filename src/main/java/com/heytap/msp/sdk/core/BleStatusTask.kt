package com.heytap.msp.sdk.core

import androidx.preference.Preference
import carrequest.CallbackType
import com.oplus.carlink.ICarControlCenterClient
import androidx.core.os.bundleOf
import com.heytap.msp.sdk.base.common.log.MspLog
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils
import com.heytap.opluscarlink.carcontrol.view.CarPlusPreferenceFragment
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import com.oplus.carlink.domain.entity.fusion.AbilityData

/**
 * Shared callback holding two captured values and a flag, used for the BLE status request,
 * an ability preference click and a compatibility log line.
 */
class BleStatusTask(o: Any?, ss: Any?, val bleDisabled: Boolean) : MspLog.LogInfoCallBack,
    CarControlCenterHelper.CarStateListener, Preference.OnPreferenceClickListener {
    /**
     * owner is a car id String for the request, a CarPlusPreferenceFragment for clicks and a bizNo
     * for logging. callback is a CarControlCallback, an AbilityData or a CompatibleInfoWrapper to
     * match.
     */
    val owner: Any?
    val callback: Any?
    constructor(cc: String, setBleDisabled: CarControlCallback<Void>) : this(cc, setBleDisabled, false) {}

    override fun execute(session: ICarControlCenterClient) {
        // owner is cast non-null here, so a null car id throws before the request is sent.
        session.request(
            "CarLinkCarControlCenter.setBleDisabled", bundleOf(
                "car_id" to owner as String,
                "ble_status" to bleDisabled
            ), ((callback as CarControlCallback<Void>).asCarControlCallback(CallbackType.defaultType))
        )
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val carPlusPreferenceFragment: CarPlusPreferenceFragment =
            owner as CarPlusPreferenceFragment
        val abilityData: AbilityData = callback as AbilityData
        // When the flag is false the click is ignored but still consumed.
        if (bleDisabled) {
            carPlusPreferenceFragment.handlePreferenceClick(abilityData)
        }
        return true
    }

    override fun toLogStr(): String {
        // In the log line the flag is printed as isExpire, and the bizNo is masked before output.
        // callback is the MSP core's SdkConfigImpl.CompatibleInfoWrapper (not built); the line
        // reads only its toString.
        return "doCompatible(), isExpire: " + bleDisabled + ", bizNo: " + SensitiveInfoUtils.bizNoReplace(
            owner as String?
        ) + ", " + callback.toString()
    }

    init {
        owner = o
        callback = ss
    }
}
