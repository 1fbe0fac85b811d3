/*
 * Bridges the digital key SDK's ResultCallback to a suspended coroutine. Each callback resumes the
 * given continuation, either with the raw result or with an ApiException carrying a translated
 * code. The operation name only labels the log lines.
 */
package com.oplus.carlink.data.torderen

import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import org.torderen.android.digitalkey.ResultCallback

class TORDERENDigitalKeyCallback(
    private val operationName: String?,
    private val continuation: Continuation<Any?>,
) : ResultCallback<Any?> {
    
    override fun onError(
        errorCode: Int,
        errorMessage: String,
        additionalInfo: String,
    ) {
        LogUtils2.logDebugLong(
            "TORDERENDigitalKeyManager",
            "onError $operationName : $errorCode, $errorMessage, $additionalInfo",
        )
        
        // Map the digital key SDK's error codes to the app's error codes
        val errorCodeMapped = when (errorCode) {
            // Any code not listed here, for example 12345, falls through to 2028.
            20011 -> -20003
            20012 -> 6003
            20014 -> 22210
            20022 -> 22206
            30005 -> 22003
            31001 -> 22207
            20100 -> 22008
            20101 -> 22009
            else -> 2028
        }

        // The caller gets the mapped code, but the SDK's message and additional info pass through
        // unchanged.
        continuation.resumeWithException(
            ApiException(
                errorCodeMapped,
                errorMessage,
                additionalInfo,
            ),
        )
    }
    
    override fun onResult(result: Any?) {
        LogUtils2.logDebugLong("TORDERENDigitalKeyManager", "onResult $operationName: $result")
        continuation.resumeWith(Result.success(result))
    }
}
