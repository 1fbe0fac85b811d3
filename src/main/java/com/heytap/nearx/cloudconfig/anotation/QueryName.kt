package com.heytap.nearx.cloudconfig.anotation

/**
 * Unlike CountryCode, the default field name here is empty.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class QueryName(
    /**
     * Field name for the request - query parameter.
     */
    val fieldName: String = ""
)
