package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.deeplink.BluetoothParam

internal fun ControlRouterActivity.handleRouteBluetoothLinkPage(param: BluetoothParam?) {
    // With a null param no page opens, but the router still finishes.
    if (param != null) {
        val carId = param.carId
        val title = param.title
        val type = param.type
        val companyId = param.companyId
        val intent = Intent(
            this@handleRouteBluetoothLinkPage,
            BluetoothPairActivity::class.java
        )
        intent.putExtra("digitalKeyId", carId)
        intent.putExtra("companyId", companyId)
        intent.putExtra("key_car_name", title)
        intent.putExtra("key_type", type)
        ComponentUtils.startActivitySafely(this@handleRouteBluetoothLinkPage, intent)
    }
    // Zero animations before and after finish() suppress the close transition.
    overridePendingTransition(0, 0)
    finish()
    overridePendingTransition(0, 0)
}
