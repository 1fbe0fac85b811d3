/*
 * Handles the "set_verify_setting" request. process returns an empty string at once. On an IO
 * coroutine it parses args as a long and passes that with params to the writer, then collects the
 * resulting flow through SaveVerifySettingCollector, which sends each Boolean as text to the
 * callback.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import ipc.IpcProcessor
import ipc.VerifySettingWriter

class SaveVerifySettingProcessor(private val repository: VerifySettingWriter) : IpcProcessor {

    @JvmField
    var callback: IInnerIpcCallback? = null
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    override fun getCommand(): String {
        return "set_verify_setting"
    }

    override fun setCallback(value: IInnerIpcCallback?) {
        // A null argument is ignored, keeping any earlier callback.
        if (value is IInnerIpcCallback) {
            callback = value
        }
    }

    override fun process(params: String?, args: String?): String {
        CoroutineScope(ioDispatcher).launch {
            // args must hold a decimal long, e.g. "42"; any other value is answered "false", as
            // the other processors answer bad input with a failed result.
            val flow = args?.toLongOrNull()?.let { repository.saveVerifySetting(it, params) } ?: flowOf(false)
            try {
                // A failing flow is only logged, so the caller then receives no result at all.
                flow.collect(SaveVerifySettingCollector(this@SaveVerifySettingProcessor))
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("SaveVerifySettingProcessor", "save verify setting exception: " + e.message)
            }
        }
        return ""
    }

}
