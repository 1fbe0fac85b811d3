/*
 * Turns the raw entity list of a query into the value the caller asked for; default is the
 * built-in wrapper.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.EntityQueryParams

/**
 * @Desc 数据解析接口
 *
 */
interface IDataWrapper {

    fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, result: List<ResultT>?): ReturnT?

    companion object {
        internal val default = object : IDataWrapper {

            // Normalises a default value into a list: null stays null, a List passes through, and
            // any other value becomes a one-element list, so "x" gives ["x"].
            private fun value(any: Any?): List<*>? {
                return any?.let {
                    return if (it is List<*>) {
                        it
                    } else {
                        listOf(it)
                    }
                }
            }

            override fun <ResultT, ReturnT> wrap(
                queryParams: EntityQueryParams,
                result: List<ResultT>?
            ): ReturnT? {
                // an empty result falls back to the configured default value
                val resultValue = if (result.isNullOrEmpty()) value(queryParams.defaultValue) else result
                // A List result type gets the whole list; any other type gets only the first
                // element, so [a, b] yields a, and an empty list yields null.
                return if (List::class.java == queryParams.resultType()) {
                    resultValue as? ReturnT
                } else if (resultValue.isNullOrEmpty()) {
                    null
                } else {
                    resultValue.get(0) as? ReturnT
                }
            }
        }
    }

}
