/*
 * Handles the "verify_request" IPC command by handing params and args to the injected Verifier on
 * a GlobalScope coroutine. process returns an empty string right away. If the Verifier returns a
 * non-null result, it is turned into JSON with Gson and sent to the registered callback. Delivery
 * happens only when the callback's binder exists and is alive.
 */
package com.oplus.carlink.data.interprocess

import com.google.gson.Gson
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.domain.entity.control.VerifyResult
import ipc.IpcProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VerifyIdentityProcessor(
    private val verifier: Verifier,
) : IpcProcessor {

    /**
     * The Verifier may suspend. Returning null means no callback is made for that request.
     */
    interface Verifier {
        suspend fun verify(params: String?, args: String?): VerifyResult?
    }

    private var callback: IInnerIpcCallback? = null

    override fun setCallback(callback: IInnerIpcCallback?) {
        LogUtils2.info("VerifyIdentifyProcessor", "set result callback : null?  ${callback == null}")
        // A null argument is ignored, so an existing callback stays in place.
        if (callback is IInnerIpcCallback) this.callback = callback
    }

    override fun process(params: String?, args: String?): String? {
        LogUtils2.info("VerifyIdentifyProcessor", "verify process.")

        GlobalScope
            .launch(Dispatchers.Default) {
                // A null result ends the coroutine without notifying anyone.
                val verifyResult = verifier.verify(params, args) ?: return@launch
                val verifyResultJson = Gson().toJson(verifyResult)
                LogUtils2.info("VerifyIdentifyProcessor", "verify result: $verifyResult")
                callback?.run {
                    // The binder may be null or its remote process may be dead. Both cases skip
                    // the call.
                    if (asBinder().run { this != null && isBinderAlive }) {
                        try {
                            callback?.result("verify_request", verifyResultJson)
                        } catch (e: Exception) {
                            // The remote side can still die after the liveness check, so failures
                            // from result are logged and swallowed.
                            LogUtils2.error("VerifyIdentifyProcessor", "verify remote error!")
                        }
                    }
                }
            }
        // The empty return does not show whether verification succeeded; only the callback carries
        // the outcome.
        return ""
    }

    override fun getCommand() = "verify_request"
}
