/*
 * Wraps one of several deferred jobs in a Runnable: the task type fixed at construction picks a
 * branch in run, and the two untyped parameters are cast to whatever that branch needs. Type 0
 * reports a download, type 1 fails a pending card-service request on timeout, type 2 passes an
 * integer result to a callback, type 3 maps an exception message to an RKE error for a manager's
 * pending callback, and any other type goes to BaseProtocolTokenHandle.handleResult. Callers must
 * pair each type with parameters of the matching classes, since a mismatch only fails at the cast
 * when run executes.
 */
package com.heytap.msp.sdk.common.statics

import android.content.Context
import android.os.Message
import android.util.Log
import androidx.core.util.CommonUtils
import cardrequest.util.CardRequestLog
import com.oplus.card.request.CardServiceReqProxy
import com.oplus.card.request.ReqResponse
import com.oplus.card.request.ResultErrorCode
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.ResultCallback
import com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolTokenHandle

class MultiTaskRunnable(@JvmField val mTaskType: Int, @JvmField val mParam1: Any?, @JvmField val mParam2: Any?) :
    Runnable {

    override fun run() {
       when (mTaskType) {
            TASK_TYPE_UPLOAD_DOWNLOAD -> StatHelper.reportDownload(mParam1 as Context?, mParam2 as DownloadBean?)
            TASK_TYPE_REQUEST_TIME_OUT -> {
                val proxy = mParam1 as CardServiceReqProxy
                val message = mParam2 as Message
                // The response is looked up and removed by message.what; if nothing is stored
                // under that key, null comes back and the branch does nothing.
                val response: ReqResponse<Any?>? = proxy.pendingRequests.remove(message.what)
                if (response != null) {
                    val content = "dealTimeOutMsg,message:" + message.what
                    Log.e("CardRequestSDK." + "CardServiceReqProxy", CardRequestLog.format(content))
                    // The failure goes out before removeQueuedMessage and unbindIfIdle, and both run
                    // only when a pending response was found.
                    response.onFailResponse(ResultErrorCode.REQ_TIME_OUT.value, "server not response")
                    proxy.removeQueuedMessage(message.what)
                    proxy.unbindIfIdle()
                }
            }

            TASK_TYPE_VEHICLE_STATUS_RESULT_SUCCESS -> {
                @Suppress("UNCHECKED_CAST")
                val callback = mParam1 as ResultCallback<Int?>
                callback.onResult(mParam2 as Int?)
            }

            TASK_TYPE_REQUEST_RKE_STATUS_FAILURE -> {
                val exception: Throwable? = (mParam1 as Throwable?)
                val digitalKeyFrameworkManager: DigitalKeyFrameworkManager? = (mParam2 as DigitalKeyFrameworkManager?)

                val value = if (exception == null) null else exception!!.message
               // The exception message must hold a decimal integer: message "5" gives errorCode 5,
               // which mapRkeErrorCode then maps. A null exception or message skips the branch,
               // and non-numeric text makes toInt throw NumberFormatException.
               val errorCode = value?.toInt()
                if (errorCode != null) {
                    val errorCodeRkeErrorCodeValue =
                        CommonUtils.mapRkeErrorCode(errorCode)
                    // The mapped code travels as the text of a new Throwable and is sent only when
                    // the manager has a pending callback.
                    if (digitalKeyFrameworkManager!!.pendingCallback != null) {
                        digitalKeyFrameworkManager!!.pendingCallback!!.onError(
                            Throwable(
                                errorCodeRkeErrorCodeValue.toString()
                            )
                        )
                    }
                }
            }

            else -> {
                // Every type other than 0 to 3 lands here, so mParam1 must then be a
                // BaseProtocolTokenHandle.
                BaseProtocolTokenHandle.handleResult(mParam1 as BaseProtocolTokenHandle, mParam2)
            }
        }
    }

    companion object {
        /**
         * Codes 0 to 3 select the named branches of run; any other value takes the else branch.
         */
        internal const val TASK_TYPE_UPLOAD_DOWNLOAD: Int = 0
        internal const val TASK_TYPE_REQUEST_TIME_OUT: Int = 1
        internal const val TASK_TYPE_VEHICLE_STATUS_RESULT_SUCCESS: Int = 2
        internal const val TASK_TYPE_REQUEST_RKE_STATUS_FAILURE: Int = 3
    }
}
