/*
 * Handles the authorization check result for BluetoothPairActivity: a null result does nothing, -1
 * finishes the activity, and any other Int goes on to checkBluetoothState with 2 and a
 * ToConnectBleAction.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 蓝牙授权回调
 *
 **/
class BluetoothAuthCallback(private val activity: BluetoothPairActivity) : ResultCallback<Any?> {

    override fun onResult(result: Any?) {

        // A non-null result that is not an Int makes this cast throw.
        val authorizations = result as Int?
        LogUtils2.logDebugLong("BluetoothPairActivity", "checkAuthorizations ,$authorizations")
        if (authorizations != null) {
            if (authorizations != -1) {
                activity.checkBluetoothState(2,
                                             ToConnectBleAction(activity))
            } else {
                activity.finish()
            }
        }
    }

    override fun onError(throwable: Throwable?) {
        //不处理
    }
}
