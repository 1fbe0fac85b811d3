package com.heytap.nearx.cloudconfig.annotation

/**
 * Kept at runtime so reflection can read it; the query name defaults to countryCode.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class CountryCode(
    /**
     * Field name for the request - query parameter.
     */
    val fieldName: String = "countryCode"
)
