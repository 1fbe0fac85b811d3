package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.entity.deeplink.BluetoothParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the page action on the main thread whatever dispatcher the caller uses.
 */
suspend fun ControlRouterActivity.handleRouteBluetoothLinkPage(param: BluetoothParam) {
    withContext(Dispatchers.Main) {
        bluetoothLinkPageAction(param,this@handleRouteBluetoothLinkPage)
    }
}
