/*
 * Client entry point: create returns a T for a given class, and the other members expose files,
 * conditions, product version, update checking, change notifications and destroy.
 */
package com.heytap.nearx.cloudconfig.api

interface ICloudConfig {

    fun <T> create(config: Class<T>): T

    fun fileService(): FileService

    fun conditions(): Map<String, String>

    fun productVersion(): Pair<String, Int>

    fun checkUpdate(): Boolean

    fun notifyProductUpdated(dependency: Int)

    fun notifyConditionDimenChanged(dimen: Int)

    fun destroy()
}
