/*
 * Builds one RKEVerifyParam from the car info's grace period and sends it on the channel. The car
 * info is logged as JSON first. Building the parameter is left to
 * RkeSdkProcessor.createVerifyParam with the given processor.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.cache.toJson
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.rke.RkeCarInfo
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import kotlinx.coroutines.channels.Channel

class GracePeriodResultSender(private val data: RkeCarInfo?,
    private val channel: Channel<RKEVerifyParam>,
    private val processor: RkeSdkProcessor
) {

    suspend fun run() {
        // When data is null, the elvis branch sends a parameter built from -1 and logs nothing.
        data?.let {
            LogUtils2.logInfo(
                "RkeSdkProcessor",
                "getDigitalData:${it.toJson()}"
            )
            channel.send(RkeSdkProcessor.createVerifyParam(processor, it.gracePeriod.toInt()))
        } ?: channel.send(RkeSdkProcessor.createVerifyParam(processor, -1))

    }
}
