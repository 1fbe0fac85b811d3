/*
 * Drives the mini-app verification screen: it binds the control service, loads company info, runs
 * a countdown, and sends verify or cancel requests through VerifyManager. Results reach the screen
 * only through MutableLiveData fields posted from viewModelScope coroutines. verifyOk races the
 * VerifyManager result channel against a ten-second timeout job. Two volatile flags drop repeated
 * verify or cancel calls until the running coroutine clears them.
 */
package com.oplus.carlink.miniapp.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.VerifyResult
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Description: MiniVerify view model.
 */
class MiniVerifyViewModel(private val ctx: Application) :
    AndroidViewModel(ctx) {

    /**
     * Set on the calling thread and cleared on the IO thread, hence volatile; true from the start
     * of verifyOk until its IO coroutine finishes.
     */
    @Volatile
    private var verifying: Boolean = false

    /**
     * Same pattern for verifyUserCancel: true while a cancel request runs, and any other cancel
     * call made meanwhile is dropped.
     */
    @Volatile
    private var canceling: Boolean = false

    private val ioDispatcher = Dispatchers.IO

    val waitTime = MutableLiveData<String>()
    val countdownFinished = MutableLiveData<Boolean>()
    val verifyResult = MutableLiveData<VerifyResult>()
    val cancelEvent = MutableLiveData<Boolean>()
    val verifyTimeout = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val companyInfo = MutableLiveData<CompanyInfo>()

    /**
     * Kept so that a new ticker call cancels the running countdown first, leaving only one loop
     * posting to waitTime.
     */
    private var tickerJob: Job? = null

    override fun onCleared() {
        LogUtils2.logInfo(TAG, "onCleared.")
    }

    fun bindService() {
        viewModelScope.launch {
            ControlServiceManager.bind(ControlServiceManager.instance)
        }
    }

    /**
     * 获取新的公司信息
     */
    @SuppressLint("NullSafeMutableLiveData")
    fun loadCompanyInfo(companyId: String) {
        LogUtils2.logDebugLong(TAG, "get companyInfo by $companyId")
        viewModelScope.launch {
            val companyCurrentInfo = CompanyInfoManager.instance.getCompanyInfo(companyId)
            LogUtils2.logDebugLong(TAG, "current companyInfo : $companyCurrentInfo")
            // A null company info posts nothing, so observers keep the last value.
            companyCurrentInfo?.let {
                companyInfo.postValue(it)
            }
        }
    }

    /**
     * 开始计时
     * @param seconds 倒计时时间
     */
    fun ticker(seconds: Long) {
        if (seconds <= 0L) {
            LogUtils2.logInfo(TAG, "illegal minutes' value")
            return
        }
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            // 注意：单位这里是秒
            var ticker = seconds
            while (ticker >= 1L) {
                // Example: 90 seconds gives min 1 and sec 30, which picks the minute-and-second
                // string; 60 gives min 1 and sec 0, showing only the minutes; 45 gives min 0,
                // showing only the seconds.
                val min = TimeUnit.SECONDS.toMinutes(ticker)
                val sec = ticker - TimeUnit.MINUTES.toSeconds(min)
                LogUtils2.logDebugLong(TAG, "ticker: $ticker, min: $min, sec: $sec")
                val minsString = ctx.resources.getQuantityString(R.plurals.minute, min.toInt(), min)
                val secsString = ctx.resources.getQuantityString(R.plurals.second, sec.toInt(), sec)
                val string: String = when {
                    min == 0L -> ctx.getString(R.string.wait_time_minute, secsString)
                    sec == 0L && min != 0L -> ctx.getString(R.string.wait_time_minute, minsString)
                    else -> ctx.getString(R.string.wait_time_minute_second, minsString, secsString)
                }
                waitTime.postValue(string)
                // Each value shows for one second; with seconds 3 the loop posts 3, 2 and 1, and
                // countdownFinished comes one second after the 1 is posted.
                delay(1000L)
                if (ticker == 1L) {
                    countdownFinished.postValue(true)
                    break
                }
                ticker -= 1L
            }
        }
    }

    /**
     * 小程序验证通过
     */
    fun verifyOk(token: String?, companyId: String) {
        // Repeated calls while a verification is in flight are dropped until the result or the
        // timeout clears the flag.
        if (verifying) {
            LogUtils2.logDebugLong(TAG, "current is verifying")
            return

        }

        verifying = true
        LogUtils2.logInfo(TAG, "verify for $companyId")
        var verifyJob: Job? = null
        // Posts verifyTimeout after 10 seconds unless the result cancels it first.
        val timeoutJob = viewModelScope.launch {
            delay(10 * 1000L)
            // Cancelling the verify job interrupts its receive; the catch below takes the
            // cancellation so the flag is still cleared, and cancelAndJoin waits for that before
            // the timeout is posted.
            verifyJob?.cancelAndJoin()
            verifyTimeout.postValue(true)
        }
        // 认证成功之后的操作
        verifyJob = viewModelScope.launch(ioDispatcher) {
            try {
                // The input goes to the pending tasks through VerifyManager; the result the car
                // sends back (4 ok, 5 wrong code, 7 frozen) is posted as it comes.
                val manager = VerifyManager.getInstance().apply {
                    // A fresh rendezvous channel for each call; receive below suspends until one
                    // value is sent on it.
                    resultChannel = Channel()
                    doVerify(token ?: "", companyId, false)
                }
                val result = manager.resultChannel?.receive()
                // A null result leaves timeoutJob running, so the timeout is still posted after
                // ten seconds.
                if (result != null) {
                    LogUtils2.logInfo(TAG, "miniApp verify result: $result")
                    verifyResult.postValue(result)
                    timeoutJob.cancel()
                }
            } catch (e: Exception) {
                LogUtils2.logInfo(TAG, "verify result with error ${e.message}")
            }
            // Runs after success, failure or cancellation, letting the next verifyOk through.
            verifying = false
        }
    }

    /**
     * 用户取消
     * @param force 是否强制关闭
     */
    fun verifyUserCancel(companyId: String, force: Boolean) {
        if (canceling) {
            LogUtils2.logInfo(TAG, "current is canceling.")
            return
        }

        canceling = true
        LogUtils2.logInfo(TAG, "verify user cancel. force?: $force")
        viewModelScope.launch(ioDispatcher) {
            try {
                VerifyManager.getInstance().cancelVerify(companyId)
                // With force set, the cancel still goes to VerifyManager but no cancelEvent is
                // posted.
                if (!force) {
                    cancelEvent.postValue(true)
                }
            } catch (e: Exception) {
                LogUtils2.logInfo(TAG, "verify user action error: ${e.message}")
            }
            // Cleared even when cancelVerify throws, so a failed cancel does not block later ones.
            canceling = false
        }
    }

    companion object {
        private const val TAG = "MiniVerifyViewModel"
    }
}
