/*
 * Answers auth for an appId from the local "AuthLocal" cache without a remote call. A cached
 * AuthResponse becomes a SUCCESS response that carries it, and a miss becomes ERROR_NOT_AUTH with
 * its remark. AuthCallback removes this entry when auth expires.
 */
package com.calnotec

import android.content.Context

import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper

class LocalAuthApi {

    fun getLocalAuthResponse(context: Context, appId: String): AcApiResponse<AuthResponse> {
        val cache = AcRequestHelper.getCache(context, "AuthLocal", appId, AuthResponse::class.java)
        AcLogUtil.i("AcAuthApi", "getLocalAuthResponse cache is null ? " + (cache == null))
        return if (cache != null) {
            AcApiResponse(ResponseEnum.SUCCESS.code, data = cache)
        } else {
            AcApiResponse(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark)
        }
    }

    companion object {
        @Deprecated("")
        var apiRef: ApiResultReporter? = null
    }
}
