/*
 * Runs a task's execute on the incoming bundle, timing it, and answers through the ICallback
 * rather than throwing. A success becomes buildResultBundle's result, and a failure becomes an
 * error bundle carrying a code and the exception message.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base

import android.content.Context
import android.os.Bundle
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.ICallback
import com.oplus.carlink.domain.exception.TaskException
import kotlin.time.measureTime
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 根据task的执行结果回调到调用方，不将异常直接抛出，
 * 异常会转换为错误结果回调。
 */
abstract class AbstractCallbackHandleMethodTask<T>(
    context: Context
) : AbstractHandleMethodTask<T>(context) {
    override suspend fun handleMethod(bundle: Bundle, callback: ICallback) {
        // 执行method请求
        LogUtils2.info(this.javaClass.simpleName, "handleMethod:${getTaskName()}")
        // 执行方法
        val result = kotlin.runCatching {
            // measureTime's block yields only the Duration, so the task's return value is captured
            // in this var.
            var value: T? = null
            val costTime = measureTime {
                value = execute(context, bundle)
            }
            LogUtils2.debug(
                this.javaClass.simpleName,
                "handleMethod:${getTaskName()} cost time:$costTime,result:$value"
            )
            @Suppress("UNCHECKED_CAST")
            value as T
        }
        result.onSuccess {
            // 回调给调用方
            callback.onResult(buildResultBundle(this, it))
        }.onFailure {
            // A TaskException keeps its own code, a timeout maps to 10004 and anything else to -1;
            // a null message becomes an empty string.
            val msg = it.message ?: ""
            val bundleResult = when (it) {
                is TaskException -> buildErrorBundle(it.code, msg)
                is TimeoutCancellationException -> buildErrorBundle(10004, msg)
                else -> buildErrorBundle(-1, msg)
            }
            callback.onResult(bundleResult)
        }
    }
}
