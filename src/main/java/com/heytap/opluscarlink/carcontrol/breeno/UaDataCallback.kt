/*
 * Turns a UaData query into the reply for a waiting coroutine and resumes it only while it is
 * still active. When mStatus is true, it replies with a Response of code "-20001" that carries the
 * caller's content string. A false status or a null result gives an empty string. An error code of
 * -20003 also gives an empty string, while any other error gives manager.getControlResult(2001,
 * "get ua data error").
 */
package com.heytap.opluscarlink.carcontrol.breeno

import com.google.gson.Gson
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import org.torderen.android.digitalkey.UaData
import kotlin.coroutines.resume

class UaDataCallback(val continuation: CancellableContinuation<String>, val content: String, val manager: BreenoControlManager): CarControlCallback<UaData> {
    override fun onError(code: Int, errorMsg: String, additionalInfo: String) {
        LogUtils2.logError("BreenoControlManager", "get ua data error:$code")
        if (continuation.isActive) {
            // Code -20003 gets the same empty reply as a false status rather than the error reply.
            if (code == -20003) {
                continuation.resume("")
            }else {
                continuation.resume(manager.getControlResult(2001, "get ua data error"))
            }
        }
    }

    override fun onResult(result: UaData?) {
        val uaData = result
        LogUtils2.logDebugLong("BreenoControlManager", "getKeyUAEnabled UAData:$uaData")
        if (continuation.isActive) {
            if (uaData?.mStatus == true) {
                continuation.resume(
                    Gson().toJson(
                        Response(
                            (-20001).toString(),
                            "",
                            ResponseData(content)
                        )
                    )
                )
            }else{
                continuation.resume("")
            }
        }
    }

}
