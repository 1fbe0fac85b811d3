/*
 * Keeps the car's control SDK binder active for a given number of seconds. It takes or creates the
 * cached SDK repository for the company and car, then sends command 4 in a loop until the
 * wall-clock second passes the deadline.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.data.control.SdkRepositoryCache
import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.domain.entity.common.Command
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

/**
 * 在超时前反复向车控 SDK 发送 binder 激活命令，发送间隔随时间逐步增大
 */
suspend fun ControlProcessor.onBinderActive11(
    durationSeconds: Long,
    carId: String,
    companyId: String
) {
    val activeTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    val endTime = activeTime + durationSeconds

    val serviceKey = "$companyId-$carId"
    // The lock lets only one repository be created and cached per "companyId-carId" key.
    val instance = synchronized(sdkRepositories) {
        sdkRepositories[serviceKey]
            ?: SdkRepositoryCache.getRepository(companyId).also {
                sdkRepositories[serviceKey] = it
            }
    }
    var current = activeTime

    while (endTime > current) {
        val command = instance.gson.toJson(
            Command(
                4,
                "on binder active"
            )
        )
        instance.remoteCall(
            ControlSdkRepository.CallbackType.COMMAND,
            command
        )

        // Elapsed seconds pick the wait. Because the ranges share 15, 0–15 s waits 1 s, 16–30 s
        // waits 2 s, and later waits 4 s.
        val internal = when (current - activeTime) {
            in 0L..15L -> 1000L
            in 15L..30L -> 2000L
            else -> 4000L
        }
        delay(internal)

        // Time is re-read after each wait, so the last command can be sent up to 4 s before the
        // deadline.
        current = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    }
}
