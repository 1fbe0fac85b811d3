/*
 * Answers the "get_verify_setting" request the same way. process returns an empty string at once,
 * and a coroutine on the Default dispatcher collects the source's flow. VerifySettingCollector
 * turns each emitted value into JSON and passes it to the callback given through setCallback.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ipc.IpcProcessor
import ipc.VerifySettingSource

class GetVerifySettingProcessor(private val source: VerifySettingSource) : IpcProcessor {

    @JvmField
    var callback: IInnerIpcCallback? = null
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    override fun getCommand(): String {
        return "get_verify_setting"
    }

    override fun setCallback(value: IInnerIpcCallback?) {
        if (value is IInnerIpcCallback) {
            callback = value
        }
    }

    override fun process(params: String?, args: String?): String {
        CoroutineScope(defaultDispatcher).launch {
            val flow = source.getVerifySetting(params)
            try {
                flow.collect(VerifySettingCollector(this@GetVerifySettingProcessor))
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("GetVerifySettingProcessor", "get verify setting exception: " + e.message)
            }
        }
        return ""
    }

}
