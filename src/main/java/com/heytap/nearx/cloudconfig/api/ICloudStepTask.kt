/*
 * A single step task, identified by configId, whose process returns an optional output.
 */
package com.heytap.nearx.cloudconfig.api

/**
 * 任务生成
 */
interface ICloudStepTask<In, Out> {

    fun configId(): String

    fun process(): Out?

}
