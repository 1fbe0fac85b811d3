/*
 * Runtime-retained function annotation holding a configId string and a nonull flag, both with
 * defaults.
 */
package com.heytap.nearx.cloudconfig.anotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Key(
    val configId: String = "",
    val nonull: Boolean = false
)
