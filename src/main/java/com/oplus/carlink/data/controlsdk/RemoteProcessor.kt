/*
 * Turns messages for one control agent into calls on that agent's control callbacks.
 * handleResponse decodes a JSON response by its numeric code into the matching Response payload
 * type and passes the payload data to each callback. handleRequest decodes a RequestBody and
 * either answers a bind check with a result-code map or passes the request on to the callbacks.
 * Every pass over the callbacks holds the agent's monitor, so those passes are serialized per
 * agent. Parse and callback failures are logged and swallowed, so callers never see an exception.
 */
package com.oplus.carlink.data.controlsdk

import app.CarStatusUtils
import app.control.ControlAgent
import h7.RusUtils
import app.cache.JsonCacheManager
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.RequestBody
import com.oplus.carlink.domain.entity.control.RequestType
import com.oplus.carlink.domain.entity.control.Response
import com.oplus.carlink.domain.entity.control.SwitchCarResult
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logErrorWithTag
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.carlink.domain.utils.logWarning
import com.oplus.carlink.utils.CarActivityUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class RemoteProcessor(
    val agent: ControlAgent
) {
    companion object {
        private const val TAG = "RemoteProcessorImpl"
    }

    /**
     * The codes map to payloads as follows: 1 to CarInfo, 5 to a list of CarInfo, 2 to CarStatus,
     * 4 to ControlMessage, 6 to a list of CarStatus, and 7 to SwitchCarResult. Any other code,
     * such as 3, is ignored without a log line.
     */
    fun handleResponse(code: Int, json: String?) {
        // This gate comes before the null check and the parsing, so nothing about the payload is
        // handled until the user statement is accepted.
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            logWarning(TAG, "Not agree user statement")
            return
        }

        try {
            if (json == null) {
                logErrorWithTag(TAG, "current response json is null")
                return
            }
            when (code) {
                1 -> {
                    // The anonymous TypeToken keeps the full generic type. Gson needs it to build
                    // a CarInfo inside Response rather than a generic map.
                    val response = Gson().fromJson<Response<CarInfo>>(
                        json, object : TypeToken<Response<CarInfo>>() {}.type
                    )
                    logDebugLong(TAG, "carInfo response = $response")
                    // Each callback gets the same decoded object, and callbacks run one after
                    // another while the agent lock is held.
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onCarInfo(response.data)
                        }
                    }
                }

                5 -> {
                    val response = Gson().fromJson<Response<List<CarInfo>>>(
                        json, object : TypeToken<Response<List<CarInfo>>>() {}.type
                    )
                    logDebugLong(TAG, "carInfo list response = $response")
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onCarInfoList(response.data)
                        }
                    }
                }

                2 -> {
                    val response = Gson().fromJson<Response<CarStatus>>(
                        json, object : TypeToken<Response<CarStatus>>() {}.type
                    )
                    logDebugLong(TAG, "carStatus response = $response")
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onCarStatus(response.data)
                        }
                    }
                }

                4 -> {
                    val response = Gson().fromJson<Response<ControlMessage>>(
                        json, object : TypeToken<Response<ControlMessage>>() {}.type
                    )
                    logDebugLong(TAG, "controlMessage response = $response")
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onControlMessage(response.data)
                        }
                    }
                }

                6 -> {
                    val response = Gson().fromJson<Response<List<CarStatus>>>(
                        json, object : TypeToken<Response<List<CarStatus>>>() {}.type
                    )
                    logDebugLong(TAG, "carStatus list response = $response")
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onCarStatusList(response.data)
                        }
                    }
                }

                7 -> {
                    val response = Gson().fromJson<Response<SwitchCarResult>>(
                        json, object : TypeToken<Response<SwitchCarResult>>() {}.type
                    )
                    logDebugLong(TAG, "switchCarResult response = $response")
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onSwitchCarResult(response.data)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable also covers exceptions thrown by callbacks. If one callback
            // throws, the callbacks after it receive nothing for this response.
            logErrorWithTag(TAG, "handle control response error: " + e.message)
        }
    }

    /**
     * Only the two bind checks return a non-empty map. Every other path, including errors, ends at
     * the empty map at the bottom.
     */
    fun handleRequest(json: String): Map<String, String> {
        try {
            val requestBody = Gson().fromJson(json, RequestBody::class.java)

            when (requestBody.requestType) {
                RequestType.CHECK_CAR_BIND -> {
                    // A null checker counts as not ready. So an agent that unregisterAgent has
                    // reset answers "-1", and a ready checker gives "1".
                    val result = (if (agent.checker?.isServiceReady() == true) 1 else -1).toString()
                    return mapOf("KEY_RESULT_CODE" to result)
                }

                RequestType.CHECK_CAR_BIND_WITH_CAR_ID -> {
                    // The raw params of the request are passed to hasCar. A missing checker or a
                    // false answer both give "-1".
                    val result = (if (agent.checker?.hasCar(requestBody.params) == true) 1 else -1).toString()
                    return mapOf("KEY_RESULT_CODE" to result)
                }

                // After the callbacks run, control falls out of the when and returns the empty
                // map.
                RequestType.SUBSCRIBE -> {
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onSubscribe()
                        }
                    }
                }

                RequestType.UNBIND -> {
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onUnbind()
                        }
                    }
                }

                RequestType.CAR_CONTROL_CONNECTED -> {
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onCarControlConnected()
                        }
                    }
                }

                RequestType.AUTH -> {
                    // AUTH is decided in a new IO coroutine, so handleRequest returns the empty
                    // map before onAuth or the statement page happens.
                    CoroutineScope(Dispatchers.IO).launch {
                        val disableAuthFromApp = RusUtils.disableAuthFromApp
                        // An empty map causes the persisted data to be loaded with the application
                        // context before the wait and the checks below.
                        if (disableAuthFromApp.isEmpty()) {
                            val context = CarStatusUtils.applicationContext
                            RusUtils.loadSavedData(context)
                        }
                        RusUtils.waitForRus2()
                        // 判断是否在认证页面
                        val isCurrentInAuthStatus = CarActivityUtils.getFromOrigin() != 0
                        // The early return happens only when this company is flagged true and the
                        // origin is 0. A missing entry, a false flag or a non-zero origin lets the
                        // request go on to the login checks.
                        if (disableAuthFromApp[agent.companyId] == true && !isCurrentInAuthStatus) {
                            logInfo(TAG, "current is not in auth status, just return")
                            return@launch
                        }
                        // Either a missing statement acceptance or a missing login sends the user
                        // to the statement page instead of calling onAuth.
                        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault ||
                            !AccountManager.instance.isLogin()
                        ) {
                            logErrorWithTag(TAG, "Not Agree UserStatement")
                            // Open the user statement page so the user can agree and log in
                            val context = CarStatusUtils.applicationContext
                            val intent = Intent()
                            // Setting the package limits the intent to activities of this app.
                            intent.setPackage(context.packageName)
                            val param = ChannelStatementParam(
                                "userStatement", true, "showLoginAccountDialog", companyId = agent.companyId
                            )
                            // The start comes from the application context rather than an
                            // Activity, so Android requires a new task.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // The page receives operation=agree and the statement parameters as
                            // JSON, including the agent's company id.
                            intent.data = Uri.parse("card://app.example/statement").buildUpon()
                                .appendQueryParameter("operation", "agree")
                                .appendQueryParameter("param", JsonCacheManager.toJson(param))
                                .build()
                            ComponentUtils.startActivitySafely(context, intent)
                            // AUTH is added to the agent's request types only on this path, after
                            // the page launch is attempted.
                            agent.requestTypes.add(RequestType.AUTH)
                            return@launch
                        }
                        // This is reached only when the company is not blocked from auth, the
                        // statement is accepted and the user is logged in.
                        synchronized(agent) {
                            agent.controlCallbacks.forEach { callback ->
                                    callback.onAuth()
                                }
                        }
                    }
                }

                RequestType.ACCOUNT_EXPIRED -> {
                    synchronized(agent) {
                        agent.controlCallbacks.forEach { callback ->
                            callback.onAccountExpired()
                        }
                    }
                }

                else -> {
                    // Request types with no branch are only logged and get the empty map.
                    logWarning(TAG, "don't define this request type")
                }
            }
        } catch (e: Throwable) {
            // Malformed JSON and exceptions thrown by callbacks end up here, and the caller gets
            // the empty map.
            logErrorWithTag(TAG, "handle control request error: " + e.message)
        }
        return emptyMap()
    }
}
