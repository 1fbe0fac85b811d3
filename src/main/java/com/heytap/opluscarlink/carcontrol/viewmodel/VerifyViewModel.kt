/*
 * Backs a verification screen by exposing LiveData that the UI observes and filling it from
 * coroutines in viewModelScope. A per-second countdown builds localized wait text and ends with a
 * finished flag. verifyOk hands the input to VerifyManager, waits on a fresh result channel and
 * races that wait against a 10-second timeout job. Company info lookup and user cancellation run
 * on the IO dispatcher. The flags isVerifying and isCanceling are shared between the main thread
 * and IO coroutines and block a second submit or cancel while one is in flight.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.VerifyResult
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class VerifyViewModel(private val ctx: Application) : BaseViewModel(ctx) {
    val waitTimeText = MutableLiveData<String>()
    val tickerFinished = MutableLiveData<Boolean>()
    val verifyResult = MutableLiveData<VerifyResult>()
    val cancelNotice = MutableLiveData<Boolean>()
    val timeoutEvent = MutableLiveData<Boolean>()
    val verifyingState = MutableLiveData<Boolean>()
    val companyInfo = MutableLiveData<CompanyInfo?>()
    /**
     * Holds the running countdown so that a new ticker call cancels the old one instead of running
     * two countdowns at once.
     */
    private var tickerJob: Job? = null

    private val ioDispatcher = Dispatchers.IO
    /**
     * Volatile because these flags are written from IO-dispatcher coroutines and read by callers
     * on other threads.
     */
    @Volatile
    private var isVerifying = false
    @Volatile
    private var isCanceling = false

    override fun onCleared() {
        LogUtils2.logInfo("VerifyViewModel", "onCleared.")
    }

    fun bindService() {
        viewModelScope.launch {
            ControlServiceManager.bind(ControlServiceManager.instance)
        }
    }

    /**
     * 根据 company id 获取厂商信息
     */
    fun getCompanyInfo(companyId: String) {
        LogUtils2.logDebugLong("VerifyViewModel", "get companyInfo by $companyId")
        viewModelScope.launch(ioDispatcher) {
            val companySet = CompanyInfoManager.getInstance().getCompanyInfoList()
            // find returns the first match or null, and null is posted too, so observers see null
            // when no company has this id.
            val info = companySet.find { it.companyId == companyId }
            LogUtils2.logDebugLong("VerifyViewModel", "current companyInfo : $info")
            companyInfo.postValue(info)
        }
    }


    /**
     * 启动等待时间计时器，按秒倒数
     * @param seconds 总等待时间
     */
    fun ticker(seconds: Long) {
        // The check runs before the cancel, so a zero or negative value leaves any running
        // countdown untouched.
        if (seconds <= 0) {
            LogUtils2.logInfo("VerifyViewModel", "illegal minutes' value")
            return
        }
        tickerJob?.cancel()
        val job = viewModelScope.launch {
            for (ticker in seconds downTo 1) {
                // For 125 seconds, min is 2 and sec is 125 - 120 = 5.
                val min = TimeUnit.SECONDS.toMinutes(ticker)
                val sec = ticker - TimeUnit.MINUTES.toSeconds(min)
                LogUtils2.logDebugLong("VerifyViewModel", "ticker: $ticker, min: $min, sec: $sec")
                val minText =
                    ctx.resources.getQuantityString(R.plurals.minute, min.toInt(), min)
                val secText =
                    ctx.resources.getQuantityString(R.plurals.second, sec.toInt(), sec)
                // At 59 seconds only the seconds text is shown, at 60 only "1 minute", and at 61
                // both parts are shown through the two-argument string.
                val text = when {
                    min == 0L -> ctx.getString(R.string.wait_time_minute, secText)
                    sec == 0L && min != 0L -> ctx.getString(R.string.wait_time_minute, minText)
                    else -> ctx.getString(R.string.wait_time_minute_second, minText, secText)

                }
                waitTimeText.postValue(text)
                delay(1000)
                // The finished flag is posted only after the last one-second delay, so the final
                // text stays up for a full second; cancelling the job during a delay skips it.
                if (ticker == 1L) {
                    tickerFinished.postValue(true)
                }
            }
        }
        tickerJob = job
    }

    /** desc: 提交验证输入  */
    fun verifyOk(input: String, companyId: String) {
        // Repeated submits are ignored until a result, an exception or the timeout clears
        // isVerifying.
        if (isVerifying) {
            LogUtils2.logDebugLong("VerifyViewModel", "current is verifying")
            return
        }
        isVerifying = true
        LogUtils2.logInfo("VerifyViewModel", "verify for $companyId")
        // Declared before the timeout job so the timeout can reach it, and assigned just after
        // that job is launched.
        var verifyJob: Job? = null
        val timeoutJob = viewModelScope.launch {
            // 10s 后无响应，发送  超时事件
            delay(10000L)
            // Waits for the verify coroutine to finish before clearing the flag and posting the
            // timeout, so the two outcomes do not overlap.
            verifyJob?.cancelAndJoin()
            isVerifying = false
            timeoutEvent.postValue(true)
        }
        verifyJob = viewModelScope.launch(ioDispatcher) {
            try {
                // apply returns the manager itself, and a new Channel replaces the previous one
                // before doVerify runs, so this call receives only its own result.
                val channel = VerifyManager.getInstance().apply {
                    resultChannel = Channel()
                    doVerify(input, companyId, false)
                }
                val result = channel.resultChannel?.receive()
                // A null result leaves isVerifying set, and the timeout job clears it after 10
                // seconds.
                if (result != null) {
                    LogUtils2.logInfo("VerifyViewModel", "verify result: $result")
                    verifyResult.postValue(result)
                    isVerifying = false
                    timeoutJob.cancel()
                }
            } catch (e: Exception) {
                LogUtils2.logInfo("VerifyViewModel", "verify result with error ${e.message}")
                isVerifying = false
            }
        }
    }

    /** desc: 用户主动取消挑战  */
    fun verifyUserCancel(companyId: String, force: Boolean) {
        if (isCanceling) {
            LogUtils2.logInfo("VerifyViewModel", "current is canceling.")
            return
        }
        isCanceling = true
        LogUtils2.logInfo("VerifyViewModel", "verify user cancel. force?: $force")
        viewModelScope.launch(ioDispatcher) {
            try {
                VerifyManager.getInstance().cancelVerify(companyId)
                // A forced cancel still cancels the verification but does not post cancelNotice.
                if (!force) {
                    cancelNotice.postValue(true)
                }
            } catch (e: Exception) {
                LogUtils2.logInfo("VerifyViewModel", "verify user action error: ${e.message}")
            }
            // Runs after the try/catch, so the flag is cleared both on success and after a caught
            // exception.
            isCanceling = false
        }
    }
}
