/*
 * Counts down 15 seconds, then reports a failed scan for the executor's package and connection
 * mode and clears executor.connectTimer.
 */
package app.carlink

import android.os.CountDownTimer
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils

class ReconnectTimer(
    val executor: MessageSenderExecutor
) : CountDownTimer(15000L, 15000L) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        StatisticsUtils.ScanStatistics.uploadScanResult(
            "1",
            executor.remotePackageName,
            false,
            0L,
            executor.connectionMode
        )
        executor.connectTimer = null
    }
}
