/*
 * Memberless marker for method parameters, kept so reflection can read it at runtime.
 */
package com.heytap.nearx.cloudconfig.anotation

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Default
