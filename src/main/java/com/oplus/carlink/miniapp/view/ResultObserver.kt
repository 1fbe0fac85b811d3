/*
 * Observes LiveData in one of two modes chosen at construction. In mode 0, source is the verify
 * activity and each value is a VerifyResult. In any other mode, source is a
 * BaseApiResponseAndErrorData task and each value is passed on as an ApiResponse. For verifyType
 * "2", a result other than code 4 is shown as a blurred tip dialog whose dismissal finishes the
 * activity. Otherwise codes 4, 7 and 5 finish the activity, freeze input with a countdown, or
 * reset input.
 */
package com.oplus.carlink.miniapp.view

import androidx.lifecycle.Observer
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.DismissListener
import com.oplus.carlink.domain.entity.control.VerifyData
import com.oplus.carlink.domain.entity.control.VerifyResult
import com.oplus.carlink.domain.utils.LogUtils2
import com.platform.usercenter.basic.core.mvvm.ApiResponse
import com.platform.usercenter.basic.core.mvvm.BaseApiResponseAndErrorData
import dialog.CoUIAlertDialogBuilder
import app.cache.JsonCacheManager

/**
 * 结果观察者, 处理验证结果
 */
class ResultObserver(private val mode: Int, private val source: Any) : Observer<Any?> {
    /**
     * Called when the data is changed.
     *
     * @param data The new data
     */
    override fun onChanged(data: Any?) {
        // mode decides how both source and data are cast, so a mismatched pair throws
        // ClassCastException.
        when (mode) {
            0 -> {
                verifyObserver(source as MiniVerifyActivity, data as VerifyResult)
            }
            else -> {
                val task = source as BaseApiResponseAndErrorData<*, *>
                BaseApiResponseAndErrorData.onResponse(task, data as ApiResponse<*>?)
            }
        }

    }

    /**
     * 处理验证结果
     */
    private fun verifyObserver(activity: MiniVerifyActivity, result: VerifyResult) {
        LogUtils2.logInfo(TAG, "verify observe: $result")

        // For verifyType "2", only code 4 is acted on directly, and every other code shows the
        // server message.
        if (activity.verifyType == "2") {
            if (result.code == 4) {
                activity.finish()
                return
            }
            // result.data is parsed from JSON into VerifyData. If parsing yields null, the
            // activity stays open with no dialog.
            val verifyData = JsonCacheManager.fromJson(VerifyData::class.java, result.data)
            if (verifyData == null) {
                LogUtils2.logInfo(TAG, "data is null!")
                return
            }
            val message = verifyData.msg
            val builder = CoUIAlertDialogBuilder(activity)
            builder.setTitle(R.string.tips)
            builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.i_known, ConfirmClickListener())
            // The dialog is stored on the activity, and dismissing it finishes the activity
            // through DismissListener.
            activity.dialog = builder
                .setOnDismissListener(DismissListener(1) { activity.finish() })
                .create()
            activity.dialog?.setCanceledOnTouchOutside(false)
            activity.dialog?.show()
            return
        }

        // setAllCode(true) runs for every result here, including codes not matched below, which
        // get no further handling.
        activity.simpleLock.setAllCode(true)
        when (result.code) {
            4 -> {
                activity.finish()
            }

            // The log text names this case VERIFY_FAILED_TO_LIMIT. Input is reset with false, and
            // the countdown starts from freezeTimeSeconds.
            7 -> {
                activity.resetVerifyInput(false)
                //启动倒计时
                val data = JsonCacheManager.fromJson(VerifyData::class.java, result.data)
                if (data != null) {
                    activity.viewModel.ticker(data.freezeTimeSeconds)
                } else {
                    LogUtils2.logDebugLong(TAG, "data is null when stateCode is VERIFY_FAILED_TO_LIMIT")
                }
            }

            // Code 5 resets input with true and starts no countdown.
            5 -> {
                activity.resetVerifyInput(true)
            }
        }
    }

    companion object {
        /**
         * The tag uses the verify activity's name, so these entries group with that screen's logs.
         */
        private const val TAG = "MiniVerifyActivity"
    }
}
