package com.heytap.opluscarlink.carcontrol.view

import java.io.Serializable
import java.util.Comparator

class LambdaComparator : Comparator<Any?> {

    val flag: Int
    val comparison: Any

    constructor(flag: Int, comparison: Serializable) {
        this.flag = flag
        this.comparison = comparison
    }


    /**
     * Flag 0: comparison is one function, and its Number result is truncated to Int. Otherwise it holds
     * selectors tried in order; the first unequal pair decides, nulls sort first, and all equal
     * gives 0.
     */
    override fun compare(a: Any?, b: Any?): Int {
        return when (flag) {
            0 -> {
                val compareFun = comparison as (Any?, Any?) -> Number
                compareFun(a, b).toInt()
            }
            else -> {
                val selectors = comparison as Array<(Any?) -> Comparable<*>?>

                for (selector in selectors) {
                    val result = compareValues(selector(a), selector(b))
                    if (result != 0) {
                        return result
                    }
                }
                0
            }
        }
    }
}
