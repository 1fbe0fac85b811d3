/*
 * Retries failed config updates on a one-thread scheduler. A failure with a new tag starts a
 * fixed-rate task every retryTime seconds while retry budget (calculationNum) remains. When the
 * budget is used up, the failure resets the budget and records a statistics event instead. Each
 * tick samples connectivity, may call checkUpdate(true), and then cancels its own task, so one
 * failure leads to at most one retry. attach must run before any failure arrives, because the tick
 * and the event recording dereference mDeviceInfo and mContext with !!.
 */
package com.heytap.nearx.cloudconfig.retry

import android.content.Context

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.device.DeviceInfo

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CustomRetryPolicy(private var retryNum: Int = 1, private var retryTime: Long = 30) :
    IRetryPolicy {

    private var mContext: Context? = null
    private var mDeviceInfo: DeviceInfo? = null
    private var mNetState = false
    private var currTime = ""
    private val netDownStateErrorMsg = "网络处于关闭状态....重试失败"
    private val netConnectStateErrorMsg = "网络处于连接状态....重试失败"
    private var mConfigCtrl:CloudConfigCtrl? = null

    private var mScheduledFuture: ScheduledFuture<*>? = null
    private var mStatisticsData: MutableMap<String, String>? = null
    private var calculationNum: Int = 0

    private var mScheduleService: ScheduledExecutorService? = null

    init {
        // Non-positive arguments fall back to defaults: retryNum 0 becomes 1, and retryTime -5
        // becomes 30 seconds.
        if (retryNum <= 0) this.retryNum = 1
        if (retryTime <= 0) this.retryTime = 30
        calculationNum = this.retryNum
        mScheduleService = Executors.newScheduledThreadPool(1)
    }


    /**
     * 开始重试执行
     */
    private fun retry(): ScheduledFuture<*> {
        return mScheduleService!!.scheduleAtFixedRate({
                if (mScheduleService!!.isShutdown) return@scheduleAtFixedRate
                // This sample also decides later whether recordCustomEvent reports step -10
                // (connected) or -9 (offline).
                mNetState = mDeviceInfo!!.isConnectNet
                if (Thread.currentThread().isInterrupted) {
                    mConfigCtrl?.logger?.d("CustomPolicyTAG", "custom retry policy exception")
                } else {
                    // When offline, it retries whatever budget remains; when online, it retries
                    // only with budget left and otherwise refills the budget.
                    if (!mNetState) {
                        retryExecute()
                    } else if (mNetState && calculationNum > 0) {
                        retryExecute()
                    } else {
                        calculationNum = retryNum
                    }

                }
            }, retryTime, retryTime, TimeUnit.SECONDS)

    }

    private fun retryExecute() {
        mConfigCtrl?.logger?.d("CustomPolicyTAG", "custom retry policy netState:$mNetState start")
        mConfigCtrl?.checkUpdate(true)
        // The task cancels itself with cancel(true) right after the retry, so the fixed-rate
        // schedule ends after this run.
        calculationNum--
        cancelFuture()
    }


    /**
     * retry a while in background
     */
    private fun retryCheckUpdate() {
        // With retryNum 2, the first and second failures each schedule one retry (budget 2→1→0).
        // The third failure resets the budget to 2 and records the event.
        if (calculationNum > 0) {
            if (mScheduledFuture != null) {
                cancelFuture()
            }
            mScheduledFuture = retry()
        } else {
            calculationNum = retryNum
            recordCustomEvent()
        }

    }

    /**
     * record update failure case
     */
    private fun recordCustomEvent() {
        mConfigCtrl?.recordCustomEvent(
            mContext!!, "10010", "10013", statisticsRetryState(
                if (mNetState) -10 else -9, "false", if (mNetState) netConnectStateErrorMsg else netDownStateErrorMsg)
        )
    }

    /**
     * cancel future schedule
     */
    private fun cancelFuture() {
        if (mScheduledFuture != null) {
            mConfigCtrl?.logger?.d("CustomPolicyTAG", "custom retry policy cancel Task")
            // Future.cancel returns false if the task already finished or was cancelled; in that
            // case the reference is kept, and the next call tries to cancel it again.
            val isCancel = mScheduledFuture?.cancel(true)
            isCancel?.let {
                if (isCancel) {
                    mScheduledFuture = null
                }
            }
        }
    }

    /**
     * retry success will reset retry limit number
     */
    override fun onRetrySuccess() {
        calculationNum = retryNum
    }


    override fun onCheckUpdateFailed(tag: String) {
        // the same tag is handled only once
        if (currTime != tag) {
            currTime = tag
            retryCheckUpdate()
        }
    }

    override fun onNetChanged() {
    }

    override fun attach(cloudConfigCtrl: CloudConfigCtrl,context: Context, map: Map<String, String>) {
        this.mContext = context
        mConfigCtrl = cloudConfigCtrl
        this.mDeviceInfo = DeviceInfo(context)
        // Works on a copy of the caller's map. net_type is captured once, at attach time.
        mStatisticsData = map.toMutableMap()
        mStatisticsData?.put("net_type", DeviceInfo.getNetworkType(context))
        mStatisticsData!!.put("client_version", "2.4.0.4")
    }

    override fun getRetryTime(): Long {
        // Converts seconds to milliseconds: 30 → 30000.
        return 1000 * retryTime
    }

    private fun statisticsRetryState(
        stepID: Int,
        success: String,
        errorMsg: String
    ): Map<String, String> {
        // Overwrites the same four keys in the shared map on every call and returns a read-only
        // copy.
        mStatisticsData!!["time_stamp"] =
            System.currentTimeMillis().toString()
        mStatisticsData!!["step"] = stepID.toString()
        mStatisticsData!!["is_success"] = success
        mStatisticsData!!["error_message"] = errorMsg
        return mStatisticsData!!.toMap()
    }


}
