/*
 * Adapts a two-argument Int-returning function into a Comparator by calling it on every compare.
 */
package com.heytap.opluscarlink.carcontrol.view

/**
 * 委托给函数的比较器
 *
 **/
class FunctionComparator<T>(private val function: (T, T) -> Int) : Comparator<T> {
    override fun compare(value1: T, value2: T) = function.invoke(value1, value2)
}
