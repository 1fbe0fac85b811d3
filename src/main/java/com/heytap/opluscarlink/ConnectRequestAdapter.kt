/*
 * Bundles several callbacks into one class: the untyped payload and callback slots are cast, each
 * time a method runs, to whatever that interface needs. As a car-control request, type 0 sends a
 * connect-car request with the car id, and any other type forwards a Bundle through the generic
 * helper. As a preference listener, it shows and saves the chosen verify interval. As a digital
 * key action, it opens Bluetooth for a VIN, and on dialog dismiss it runs an action and finishes
 * an Activity. A payload or callback of the wrong type throws ClassCastException only when that
 * method runs.
 */
package com.heytap.opluscarlink

import android.app.Activity
import android.os.Bundle
import androidx.preference.Preference
import carrequest.CallbackType
import androidx.core.os.bundleOf
import app.clientid.ClientIdHelper
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.preference.COUIMenuPreference
import com.heytap.opluscarlink.carcontrol.view.VerifySettingFragment
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import java.io.Serializable
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

class ConnectRequestAdapter(
    private val type: Int,
    private val payload: Any,
    private val callback: Any
) : CarControlCenterHelper.CarStateListener, Preference.OnPreferenceChangeListener,
    COUIBottomSheetDialogFragment.OnDismissListener, DigitalKeyClient.FrameworkAction {
    override fun execute(sender: ICarControlCenterClient) {
        when (type) {
            0 -> {
                val carId = payload as String
                @Suppress("UNCHECKED_CAST")
                val callback = callback as CarControlCallback<Void>
                sender.request(
                    "CarLinkCarControlCenter.connectCar",
                    bundleOf("car_id" to carId),
                    callback.asCarControlCallback(CallbackType.defaultType)
                )
            }
            else -> {
                CarControlCenterHelper.sendBundleRequest(
                    payload as Bundle,
                    callback as CarControlCallback<*>,
                    sender
                )
            }
        }
    }

    /**
     * Always returns true, so the preference accepts the value. The summary is updated before the
     * activity state is saved.
     */
    override fun onPreferenceChange(changed: Preference, newValue: Any): Boolean {
        val serializable = newValue as Serializable
        val preference = payload as COUIMenuPreference
        val fragment = callback as VerifySettingFragment

        preference.summary = serializable.toString()
        applySelectedValue(fragment, serializable)
        return true
    }

    /**
     * Does nothing if the fragment has no activity. Otherwise, the last RKEVerifyParam whose
     * interval text equals the chosen string supplies the interval. With no match, interval 0 is
     * saved instead, along with the activity's current key id and control type.
     */
    private fun applySelectedValue(fragment: VerifySettingFragment, selectedValue: Any) {
        fragment.verifySettingActivity?.apply {
            val result = selectedValue.toString()
            isVerifying = false
            verifyDurationText = result
            val item =
                viewModel?.items?.filterIsInstance<RKEVerifyParam>()
                    ?.lastOrNull { ClientIdHelper.getIntervalText(it) == result }
            item?.let { model ->
                viewModel?.saveVerifySettingParams(
                    model.interval,
                    digitalKeyId,
                    controlType
                )
            } ?: viewModel?.saveVerifySettingParams(
                0,
                digitalKeyId,
                controlType
            )
        }
    }

    override fun invoke(fw: IDigitalKeyFramework) {
        val vin = payload as String
        val callback = callback as DigitalKeyCallback<*>
        fw.openBluetooth(vin, callback)
    }

    /**
     * The payload action runs before the activity is finished.
     */
    override fun onDismiss() {
        val action = payload as Function0<*>
        val activity = callback as Activity
        action.invoke()
        activity.finish()
    }
}
