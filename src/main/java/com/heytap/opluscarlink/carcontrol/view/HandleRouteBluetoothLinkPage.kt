/*
 * Opens the Bluetooth pairing screen from a deep link. The suspend entry point switches to the
 * main thread. bluetoothLinkPageAction then copies the car id, company id, title and type into
 * intent extras and starts BluetoothPairActivity when a parameter is present. The router finishes
 * in either case.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.deeplink.BluetoothParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ControlRouterActivity.handleRouteBluetoothLinkPage(param: BluetoothParam?) {
    withContext(Dispatchers.Main) {
        bluetoothLinkPageAction(param)
    }
}

internal fun ControlRouterActivity.bluetoothLinkPageAction(param: BluetoothParam?) {
    if (param != null) {
        val carId = param.carId
        val title = param.title
        val type = param.type
        val companyId = param.companyId
        val intent = Intent(
            this@bluetoothLinkPageAction,
            BluetoothPairActivity::class.java
        )
        intent.putExtra("digitalKeyId", carId)
        intent.putExtra("companyId", companyId)
        intent.putExtra("key_car_name", title)
        intent.putExtra("key_type", type)
        ComponentUtils.startActivitySafely(this@bluetoothLinkPageAction, intent)
    }
    // Passing zero as both animation resources, before and after finish, suppresses the transition
    // animation when the router closes.
    overridePendingTransition(0, 0)
    finish()
    overridePendingTransition(0, 0)
}
