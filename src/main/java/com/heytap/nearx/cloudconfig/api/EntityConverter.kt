package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.CoreEntity

import java.io.IOException
import java.lang.reflect.Type

interface EntityConverter<F, T> {
    /**
     * Accepts a null input and may return null; failures surface as IOException.
     */
    @Throws(IOException::class)
    fun convert(value: F?): T?

    open class Factory {
        // no converter by default; subclasses override to supply one
        open fun <T> entityConverter(
            type: Type, annotations: Array<Annotation>,
            retrofit: CloudConfigCtrl
        ): EntityConverter<CoreEntity, T>? {
            return null
        }
    }

    /**
     * Unlike Factory, converters from here map any In type to Out, not only CoreEntity.
     */
    open class ConverterFactory {
        // no converter by default; subclasses override to supply one
        open fun <In, Out> createConverter(
            retrofit: CloudConfigCtrl,
            inType: Type, outType: Type
        ): EntityConverter<In, Out>? {
            return null
        }
    }
}
