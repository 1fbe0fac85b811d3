/*
 * Reports SDK trace events and builds the small attribute maps that describe requests and
 * responses. binderDepthTrace and networkErrorTrace each fetch the uploader from AcAccountManager
 * and stop with an error log when none is registered. Otherwise they add the SDK version and a
 * formatted timestamp, then send one flat string map under TRACE_SYSTEM_ID with a log tag and
 * event ID. The mapOf helpers only assemble maps and upload nothing. Wherever a token appears they
 * pass it through tokenStatus, so the maps record whether a token is present, never its value.
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.ITraceUploader
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.apis.beans.AcRefreshTokenResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.oauth.beans.AcOAuthResult
import com.platform.usercenter.common.util.AcAppHelper
import com.platform.usercenter.common.util.AcDateUtils
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcLogUtil

object AcTraceHelper {

    private const val TAG = "TraceHelper"

    // 技术日志事件ID
    private const val TECH_LOG_TAG = "106"

    // 鉴权日志事件ID
    private const val AUTH_LOG_TAG = "100"
    /**
     * Paired with AUTH_LOG_TAG in binderDepthTrace to form the auth event that the doc comment
     * there writes as 100.100000.
     */
    private const val AUTH_EVENT_ID = "100000"

    // 跟踪上报系统ID
    const val TRACE_SYSTEM_ID = "3012"

    // 跟踪上报系统Key
    const val TRACE_SYSTEM_KEY = "YOUR_TRACE_SYSTEM_KEY"

    // 跟踪上报系统Secret
    const val TRACE_SYSTEM_SECRET = "YOUR_TRACE_SYSTEM_SECRET"

    /**
     * 创建跟踪ID（UUID）
     * @return 唯一的跟踪ID
     */
    @JvmStatic
    fun createTraceId(): String {
        return AcAppHelper.getUuid()
    }

    /**
     * Binder深度日志上报（鉴权日志 100.100000）
     */
    fun binderDepthTrace(
        bizAppId: String,
        bizAppKey: String,
        pkgName: String,
        pkgVersion: String,
        timestamp: Long,
        code: Int,
        message: String,
        traceId: String
    ) {
        val iTraceUploader = AcAccountManager.getTraceUploader()
        // With no uploader nothing is sent: the values go only to the local error log, and the
        // method returns without throwing.
        if (iTraceUploader == null) {
            AcLogUtil.e(
                TAG,
                "binderDepthTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId"
            )
            return
        }

        val sdkVersionName = AcAppHelper.getSdkVersionName()
        // The epoch-millisecond argument is sent as the string from AcDateUtils.toDateString, not
        // as a number.
        val timeStampStr = AcDateUtils.toDateString(timestamp)

        // Every value is a String, so code is converted. method_id is fixed to binder_depth, which
        // sets these events apart from networkErrorTrace ones, since those carry the caller's
        // methodId.
        val params = mapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "method_id" to "binder_depth",
            "pkgName" to pkgName,
            "pkgVersion" to pkgVersion,
            "sdkVersion" to sdkVersionName,
            "timeStamp" to timeStampStr,
            "code" to code.toString(),
            "message" to message,
            "sdk_trace_id" to traceId
        )

        // Unlike networkErrorTrace, nothing here catches exceptions. A throw from the uploader or
        // from the helpers above reaches the caller, and the info log below is skipped.
        iTraceUploader.upload(TRACE_SYSTEM_ID, AUTH_LOG_TAG, AUTH_EVENT_ID, params)
        AcLogUtil.i(
            TAG,
            "binderDepthTrace upload, code: $code, message: $message, traceId: $traceId"
        )
    }

    /**
     * 网络错误跟踪上报
     */
    @JvmStatic
    fun networkErrorTrace(
        bizAppId: String,
        bizAppKey: String,
        methodId: String,
        params: String,
        host: String,
        pkgName: String,
        pkgVersion: String,
        timestamp: Long,
        code: Int,
        message: String,
        traceId: String
    ) {
        // The try covers the uploader lookup, the formatting and the upload alike.
        try {
            val iTraceUploader = AcAccountManager.getTraceUploader()
            if (iTraceUploader == null) {
                AcLogUtil.e(
                    TAG,
                    "networkErrorTrace fail! uploader is null, code: $code, message: $message, traceId: $traceId"
                )
                return
            }

            val sdkVersionName = AcAppHelper.getSdkVersionName()
            val timeStampStr = AcDateUtils.toDateString(timestamp)

            val uploadParams = mapOf(
                "bizAppId" to bizAppId,
                "bizAppKey" to bizAppKey,
                "method_id" to methodId,
                "params" to params,
                "host" to host,
                "pkgName" to pkgName,
                "pkgVersion" to pkgVersion,
                "sdkVersion" to sdkVersionName,
                "timeStamp" to timeStampStr,
                "code" to code.toString(),
                "message" to message,
                "sdk_trace_id" to traceId
            )

            // Sent under the technical-log tag with the literal event ID AccountSdk_network, not
            // the auth tag and event ID that binderDepthTrace uses.
            iTraceUploader.upload(
                TRACE_SYSTEM_ID,
                TECH_LOG_TAG,
                "AccountSdk_network",
                uploadParams
            )
            AcLogUtil.i(
                TAG,
                "networkErrorTrace upload, code: $code, message: $message, traceId: $traceId"
            )
        } catch (e: Exception) {
            // Any Exception is swallowed here, so a failed trace does not reach the caller of the
            // network code being traced. Only the traceId is logged, not the exception.
            AcLogUtil.e(TAG, "networkErrorTrace upload failed, traceId: $traceId")
        }
    }

    /**
     * 构建网络请求参数Map
     */
    fun mapOfNetRequest(
        bizAppId: String,
        bizAppKey: String,
        host: String
    ): Map<String, Any> {
        // Only identifies the app and the target host; no timing or result fields are added.
        return mapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "host" to host
        )
    }

    /**
     * 构建网络响应参数Map
     */
    @JvmStatic
    fun mapOfNetResponse(
        host: String,
        errorCode: Int,
        errorMessage: String?
    ): Map<String, Any> {
        // code is stored as a String here, while mapOfBizResponse stores it as an Int. When
        // message is null the key is left out entirely rather than mapped to null.
        val map = mutableMapOf<String, Any>(
            "host" to host,
            "code" to errorCode.toString()
        )
        if (errorMessage != null) {
            map["message"] = errorMessage
        }
        return map
    }

    /**
     * 构建业务请求参数Map
     */
    fun mapOfBizRequest(
        bizAppId: String,
        bizAppKey: String
    ): Map<String, Any> {
        // Thread.id is a Long, so threadId goes into the map unconverted; it records which thread
        // built the map.
        val threadId = Thread.currentThread().id
        return mapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to threadId
        )
    }

    /**
     * 构建业务响应参数Map
     */
    fun mapOfBizResponse(
        bizAppId: String,
        bizAppKey: String,
        errorCode: Int,
        errorMessage: String?
    ): Map<String, Any> {
        val threadId = Thread.currentThread().id
        // Same as mapOfBizRequest plus the result, but here code keeps its Int type.
        val map = mutableMapOf<String, Any>(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to threadId,
            "code" to errorCode
        )
        if (errorMessage != null) {
            map["message"] = errorMessage
        }
        return map
    }

    /**
     * 构建IPC请求参数Map
     */
    fun mapOfIpcRequest(
        requestType: Int,
        basicInfo: String,
        paramsJson: String?
    ): Map<String, String> {
        val requestTypeStr = requestType.toString()
        // The JSON itself is never recorded, only whether it was passed. An empty string still
        // counts as not empty, unlike in tokenStatus.
        val paramsStatus = if (paramsJson == null) "empty" else "not empty"
        return mapOf(
            "requestType" to requestTypeStr,
            "basicInfo" to basicInfo,
            "paramsJson" to paramsStatus
        )
    }

    /**
     * 构建IPC响应参数Map
     */
    fun mapOfIpcResponse(
        requestType: Int,
        errorCode: Int,
        errorMessage: String?
    ): Map<String, Any> {
        val requestTypeStr = requestType.toString()
        val errorCodeStr = errorCode.toString()
        // Same shape as mapOfNetResponse, with requestType in place of host; both numbers become
        // Strings.
        val map = mutableMapOf<String, Any>(
            "requestType" to requestTypeStr,
            "code" to errorCodeStr
        )
        if (errorMessage != null) {
            map["message"] = errorMessage
        }
        return map
    }

    /**
     * 构建账户令牌参数Map
     */
    fun mapOfAccountToken(accountToken: AcAccountToken?): Map<String, String?> {
        // A null token gives an empty map. The access token is reduced to empty or not empty,
        // while the device ID goes in as is and may be null, hence the nullable value type.
        return if (accountToken != null) {
            val accessToken = tokenStatus(accountToken.accessToken)
            val deviceId = accountToken.deviceId
            mapOf("at" to accessToken, "dd" to deviceId)
        } else {
            emptyMap()
        }
    }

    /**
     * 构建授权响应参数Map
     */
    fun mapOfAuthResponse(response: AuthResponse?): Map<String, String?> {
        // The three tokens are reduced to presence flags. Package signature, device ID and host
        // are copied as they are, and the four expiry and refresh-advance numbers are turned into
        // Strings. A null response gives an empty map.
        return if (response != null) {
            val idToken = tokenStatus(response.idToken)
            val accessToken = tokenStatus(response.accessToken)
            val refreshToken = tokenStatus(response.refreshToken)
            val pkgSign = response.pkgSign
            val deviceId = response.deviceId
            val host = response.host
            val refreshTokenExp = response.refreshTokenExp.toString()
            val refreshTokenRfAdv = response.refreshTokenRfAdv.toString()
            val accessTokenExp = response.accessTokenExp.toString()
            val accessTokenRfAdv = response.accessTokenRfAdv.toString()
            mapOf(
                "it" to idToken,
                "at" to accessToken,
                "rt" to refreshToken,
                "ps" to pkgSign,
                "dd" to deviceId,
                "ht" to host,
                "rfe" to refreshTokenExp,
                "rfad" to refreshTokenRfAdv,
                "ace" to accessTokenExp,
                "acad" to accessTokenRfAdv
            )
        } else {
            emptyMap()
        }
    }

    /**
     * 构建获取Binder结果参数Map
     */
    fun mapOfRequireBinder(isSuccess: Boolean, message: String?): Map<String, String> {
        // A null message becomes the empty string, so both keys are always present and the value
        // type stays non-null.
        return mapOf("isSuccess" to isSuccess.toString(), "message" to (message ?: ""))
    }

    /**
     * 构建刷新响应参数Map
     */
    fun mapOfRefreshResponse(refreshTokenResponse: AcRefreshTokenResponse?): Map<String, String?> {
        // There are three outcomes. A null response gives an empty map. A response without
        // v3TokenResp gives the single entry token=empty. Otherwise it, at and rt each get a
        // presence flag.
        return if (refreshTokenResponse != null) {
            val v3TokenResp = refreshTokenResponse.v3TokenResp
            if (v3TokenResp == null) {
                mutableMapOf("token" to "empty")
            } else {
                val idToken = tokenStatus(v3TokenResp.idToken)
                val accessToken = tokenStatus(v3TokenResp.accessToken)
                val refreshToken = tokenStatus(v3TokenResp.refreshToken)
                mapOf("it" to idToken, "at" to accessToken, "rt" to refreshToken)
            }
        } else {
            emptyMap()
        }
    }

    /**
     * 构建OAuth请求参数Map
     */
    @JvmStatic
    fun mapOfOAuthRequest(
        context: Context
    ): Map<String, Any> {
        // Unlike the other OAuth maps, this one carries no bizAppId or bizAppKey; the package name
        // and version are read from the context at call time.
        val threadId = Thread.currentThread().id
        val pkgName = AcEnvUtil.getPkgName(context)
        val appVersion = AcEnvUtil.getPkgVersion(context)
        val sdkVersion = AcAppHelper.getSdkVersionName()

        return mapOf(
            "threadId" to threadId,
            "pkgName" to pkgName,
            "appVersion" to appVersion,
            "sdkVersion" to sdkVersion,
        )
    }

    /**
     * 构建OAuth响应参数Map
     */
    @JvmStatic
    fun mapOfOAuthResponse(
        context: Context,
        bizAppId: String,
        bizAppKey: String,
        response: AcApiResponse<*>
    ): Map<String, Any?> {
        val threadId = Thread.currentThread().id
        val pkgName = AcEnvUtil.getPkgName(context)
        val code = response.code
        // A null msg becomes the empty string, while code is stored with the type AcApiResponse
        // gives it.
        val message = response.msg ?: ""

        return mapOf(
            "bizAppId" to bizAppId,
            "bizAppKey" to bizAppKey,
            "threadId" to threadId,
            "pkgName" to pkgName,
            "code" to code,
            "msg" to message
        )
    }

    /**
     * OAuth结果构建响应参数Map
     */
    @JvmStatic
    fun mapOfOAuthResult(response: AcApiResponse<AcOAuthResult>): Map<String, Any?> {
        // Only the authorization code is recorded, and only as a presence flag; a response without
        // data gives an empty map.
        return if (response.data != null) {
            val authCode = tokenStatus(response.data.authCode)
            mapOf("ac" to authCode)
        } else {
            emptyMap()
        }
    }

    /**
     * 令牌只记录是否为空，不记录内容
     */
    private fun tokenStatus(token: String?): String {
        // For example, null and "" both yield empty, while " " yields not empty, since
        // isNullOrEmpty does not trim.
        return if (token.isNullOrEmpty()) "empty" else "not empty"
    }
}
