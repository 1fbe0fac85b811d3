package com.heytap.opluscarlink.carcontrol.view

import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailView

/**
 * Opens the car's settings functions from the detail page's "car settings" entry: the car device
 * page the detail host opens for its fusion data.
 */
object CarSetFunctionContainerUtil {
    fun gotoCarSetFunctionContainer(host: CarControlDetailView?) {
        host?.toMoreFunctions()
    }

    fun gotoCarSetFunction(host: CarControlDetailView?) {
        host?.toMoreFunctions()
    }
}
