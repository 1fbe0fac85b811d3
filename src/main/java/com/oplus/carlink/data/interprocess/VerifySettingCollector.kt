/*
 * Serializes each emitted RKEVerifyParam to JSON through JsonCacheManager and sends it under the
 * processor's command. Any other value type fails the cast and ends in the processor's catch
 * block.
 */
package com.oplus.carlink.data.interprocess

import app.cache.JsonCacheManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import kotlinx.coroutines.flow.FlowCollector

class VerifySettingCollector<T>(private val processor: GetVerifySettingProcessor) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val result = JsonCacheManager.toJson(value as RKEVerifyParam)
        LogUtils2.info("GetVerifySettingProcessor", "get verify setting result: $result")
        processor.callback?.result(processor.getCommand(), result)
    }

}
