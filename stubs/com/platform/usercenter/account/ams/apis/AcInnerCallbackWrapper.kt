// Stand-in for the account SDK's pending-call record (com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper):
// the trace id of an api call and the callback waiting for its answer.
package com.platform.usercenter.account.ams.apis

import com.platform.usercenter.account.ams.apis.beans.AcApiResponse

class AcInnerCallbackWrapper(
    val traceId: String,
    val callback: AcCallback<AcApiResponse<Nothing>>
)
