/*
 * Declares one generic call that builds a caller-typed result from an update flag, return type,
 * arguments and wrapper.
 */
package com.heytap.nearx.cloudconfig.impl

import java.lang.reflect.Type

internal interface IDataSource<ResultT> {

    fun <ReturnT> fireResult(
        updateDB: Boolean,
        returnType: Type,
        args: Array<out Any?>?,
        adapter: IDataWrapper
    ): ReturnT?
}
