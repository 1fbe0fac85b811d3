/*
 * Runtime-retained field annotation holding an integer index, zero when not given.
 */
package com.heytap.nearx.cloudconfig.anotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int = 0)
