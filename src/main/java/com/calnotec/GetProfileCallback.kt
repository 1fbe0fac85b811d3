/*
 * Passes a profile response through unchanged. It logs the code with the trace id, reports the
 * response under "<appId>_get_profile_api", and then invokes the caller's callback, in that order.
 */
package com.calnotec

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.common.util.AcLogUtil

class GetProfileCallback(
        private val traceId: String,
        private val reporter: ApiResultReporter,
        private val appId: String,
        private val callback: (AcApiResponse<AcAccountInfo>) -> Unit
) : AcCallback<AcApiResponse<AcAccountInfo>> {
  override fun call(response: AcApiResponse<AcAccountInfo>) {
    AcLogUtil.i(
            "AcGetProfileApi",
            "requestBasicInfo response code: " + response.code + "，traceId: " + traceId
    )
    reporter.report("${appId}_get_profile_api", response)
    callback.invoke(response)
  }
}
