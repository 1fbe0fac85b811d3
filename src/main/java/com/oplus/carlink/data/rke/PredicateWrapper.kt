/*
 * Adapts a Kotlin function to Predicate; a non-Boolean result throws ClassCastException.
 */
package com.oplus.carlink.data.rke

import java.util.function.Predicate

class PredicateWrapper(private val function: (Any?) -> Any?) : Predicate<Any?> {
    override fun test(obj: Any?): Boolean {
        return function.invoke(obj) as Boolean
    }
}
