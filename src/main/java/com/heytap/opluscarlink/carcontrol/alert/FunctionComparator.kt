/*
 * Wraps a two-argument lambda as a Comparator. toInt truncates, so a result of 0.5 compares as
 * equal.
 */
package com.heytap.opluscarlink.carcontrol.alert

import java.util.Comparator

/**
 * 把Function封装成Java的Comparator。
 */
class FunctionComparator(private val functionField: (Any?, Any?) -> Number) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return functionField(o1, o2).toInt()
    }

}
