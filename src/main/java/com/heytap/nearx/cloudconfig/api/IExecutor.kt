/*
 * Task runner that executes either synchronously through execute or asynchronously through
 * enqueue's Callback, and can also report whether it has run and cancel.
 */
package com.heytap.nearx.cloudconfig.api

/**
 * 任务执行
 */

interface IExecutor<In, Out> {

    fun isExecuted(): Boolean

    fun cancel()

    /**
     * 同步执行
     */
    fun execute(): Out?


    /**
     * 异步执行
     */
    fun enqueue(callback: Callback<Out>)
}
