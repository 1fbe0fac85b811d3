/*
 * Routes calls named by a string to task objects, running each on a background coroutine and
 * reporting any failure through the caller's ICallback as a bundle holding "code" and
 * "error_message". initialize must run first: it stores the application context, starts
 * CarStateManager, fills the map from method name to task factory, and only then sets
 * initializedState, which request checks before the lookup. Each request builds a fresh task from
 * its factory and passes the params and callback to handleMethod. dispose revokes read grants on
 * content URIs recorded in AbstractHandleMethodTask.grantedUris, then clears that map.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.CarControlTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.CheckPermissionTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.ConnectCarTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.DismissCarAlertsTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetCarInfoTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetCarListTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetCarStatusTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetCompanyInfoTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetCurrentCarTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetServiceStatusTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GetUaDataTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.GrantPermissionTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.HasCarBindingTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.IsCompanySupportTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.SetBleDisabledTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.SetKeyUAEnabledTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.ShowCtaTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.StartCarBindingTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.UnbindCarTask
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.ICallback
import com.oplus.carlink.controlsdk.Constant
import com.oplus.carlink.domain.exception.TaskException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The object holds only the application context taken in initialize.
 */
@SuppressLint("StaticFieldLeak")
object CarLinkSDKManager : DisposableHandle {

    /**
     * Assigned once, inside the first initialize call; reading it earlier throws, which is why
     * dispose checks runningState first.
     */
    lateinit var context: Application

    /**
     * A null code becomes -1, and a null message is looked up from the final code, so
     * buildFailureBundle(null, null) yields code -1 with Constant's message for -1.
     */
    private fun buildFailureBundle(code: Int?, errorMessage: String?): Bundle {
        val failCode = code ?: -1
        val failMessage = errorMessage ?: Constant.getErrorMessageByCode(failCode)
        LogUtils2.logDebugLong("CarLinkSDKManager", "buildFailed: $failCode, $failMessage")
        return bundleOf(
            "code" to failCode,
            "error_message" to failMessage
        )
    }

    /**
     * Becomes true at the start of the first initialize and is never reset here, so later
     * initialize calls do nothing.
     */
    val runningState = MutableStateFlow(false)

    /**
     * Becomes true only after every factory is registered; until then request answers with code
     * -1, even while runningState is already true.
     */
    val initializedState = MutableStateFlow(false)

    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the other requests running
     * in this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * A plain HashMap that is written only inside initialize, before initializedState is set, and
     * is read by request afterwards.
     */
    private val taskFactories = hashMapOf<String, () -> AbstractHandleMethodTask<*>>()

    fun initialize(context: Context) {
        // The atomic compareAndSet lets only one caller run the setup, even when initialize is
        // called from several threads at once.
        if (runningState.compareAndSet(false, true)) {
            CarLinkSDKManager.context = context.applicationContext as Application

            // 初始化车联状态管理器
            CarStateManager.getInstance().initManager()

            // Captured by every factory lambda below, so each task gets the same Application.
            val application = CarLinkSDKManager.context

            // Each factory builds a new task per request, so tasks share no instance state between
            // calls.
            taskFactories["get_service_status"] =
                { GetServiceStatusTask(application) }

            taskFactories["is_company_support"] =
                { IsCompanySupportTask(application) }

            taskFactories["get_car_list"] =
                { GetCarListTask(application) }

            taskFactories["get_current_car"] =
                { GetCurrentCarTask(application) }

            taskFactories["start_car_binding"] =
                { StartCarBindingTask(application) }

            taskFactories["unbind_car"] =
                { UnbindCarTask(application) }

            taskFactories["get_car_info"] =
                { GetCarInfoTask(application) }

            taskFactories["get_car_status"] =
                { GetCarStatusTask(application) }

            taskFactories["car_control"] =
                { CarControlTask(application) }

            taskFactories["has_car_binding"] =
                { HasCarBindingTask(application) }

            taskFactories["show_cta"] =
                { ShowCtaTask(application) }
            // Keys are matched exactly against the caller's method string, so both the plain names
            // and the "CarLinkCarControlCenter." names must be sent verbatim.
            taskFactories["CarLinkCarControlCenter.setKeyUAEnabled"] =
                { SetKeyUAEnabledTask(application) }

            taskFactories["CarLinkCarControlCenter.getKeyUAEnabled"] =
                { GetUaDataTask(application) }

            taskFactories["get_company_info"] =
                { GetCompanyInfoTask(application) }
            taskFactories["CarLinkCarControlCenter.grantPermission"] =
                { GrantPermissionTask(application) }

            taskFactories["CarLinkCarControlCenter.checkPermission"] =
                { CheckPermissionTask(application) }

            taskFactories["CarLinkCarControlCenter.setBleDisabled"] =
                { SetBleDisabledTask(application) }

            taskFactories["CarLinkCarControlCenter.connectCar"] =
                { ConnectCarTask(application) }

            taskFactories["CarLinkCarControlCenter.dismissCarAlerts"] =
                { DismissCarAlertsTask(application) }

            // Set last, so a request that sees true also sees the complete map.
            initializedState.value = true
            LogUtils2.logDebugLong("CarLinkSDKManager", "initialize ${initializedState.value}")
        }
    }

    fun request(method: String, params: Bundle, callback: ICallback) {
        scope.launch {
            try {
                LogUtils2.logDebugLong(
                    "CarLinkSDKManager",
                    "request $method,${runningState.value},${initializedState.value}"
                )
                if (params.size() > 0) {
                    params.keySet().forEach { key ->
                        LogUtils2.logDebugLong(
                            "CarLinkSDKManager",
                            "key: $key, value: ${params[key]}"
                        )
                    }
                } else {
                    LogUtils2.logDebugLong("CarLinkSDKManager", "params is empty")
                }
                // Rejects calls that arrive before setup has finished, using code -1.
                if (!initializedState.value) {
                    throw TaskException(
                        -1,
                        "CarLinkManager is not initialized"
                    )
                }

                // An unknown method name fails with code 10006, for example "foo is not support".
                val taskFactory = taskFactories[method] ?: throw TaskException(
                    10006,
                    "$method is not support"
                )
                val task = taskFactory()
                // Any exception thrown out of handleMethod lands in the catch below and is sent to
                // the same callback as a failure bundle.
                task.handleMethod(params, callback)
            } catch (e: Throwable) {
                // Failures while reporting the error back to the caller are ignored.
                try {
                    LogUtils2.logErrorWithThrowable("CarLinkSDKManager", "request error", e)
                    // TaskException keeps its own code, a coroutine timeout maps to 10004, and
                    // every other Throwable maps to -1; in each case the exception message is used
                    // when it is not null.
                    callback.onResult(
                        when (e) {
                            is TaskException -> {
                                buildFailureBundle(e.code, e.message)
                            }

                            is TimeoutCancellationException -> {
                                buildFailureBundle(10004, e.message)
                            }

                            else -> {
                                buildFailureBundle(-1, e.message)
                            }
                        }
                    )
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    override fun dispose() {
        // Skipped when initialize never ran, because context would still be unassigned.
        if (runningState.value) {
            val application = context
            // Holds the map's monitor while iterating and clearing it.
            synchronized(AbstractHandleMethodTask.grantedUris) {
                // runCatching swallows any exception, so if a revoke call throws partway through,
                // the remaining URIs are not revoked and the clear below is not reached.
                runCatching {
                    // Revoke read grants on content URIs handed out to other packages.
                    for ((packageName, uris) in AbstractHandleMethodTask.grantedUris) {
                        for (uri in uris) {
                            // Only content URIs are revoked; entries with any other scheme are
                            // simply dropped by the clear.
                            if (uri.scheme == "content") {
                                application.revokeUriPermission(
                                    packageName,
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                            }
                        }
                    }
                    // Empties the record, so a second dispose finds nothing left to revoke.
                    AbstractHandleMethodTask.grantedUris.clear()
                }
            }
        }
    }
}
