/*
 * Exposes the account backup operations as callback-based static methods: ticket login, encrypted
 * guid lookup, ticket request and ticket save. init must run first, because the other public
 * methods read the lateinit application context, and reading it earlier throws. loginByTicket,
 * requestEncryptGuid and saveTicket each build an IpcRequest with their own request type, pass it
 * to AcRequestHelper.sendRequest, and rewrap the reply into an AcApiResponse for the caller.
 * requestTicket instead validates its inputs on the worker pool and resolves the host, package
 * signature and app key locally. It then sends an HTTP request through RetrofitHelper, and
 * onServiceTicketResponse normalises the reply. A null callback makes any of these methods return
 * without doing anything.
 */
package com.platform.usercenter.movehome.ams.api

import android.content.Context
import android.text.TextUtils
import com.calnotec.DeviceInfoProvider
import com.calnotec.RetrofitApi
import com.calnotec.RetrofitHelper
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.bean.AcEncryptGuidResponse
import com.platform.usercenter.account.ams.bean.AcSaveTicketRequestBean
import com.platform.usercenter.account.ams.bean.AcSaveTicketResponse
import com.platform.usercenter.account.ams.bean.AcTicketLoginResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.IpcRequest
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.basic.annotation.Keep
import com.platform.usercenter.common.util.AcAppHelper
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper
import com.platform.usercenter.common.util.AcThreadPoolUtils
import com.platform.usercenter.movehome.ams.api.bean.AcGetTicketBean
import com.platform.usercenter.tools.json.JsonUtil

@Keep()
object AcAccountBackupManager {

    /**
     * Set by init to the application context, so holding it in this singleton does not keep an
     * Activity alive.
     */
    private lateinit var mContext: Context

    private const val TAG = "AcAccountBackupManager"

    /**
     * Success with data is reported under ResponseEnum.SUCCESS's code and remark instead of the
     * server's. Any other reply keeps the server's code and message but drops the data, so callers
     * see null data on every failure.
     */
    private fun onServiceTicketResponse(
            callback: AcCallback<AcApiResponse<AcGetTicketBean.Response>>, response: AcApiResponse<*>) {
        if (response.isSuccess && response.data != null) {
            val res = ResponseEnum.SUCCESS
            val data = response.data as AcGetTicketBean.Response
            callback.call(AcApiResponse(res.code, res.remark, data))
        } else {
            callback.call(AcApiResponse(response.code, response.msg, null))
        }
    }

    /**
     * 初始化。
     */
    @JvmStatic
    fun init(context: Context) {
        AcAppHelper.init(context)
        mContext = context.applicationContext
    }


    /**
     * 基于ticket登录账号。
     */
    @JvmStatic
    fun loginByTicket(callback: AcCallback<AcApiResponse<Any?>>?) {
        // A missing callback ends the call silently, since there is nowhere to report an error.
        if (callback == null) {
            AcLogUtil.i(TAG, "ticket and callback can't be null")
            return
        }

        val ipcRequest = IpcRequest()
        // The request type selects the operation handled behind sendRequest; requestEncryptGuid
        // and saveTicket use their own values.
        ipcRequest.requestType = -1005
        AcRequestHelper.sendRequest(false,
                mContext,
                ipcRequest,
                AcEnvUtil.getBasicInfo(mContext),
                AcTicketLoginResponse::class.java,
                "",
                false,
                object : AcCallback<Any?> {
                    override fun call(response: Any?) {
                        // Only the code and message are passed on; the parsed response body is
                        // dropped, so the caller's data is always null.
                        val result = response as AcApiResponse<Any?>
                        AcLogUtil.i(TAG, "loginByTicket : code= ${result.code} msg= ${result.msg}")
                        callback.call(AcApiResponse(result.code, result.msg, null))
                    }
                }
        )
    }


    /**
     * 从UC获取加密的guid。
     */
    @JvmStatic
    fun requestEncryptGuid(callback: AcCallback<AcApiResponse<String>>?) {
        if (callback == null) {
            AcLogUtil.i(TAG, "callback can't be null")
            return
        }
        val ipcRequest = IpcRequest()
        ipcRequest.requestType = -1006
        val basicInfo = AcEnvUtil.getBasicInfo(mContext)
        AcRequestHelper.sendRequest(false, mContext, ipcRequest, basicInfo,
                AcEncryptGuidResponse::class.java,
                "",
                false, object : AcCallback<Any?> {
            override fun call(response: Any?) {
                val entity: AcApiResponse<AcEncryptGuidResponse?> = response as AcApiResponse<AcEncryptGuidResponse?>
                AcLogUtil.i(TAG, "requestEncryptGuid: ${entity.msg}")
                // The guid string is unwrapped from the response body only when the call succeeded
                // and a body exists; otherwise data is null while the code and message are kept.
                if (entity.isSuccess && entity.data != null) {
                    callback.call(AcApiResponse(entity.code, entity.msg, entity.data!!.encryptGuid))
                } else {
                    callback.call(AcApiResponse(entity.code, entity.msg, null))
                }
            }
        })
    }


    /**
     * requestServiceTicket
     * 请求ticket
     */
    private fun requestServiceTicket(context: Context, baseUrl: String?, request: AcGetTicketBean.Request, callback: AcCallback<AcApiResponse<AcGetTicketBean.Response>>) {
        // The base URL is the host from the local auth lookup, and the HTTP reply is handed to
        // onServiceTicketResponse, which builds the caller's response.
        val retrofitApi = RetrofitHelper.getInstance(context).getRetrofitApi(baseUrl, RetrofitApi::class.java)
        RetrofitHelper.getInstance(context).handleRetrofitCall(retrofitApi.getServiceTicket(request), null) { response ->
            onServiceTicketResponse(callback, response)
        }
    }


    /**
     * 申请ticket。
     */
    @JvmStatic
    fun requestTicket(
            context: Context?,
            guid: String?,
            extraInfo: String?,
            pwdCheckSuccess: Boolean,
            token: String?,
            appId: String?,
            callback: AcCallback<AcApiResponse<AcGetTicketBean.Response>>?) {
        // All checks and local lookups run on the worker pool, so this method returns at once and
        // validation failures are reported to the callback from a worker thread.
        AcThreadPoolUtils.runOnWorkerThread(Runnable {
            if (callback == null) {
                AcLogUtil.i(TAG, "callback can't be null")
                return@Runnable
            }
            if (context == null) {
                AcLogUtil.i(TAG, "context can't be null")
                callback.call(AcApiResponse(ResponseEnum.BACKUP_CONTEXT_IS_NULL.getCode(), ResponseEnum.BACKUP_CONTEXT_IS_NULL.getRemark(), null))
                return@Runnable
            }
            // Checks run in a fixed order (context, guid, token, appId, then the password flag),
            // and only the first failure is reported. For example, an empty guid together with an
            // empty token yields only BACKUP_GUID_IS_NULL. TextUtils.isEmpty treats null and an
            // empty string alike.
            if (TextUtils.isEmpty(guid)) {
                AcLogUtil.i(TAG, "guid can't be null")
                callback.call(AcApiResponse(ResponseEnum.BACKUP_GUID_IS_NULL.getCode(), ResponseEnum.BACKUP_GUID_IS_NULL.getRemark(), null))
                return@Runnable
            }
            if (TextUtils.isEmpty(token)) {
                AcLogUtil.i(TAG, "token can't be null")
                callback.call(AcApiResponse(ResponseEnum.BACKUP_TOKEN_IS_NULL.getCode(), ResponseEnum.BACKUP_TOKEN_IS_NULL.getRemark(), null))
                return@Runnable
            }
            if (TextUtils.isEmpty(appId)) {
                AcLogUtil.i(TAG, "appid can't be null")
                callback.call(AcApiResponse(ResponseEnum.BACKUP_APPID_IS_NULL.getCode(), ResponseEnum.BACKUP_APPID_IS_NULL.getRemark(), null))
                return@Runnable
            }

            if (!pwdCheckSuccess) {
                AcLogUtil.i(TAG, "Password verify failed")
                callback.call(AcApiResponse(ResponseEnum.BACKUP_PASSWORD_VERIFY_FAIL.getCode(), ResponseEnum.BACKUP_PASSWORD_VERIFY_FAIL.getRemark(), null))
                return@Runnable
            }

            AcLogUtil.i(TAG, "isPasswordVerified : ${pwdCheckSuccess} appid: $appId")

            // Reads the package signature and the host through a local request keyed by appId.
            // This uses mContext, so init must already have run even though a context argument was
            // passed.
            val authResponse: AuthResponse? = AcRequestHelper.sendLocalRequest(mContext, "AuthLocal", appId, AuthResponse::class.java)
            // A missing auth response or signature falls back to an empty string, as does a
            // missing app config for appKey below, so the request is still sent.
            val basePkg: String = if (authResponse != null && authResponse.pkgSign != null) authResponse.pkgSign else ""
            val appConfig = AcAccountManager.getConfig(appId)
            val appKey = if (appConfig != null) appConfig.appKey else ""
            val envInfo = AcEnvUtil.getEnvInfo(context, appId, appKey, basePkg, extraInfo)
            // The device id is taken from the context passed in, not from mContext.
            val request = AcGetTicketBean.Request(token, guid, envInfo, appKey, DeviceInfoProvider.getInstance(context).getDeviceId())
            requestServiceTicket(context, authResponse?.host, request, callback)
        })
    }


    /**
     * 保存ticket
     */
    @JvmStatic
    fun saveTicket(ticket: String?, ctaValid: Boolean, callback: AcCallback<AcApiResponse<Any?>>?) {
        if (callback == null) {
            AcLogUtil.i(TAG, "callback can't be null")
            return
        }
        // Null and empty tickets both get BACKUP_TICKET_IS_NULL, with no IPC sent.
        if (TextUtils.isEmpty(ticket)) {
            AcLogUtil.i(TAG, "ticket can't be empty")
            callback.call(AcApiResponse(ResponseEnum.BACKUP_TICKET_IS_NULL.getCode(), ResponseEnum.BACKUP_TICKET_IS_NULL.getRemark(), null))
            return
        }
        
        AcLogUtil.i(TAG, "needCta: ${ctaValid}")

        // The ticket and the CTA flag travel as JSON in the request params; the other IPC requests
        // here set no params.
        val paramsJson = JsonUtil.toJson(AcSaveTicketRequestBean(ticket, ctaValid))

        val ipcRequest = IpcRequest()
        ipcRequest.requestType = -1004
        ipcRequest.setParamsJson(paramsJson)

        AcRequestHelper.sendRequest(false,
                mContext,
                ipcRequest,
                AcEnvUtil.getBasicInfo(mContext),
                AcSaveTicketResponse::class.java,
                "",
                false,
                object : AcCallback<Any?> {
                    override fun call(response: Any?) {
                        val result = response as AcApiResponse<Any?>
                        AcLogUtil.i(TAG, "loginByTicket : code= ${result.code} msg= ${result.msg}")
                        // As in loginByTicket, only the code and message reach the caller, and
                        // data is always null.
                        callback.call(AcApiResponse(result.code, result.msg, null))
                    }
                }
        )
    }
}
