package com.heytap.nearx.cloudconfig.api

/**
 * CloudConfig params query converter
 */
interface QueryConverter<In, out Out> {

    /**
     * Out is covariant, and both the input and the result may be null.
     */
    fun convertQuery(value: In?): Out?

}
