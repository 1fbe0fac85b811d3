/*
 * Memberless marker for method parameters, readable through reflection at runtime.
 */
package com.heytap.nearx.cloudconfig.anotation

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class QueryMap
