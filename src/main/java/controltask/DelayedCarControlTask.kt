package controltask

import androidx.core.os.bundleOf
import carrequest.CallbackType
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper

/**
 * The request the abnormal row sends for an RKE-only car whose key lacks the Bluetooth permission
 * (22011): asks the control service to grant it ("CarLinkCarControlCenter.grantPermission", served
 * by GrantPermissionTask). type is the request kind the caller names it with (2).
 */
class DelayedCarControlTask(
    private val carId: String,
    private val callback: CarControlCallback<Void>,
    val type: Int
) : CarControlCenterHelper.CarStateListener {
    override fun execute(sender: ICarControlCenterClient) {
        sender.request(
            "CarLinkCarControlCenter.grantPermission",
            bundleOf("car_id" to carId),
            callback.asCarControlCallback(CallbackType.defaultType)
        )
    }
}
