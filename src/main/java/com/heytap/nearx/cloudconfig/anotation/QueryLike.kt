/*
 * Memberless marker for method parameters, readable through reflection at runtime.
 */
package com.heytap.nearx.cloudconfig.anotation

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class QueryLike
