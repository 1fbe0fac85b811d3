/*
 * Sends a set-key-UA-enabled request for one car id, packing the UaData status and bypass duration
 * into a single int, and reports completion through the given callback.
 */
package com.heytap.opluscarlink

import carrequest.CallbackType
import androidx.core.os.bundleOf
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import org.torderen.android.digitalkey.UaData

class SetKeyUaRequest(
    private val mCarId: String,
    private val mUaData: UaData,
    private val mCallback: CarControlCallback<Void>
) : CarControlCenterHelper.CarStateListener {
    override fun execute(sender: ICarControlCenterClient) {
        sender.request(
            "CarLinkCarControlCenter.setKeyUAEnabled",
            bundleOf(
                "car_id" to mCarId,
                "uaData" to uaToData(mUaData)
            ),
            mCallback.asCarControlCallback(CallbackType.defaultType)
        )
    }

    /**
     * A disabled status becomes -1, and an enabled one sends the bypass duration. For example,
     * status true with duration 30 gives 30, and status false with duration 30 gives -1.
     */
    private fun uaToData(mUaData: UaData): Int {
        return if (mUaData.mStatus) mUaData.mBypassDuration else -1
    }
}
