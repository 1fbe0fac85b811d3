/*
 * Runs the lambda for computeIfAbsent and casts its result to MutableList, throwing
 * ClassCastException otherwise.
 */
package com.heytap.opluscarlink.carcontrol.alert

import java.util.function.Function

class ListSelectorFunction(private val functionField: (Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        return functionField(input) as MutableList<Any?>
    }
}
