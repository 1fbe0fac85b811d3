/*
 * Routes car-control requests to the exported control SDK service through one singleton. Each
 * request is a CarStateListener passed to safeCall, which connects to the service and runs the
 * listener's execute against the connected client. Results reach the caller's CarControlCallback,
 * and a failure to connect or to execute is reported as error -1 with empty texts.
 * dismissCarAlerts wraps this callback flow in a suspending call on the IO dispatcher.
 */
package com.heytap.opluscarlink

import android.content.Intent
import app.CarStatusUtils.applicationContext
import callback.ResultParser
import com.google.gson.Gson
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.controlsdk.CarControlCenterHelper
import com.oplus.carlink.controlsdk.CarControlCenterHelper.CarStateListener
import com.oplus.carlink.controlsdk.ControlSdkConnector
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.exception.ApiException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.withContext
import org.torderen.android.digitalkey.UaData
import kotlinx.coroutines.Dispatchers

object CarLinkCarControlCenter : CarControlCenterHelper() {
    /** The object itself, for the callers that reach it as an instance. */
    @JvmField
    val instance: CarLinkCarControlCenter = this

    /** Parses the key UA reply: the minutes, -1 (and UA off) when absent. */
    val callbackExecutor = ResultParser { data ->
        val minutes = data.toIntOrNull() ?: -1
        // For example, "15" gives UaData(15, true), while "abc" fails toIntOrNull and gives
        // UaData(-1, false).
        UaData(minutes, minutes != -1)
    }

    /** Parses the get_company_info reply. */
    val dispatcher = ResultParser { data -> Gson().fromJson(data, CompanyInfo::class.java) }

    /**
     * Built on first use, so applicationContext must be set by then; the intent names the exported
     * service class explicitly.
     */
    private val serviceConnector by lazy {
        ControlSdkConnector(
            applicationContext,
            Intent("oplus.intent.action.carlink.SDK_EXPORTED_SERVICE").apply {
                setClassName(
                    "com.heytap.opluscarlink",
                    "com.heytap.opluscarlink.carcontrol.export.ControlSDKService"
                )
            }
        )
    }

    /**
     * Wraps the callback in a ControlRequestAdapter with 0 and the car id, then sends it through
     * safeCall.
     */
    fun requestCarInfo(carId: String, callback: CarControlCallback<UaData>) {
        safeCall(
            carControlCallback = callback,
            ControlRequestAdapter(0, carId, callback)
        )
    }

    override fun safeCall(
        carControlCallback: CarControlCallback<*>,
        callback: CarStateListener
    ) {
        serviceConnector.connect(object : ControlSdkConnector.ConnectionListener {
            override fun onConnected(carControl: ICarControlCenterClient) {
                // An exception thrown by execute is caught here and becomes onError(-1, "", ""),
                // so its cause is not passed on.
                runCatching {
                    callback.execute(carControl)
                }.onFailure {
                    carControlCallback.onError(-1, "", "")
                }
            }

            override fun onConnectFailed(errCode: Int) {
                carControlCallback.onError(-1, "", "")
            }
        })
    }
}

suspend fun dismissCarAlerts(
    dismissSourceType: DismissSourceType,
    carAlerts: List<CalnoMex>
) = withContext(Dispatchers.IO) {
    // The same callback object is both the request's callback and the resume hook. A result
    // resumes with Unit, and an error from safeCall, for example onError(-1, "", ""), is thrown
    // from this suspend call as ApiException(-1, "", "").
    suspendCoroutine<Unit> {
        val callback = object : CarControlCallback<Void> {
            override fun onResult(result: Void?) {
                it.resume(Unit)
            }

            override fun onError(errCode: Int, errorMsg: String, additionalInfo: String) {
                it.resumeWithException(ApiException(errCode, errorMsg, additionalInfo))
            }
        }
        CarLinkCarControlCenter.safeCall(
            carControlCallback = callback,
            DismissAlertsRequest(
                dismissSourceType = dismissSourceType,
                carAlerts = carAlerts,
                callback = callback
            )
        )
    }
}
