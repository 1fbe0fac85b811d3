/*
 * Turns JSON strings from the remote control side into calls on the listeners held by a
 * ControlSession. handleResponse parses a numeric response type into a typed Response and passes
 * its data to every listener. handleRequest parses a RequestBody and does one of three things: it
 * notifies listeners, answers a car-binding query with a result map, or, for authorization, checks
 * the user statement and account agreement on a background coroutine. Listener iteration always
 * happens while holding the session's monitor, so code that changes session.listeners must lock
 * the same object to stay consistent. Parse errors and listener errors are caught and logged, not
 * thrown to the caller.
 */
package com.oplus.carlink.data.controlsdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.util.b_2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.RequestBody
import com.oplus.carlink.domain.entity.control.RequestType
import com.oplus.carlink.domain.entity.control.Response
import com.oplus.carlink.domain.entity.control.SwitchCarResult
import com.oplus.carlink.utils.CarActivityUtils
import carstate.AppStateStore
import controlsession.ControlSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import remote.RemoteProcessor
import app.CarStatusUtils

/**
 * The session is the only shared state here: it supplies the listeners, carId, carBindChecker and
 * the requestTypes set that records a pending authorization.
 */
class RemoteProcessorImpl(private val session: ControlSession) : RemoteProcessor {

    /**
     * Nothing is parsed until the user statement has been accepted, so responses that arrive
     * earlier are dropped, not queued. Types 1, 2, 4, 5, 6 and 7 map to car info, car status,
     * control message, car info list, car status list and switch-car result. Any other type,
     * including 3, falls through the when without a log.
     */
    override fun handleResponse(responseType: Int, json: String?) {
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            LogUtils2.w(TAG, "Not agree user statement")
            return
        }
        try {
            if (json == null) {
                LogUtils2.e(TAG, "current response json is null")
                return
            }
            when (responseType) {
                1 -> {
                    // A new Gson is built on each call. The TypeToken keeps the generic argument,
                    // so data is deserialized as CarInfo rather than a generic map.
                    val response = Gson().fromJson<Response<CarInfo>>(
                        json, object : TypeToken<Response<CarInfo>>() {}.type
                    )
                    LogUtils2.d(TAG, "carInfo response = $response")
                    // The session lock is held during the callbacks, so a listener that blocks
                    // here also blocks other threads notifying or editing the same session.
                    synchronized(session) {
                        session.listeners.forEach { it.onCarInfo(response.data) }
                    }
                }

                2 -> {
                    val response = Gson().fromJson<Response<CarStatus>>(
                        json, object : TypeToken<Response<CarStatus>>() {}.type
                    )
                    LogUtils2.d(TAG, "carStatus response = $response")
                    synchronized(session) {
                        session.listeners.forEach { it.onCarStatus(response.data) }
                    }
                }

                4 -> {
                    val response = Gson().fromJson<Response<ControlMessage>>(
                        json, object : TypeToken<Response<ControlMessage>>() {}.type
                    )
                    LogUtils2.d(TAG, "controlMessage response = $response")
                    synchronized(session) {
                        session.listeners.forEach { it.onControlMessage(response.data) }
                    }
                }

                5 -> {
                    val response = Gson().fromJson<Response<List<CarInfo>>>(
                        json, object : TypeToken<Response<List<CarInfo>>>() {}.type
                    )
                    LogUtils2.d(TAG, "carInfo list response = $response")
                    synchronized(session) {
                        session.listeners.forEach { it.onCarInfoList(response.data) }
                    }
                }

                6 -> {
                    val response = Gson().fromJson<Response<List<CarStatus>>>(
                        json, object : TypeToken<Response<List<CarStatus>>>() {}.type
                    )
                    LogUtils2.d(TAG, "carStatus list response = $response")
                    synchronized(session) {
                        session.listeners.forEach { it.onCarStatusList(response.data) }
                    }
                }

                7 -> {
                    val response = Gson().fromJson<Response<SwitchCarResult>>(
                        json, object : TypeToken<Response<SwitchCarResult>>() {}.type
                    )
                    LogUtils2.d(TAG, "switchCarResult response = $response")
                    synchronized(session) {
                        session.listeners.forEach { it.onSwitchCarResult(response.data) }
                    }
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable covers malformed JSON and exceptions thrown inside listener
            // callbacks. A listener that throws stops the remaining listeners in that loop from
            // being called.
            LogUtils2.e(TAG, "handle control response error: ${t.message}")
        }
    }

    /**
     * Only the two car-binding checks return data; every other path, including failures and
     * unknown types, returns an empty map. For AUTH the map is returned before the coroutine runs,
     * so callers cannot learn the outcome from it.
     */
    override fun handleRequest(json: String): Map<String, String> {
        try {
            val requestBody = Gson().fromJson(json, RequestBody::class.java)
            when (requestBody.requestType) {
                RequestType.AUTH -> {
                    // The work runs on a new IO scope that is not kept anywhere, so it cannot be
                    // cancelled from here and can outlive this call.
                    CoroutineScope(Dispatchers.IO).launch {
                        // Authorization is skipped only when the app state for this car is true
                        // and the origin is 0. A missing entry or false continues to the agreement
                        // check.
                        if (AppStateStore.getStatusMap()[session.carId] == true) {
                            if (CarActivityUtils.getFromOrigin() == 0) {
                                LogUtils2.i(TAG, "current is not in auth status, just return")
                                return@launch
                            }
                        }

                        // Both the stored statement flag and the account agreement must hold. If
                        // either fails, the user is sent to the statement page instead.
                        if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault &&
                            AccountManager.getInstance().checkAgreement()
                        ) {
                            synchronized(session) {
                                session.listeners.forEach { it.onUserStatementAgreed() }
                            }
                        } else {
                            LogUtils2.e(TAG, "Not Agree UserStatement")
                            if (CarStatusUtils.applicationContext == null) {
                                LogUtils2.i("ApplicationHelper", "current application context is null")
                            }
                            // When the context is null, no page is started and AUTH is not
                            // recorded, so the request is dropped after the log.
                            val applicationContext: Context? = CarStatusUtils.applicationContext
                            // Open the user statement page so the user can agree, then remember the pending request
                            applicationContext?.let {
                                val carId = session.carId
                                val intent = Intent().apply {
                                    `package` = it.packageName
                                    val channelStatementParam = ChannelStatementParam(
                                        type = "userStatement",
                                        needJsonDecode = true,
                                        action = "showLoginAccountDialog",
                                        carId = carId
                                    )
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    data = Uri.parse("card://link.example/statement").buildUpon()
                                        .appendQueryParameter(
                                            "operation", "agree"
                                        )
                                        .appendQueryParameter(
                                            "param", b_2.z(channelStatementParam)
                                        )
                                        .build()
                                }
                                ComponentUtils.startActivitySafely(it, intent)
                                // AUTH is recorded once the page start has been attempted, whether
                                // or not the activity actually launched.
                                session.requestTypes.add(RequestType.AUTH)
                            }
                        }
                    }
                }

                RequestType.ACCOUNT_EXPIRED -> {
                    synchronized(session) {
                        session.listeners.forEach { it.onAccountExpired() }
                    }
                }

                RequestType.CHECK_CAR_BIND -> {
                    // A missing checker counts as unbound, so the caller gets "-1". For example, a
                    // bound car gives {KEY_RESULT_CODE=1} and an unbound car gives
                    // {KEY_RESULT_CODE=-1}.
                    val isCarBound = session.carBindChecker?.isCarBound() ?: false
                    return mapOf("KEY_RESULT_CODE" to if (isCarBound) "1" else "-1")
                }

                RequestType.CHECK_CAR_BIND_WITH_CAR_ID -> {
                    // requestBody.params is passed unchanged to the checker to identify which car
                    // to test.
                    val isCarBound =
                        session.carBindChecker?.isCarBoundWithCarId(requestBody.params) ?: false
                    return mapOf("KEY_RESULT_CODE" to if (isCarBound) "1" else "-1")
                }

                RequestType.SUBSCRIBE -> {
                    synchronized(session) {
                        session.listeners.forEach { it.onSubscribed() }
                    }
                }

                RequestType.CAR_CONTROL_CONNECTED -> {
                    synchronized(session) {
                        session.listeners.forEach { it.onCarControlConnected() }
                    }
                }

                RequestType.UNBIND -> {
                    synchronized(session) {
                        session.listeners.forEach { it.onUnbound() }
                    }
                }

                else -> {
                    // Unknown request types are logged and answered with the empty map below.
                    LogUtils2.w(TAG, "don't define this request type")
                }
            }
        } catch (t: Throwable) {
            // A JSON parse failure lands here, so a malformed request also gets an empty map.
            LogUtils2.e(TAG, "handle control request error: ${t.message}")
        }
        return emptyMap()
    }

    companion object {
        /**
         * Log tag shared by every message in this class.
         */
        private const val TAG = "RemoteProcessorImpl"
    }
}
