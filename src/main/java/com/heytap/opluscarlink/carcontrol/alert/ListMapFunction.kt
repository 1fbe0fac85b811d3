/*
 * Lambda-to-Function adapter for computeIfAbsent; a non-MutableList result throws
 * ClassCastException.
 */
package com.heytap.opluscarlink.carcontrol.alert

import java.util.function.Function

class ListMapFunction(private val functionField: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        return functionField(input) as MutableList<Any?>
    }


}
