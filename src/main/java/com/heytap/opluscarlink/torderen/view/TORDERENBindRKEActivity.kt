/*
 * Runs a vehicle-control binding flow inside a transparent activity. On creation it opens a
 * statement page and suspends until that page returns a result. Only if the result is RESULT_OK
 * does it initialize the car state manager and bind using the digitalKeyId intent extra.
 * onActivityResult resumes one of two waiters, chosen by request code: the statement continuation
 * or the pending request held by the view model's bindModel. A successful bind finishes with
 * RESULT_OK, while a declined statement, a missing key id or a failed bind finishes with
 * RESULT_CANCELED.
 */
package com.heytap.opluscarlink.torderen.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.CarStatusUtils
import app.cache.JsonCacheManager
import com.heytap.opluscarlink.R
import carcontrol.databinding.ViewModelBinding
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class TORDERENBindRKEActivity : BaseTransparentActivity() {
    private val vmp = lazy { ViewModelProvider(this) }
    private val vm = lazy { vmp.value.get(TORDERENBindRKEViewModel::class.java) }
    /**
     * Holds the coroutine waiting on the statement page. It is set before that page is started and
     * cleared once it has been resumed, so a result that arrives with no waiter is only logged.
     */
    var statementContinuation: CancellableContinuation<Int>? = null

    // Opens the user statement page and suspends until its result code arrives in onActivityResult
    private suspend fun showStatementAndAwaitResult(activity: TORDERENBindRKEActivity) =
        suspendCancellableCoroutine<Int> { continuation ->
            LogUtils2.logDebugLong("TORDERENBindRKEActivity", "showStatementActivity")
            // Cancelling any earlier waiter first means only the most recent request can be
            // resumed, and the older coroutine receives a CancellationException.
            activity.statementContinuation?.cancel()
            activity.statementContinuation = continuation
            val intent = Intent()
            intent.setPackage(activity.packageName)
            val param =
                ChannelStatementParam("userStatement", true, "loginAccount")
            intent.data = Uri.parse("card://carlink.example/statement")
                .buildUpon()
                .appendQueryParameter("operation", "agree")
                .appendQueryParameter("param", JsonCacheManager.toJson(param))
                .build()
            // Request code 1000021 must match the branch in onActivityResult that resumes this
            // continuation.
            with(activity) { startActivityForResult(intent, 1000021) }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Result of the user statement page
            1000021 -> {
                LogUtils2.logDebugLong(
                    "TORDERENBindRKEActivity",
                    "onActivityResult: ${statementContinuation != null} $requestCode => $resultCode"
                )
                // The raw result code is handed back to the suspended coroutine. Clearing the
                // field afterwards keeps a repeated result from resuming the same continuation
                // twice, which would throw.
                statementContinuation?.resume(resultCode)
                statementContinuation = null
            }

            else -> {
                val bindModel = vm.value.bindModel
                LogUtils2.logDebugLong("TORDERENBindRKEViewModel", "onActivityResult: $requestCode $resultCode")
                // pendingRequest pairs a request code with an optional continuation. When the
                // codes differ, the pair stays in place so a later result can still claim it.
                bindModel.pendingRequest?.let {
                    if (requestCode != it.first) return@let
                    it.second?.resume(resultCode)
                    bindModel.pendingRequest = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ViewModelBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_torderen_bind_rke)
        // Reading vm.value creates the view model now, so the coroutine and onActivityResult later
        // reuse this same instance.
        @Suppress("UNUSED_VARIABLE") val viewModel = vm.value
        binding.bindViews()
        binding.setActivity(this@TORDERENBindRKEActivity)


        lifecycleScope.launch {
            // Any exception that escapes the steps below is caught here and not rethrown.
            runCatching {
                val statementResult =
                    this@TORDERENBindRKEActivity.showStatementAndAwaitResult(this@TORDERENBindRKEActivity)
                LogUtils2.logDebugLong("TORDERENBindRKEActivity", "showStatementActivity: $statementResult")

                // Any code other than RESULT_OK, such as RESULT_CANCELED (0) after a back press,
                // ends the flow without binding.
                if (statementResult != Activity.RESULT_OK) {
                    this@TORDERENBindRKEActivity.setResult(Activity.RESULT_CANCELED)
                    this@TORDERENBindRKEActivity.finish()

                    return@launch
                }

                // Initialization runs only after the statement has been accepted.
                CarStateManager.getInstance().initManager()

                val digitalKeyId =
                    intent.getStringExtra("digitalKeyId")

                if (digitalKeyId == null) {
                    with(this@TORDERENBindRKEActivity) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }

                    return@launch
                }

                // This inner runCatching separates bind failures from the rest of the flow, so
                // they can be mapped to toasts before the activity finishes.
                val bindCCResult = runCatching {
                    vm.value.bindModel.bindVehicleControl(
                        this@TORDERENBindRKEActivity,
                        digitalKeyId,
                        vm.value
                    )
                }
                if (bindCCResult.isSuccess) {
                    with(this@TORDERENBindRKEActivity) {
                        setResult(RESULT_OK)
                        finish()
                    }
                    return@launch
                }
                bindCCResult.exceptionOrNull()?.let {
                    // ApiException code 6003 and any HttpException both show the network toast,
                    // while code 22205 shows the bind-failure toast. Other codes and exception
                    // types show nothing but are still logged and cancelled.
                    withContext(Dispatchers.Main) {
                        when (it) {
                            is ApiException -> when (it.code) {
                                6003 -> {
                                    CarStatusUtils.showToastResId(R.string.no_network_v2)
                                }

                                22205 -> {
                                    CarStatusUtils.showToastResId(R.string.toast_bind_car_fail)
                                }

                            }

                            is HttpException -> {
                                CarStatusUtils.showToastResId(R.string.no_network_v2)
                            }
                        }
                    }
                    LogUtils2.logErrorWithThrowable("TORDERENBindRKEActivity", "bindVehicleControl error", it)

                    with(this@TORDERENBindRKEActivity) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
        }
    }
}
