/*
 * Controller contract that adds exception and stat handling to a debug flag, a component registry
 * keyed by class, and config-item check callbacks.
 */
package com.heytap.nearx.cloudconfig.api

interface ICloudConfigCtrl : ExceptionHandler, StatHandler {

    fun debuggable(): Boolean

    fun <T> getComponent(service: Class<T>): T

    fun <T> regComponent(service: Class<T>, componet: T?)

    fun onConfigItemChecked(productId: Int, token: String?, type: Int)

}
