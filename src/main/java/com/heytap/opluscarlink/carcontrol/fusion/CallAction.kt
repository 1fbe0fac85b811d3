/*
 * Sends an action name to OCarManager.callProvider with an empty Bundle and returns the reply's
 * integer code, or -1 on any error.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import android.os.Bundle
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun CarFusionDataManager.callAction(action: String): Int {
    val carConnectionHelper = CarFusionDataManager.carConnectionHelper
    val bundle = Bundle(0)
    return suspendCancellableCoroutine { continuation ->
        val code = try {
            val resultBundle = OCarManager.callProvider(bundle, action)
            // A reply with no "code" entry also yields -1, so callers cannot tell it apart from a
            // thrown error.
            resultBundle.getInt("code", -1)
        } catch (e: Throwable) {
            LogUtils2.logErrorWithThrowable("OCarManager", "callAction error", e)
            -1
        }
        continuation.resume(code)
    }
}
