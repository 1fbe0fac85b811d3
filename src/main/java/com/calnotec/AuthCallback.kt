/*
 * Handles the reply to an auth request before handing it to the caller. call normalizes the code
 * through ResponseCodeMapper, logs it and records a trace node. It then validates and stores any
 * returned auth data and runs code-specific follow-ups. Finally it reports under
 * "<appId>_auth_api" and invokes the callback. Invalid auth data short-circuits into a nested call
 * with a parse-error response.
 */
package com.calnotec

import android.content.Context

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcJsonUtils
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper

class AuthCallback(
    private val traceId: String,
    private val context: Context,
    private val appId: String,
    private val callerPkg: String,
    private val reporter: ApiResultReporter,
    private val callback: (AcApiResponse<AuthResponse>) -> Unit
) : AcCallback<AcApiResponse<AuthResponse>> {
    override fun call(response: AcApiResponse<AuthResponse>) {
        val now = System.currentTimeMillis()
        val code = ResponseCodeMapper.mapCode(response.code)
        // The response is rebuilt only when the mapped code differs, keeping msg and data, so
        // everything downstream sees the mapped code.
        val finalResponse = if (code != response.code) {
            AcApiResponse(code = code, msg = response.msg, data = response.data)
        } else {
            response
        }
        AcLogUtil.i(
            "AcAuthApi",
            "auth finish. response: " + finalResponse.code + ", data is null? " + (finalResponse.data == null) + "，" +
                    "traceId: $traceId"
        )
        AcLogUtil.s(
            "AcAuthApi",
            "auth finish, response " + AcJsonUtils.toJson(finalResponse)
        )
        AcChainManager.addChainNode(
            traceId, context,
            AcTraceHelper.mapOfBizResponse(appId, callerPkg, finalResponse.code, finalResponse.msg),
            now, System.currentTimeMillis(), "AcAuthApi_response", null, null,
            AcTraceHelper.mapOfAuthResponse(finalResponse.data).toString()
        )
        finalResponse.data?.let {
            if (!AcRequestHelper.isValidAuth(it)) {
                AcLogUtil.e("AcAuthApi", "it parse error!")
                // The replacement is built from only a code and a message. Reporting and the
                // callback therefore happen once, inside the nested call, and the outer call stops
                // here.
                call(AcApiResponse(ResponseEnum.PARSE_ID_ERROR.code, ResponseEnum.PARSE_ID_ERROR.remark))
                return
            }
            AcRequestHelper.saveAuth(context, it, appId)
        }
        // This branches on the mapped code, but the binder trace below still passes the original
        // response message.
        when (code) {
            ResponseEnum.REMOTE_SERVICE_DEAD.code -> {
                AcTraceHelper.binderDepthTrace(
                    appId, callerPkg, AcEnvUtil.getPkgName(context), AcEnvUtil.getPkgVersion(context),
                    System.currentTimeMillis(), code, response.msg ?: "", traceId
                )
            }

            // Drops the "AuthLocal" cache entry for this appId, which LocalAuthApi reads, so an
            // expired grant is not served locally.
            ResponseEnum.NET_AUTH_EXPIRED.code -> {
                //授权过期
                AcRequestHelper.removeCache(context, "AuthLocal", appId)
            }
        }
        reporter.report("${appId}_auth_api", finalResponse)
        callback.invoke(finalResponse)
    }
}
