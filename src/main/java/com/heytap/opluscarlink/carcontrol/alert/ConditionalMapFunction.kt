/*
 * Adapts a Kotlin lambda to java.util.function.Function for Map.computeIfAbsent, casting the
 * lambda's result according to the type fixed at construction. A result of the wrong class throws
 * ClassCastException inside apply.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import java.util.function.Function

class ConditionalMapFunction(private val type: Int, private val functionField: (Any?) -> Any?) :
    Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        // Type 0 expects a MutableList. Any other type expects DeviceCenterManager.DeviceData.
        // CalnoMexHandleTask always passes 0.
        return when (type) {
            0 -> {
                functionField(input) as MutableList<Any?>
            }
            else -> {
                functionField(input) as DeviceCenterManager.DeviceData
            }
        }
    }
}
