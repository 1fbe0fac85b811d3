package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.flow.FlowCollector

class SaveVerifySettingCollector<T>(private val processor: SaveVerifySettingProcessor) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Emitted values must be Boolean; the result is sent as "true" or "false" under getCommand().
        val result = value as Boolean
        LogUtils2.info("SaveVerifySettingProcessor", "save verify setting result: $result")
        processor.callback?.result(processor.getCommand(), result.toString())
    }

}
