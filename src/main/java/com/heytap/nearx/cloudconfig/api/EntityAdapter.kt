/*
 * Contract for adapting a configuration call into a return value: entityType reports the type it
 * handles, and adapt builds a possibly null result from a URL, method parameters and arguments, or
 * throws IOException.
 */
package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.MethodParams

import java.io.IOException
import java.lang.reflect.Type

interface EntityAdapter<ResultT, ReturnT> {
    fun entityType(): Type
    @Throws(IOException::class)
    fun adapt( url:String, params:MethodParams ,  args: Array<Any>): ReturnT?
    abstract class Factory {
        // Returns an adapter for this return type and these annotations, or null when this factory
        // does not handle them.
        abstract operator fun get(
            returnType: Type, annotations: Array<Annotation>,
            retrofit: CloudConfigCtrl
        ): EntityAdapter<*, *>?
    }

}
