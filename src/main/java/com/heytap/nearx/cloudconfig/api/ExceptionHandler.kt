/*
 * Single-method sink for unexpected throwables, each passed together with a tag string.
 */
package com.heytap.nearx.cloudconfig.api

interface ExceptionHandler {

    fun onUnexpectedException(tag: String, throwable: Throwable)
}
