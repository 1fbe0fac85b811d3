/*
 * Service registry keyed by class: register an implementation, which may be null, look one up with
 * a nullable result, or test whether one is present.
 */
package com.heytap.nearx.cloudconfig.api

interface ServiceProvider {

    fun <T : Any> getService(service: Class<T>): T?

    fun <T> registerService(service: Class<T>, impl: T?)

    fun <T> containService(service: Class<T>): Boolean
}
