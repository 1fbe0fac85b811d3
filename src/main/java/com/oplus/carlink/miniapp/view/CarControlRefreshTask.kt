/*
 * Handles onRefresh for the car-control detail fragment. It stops auto-scroll and reacts to the
 * service type. It then either activates an inactive car or requests a status update and schedules
 * a follow-up task on the main thread after 1.5 seconds.
 */
package com.oplus.carlink.miniapp.view

import android.os.Handler
import android.os.Looper
import androidx.room.OneArgTaskRunnable
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import refresh.BounceListener

class CarControlRefreshTask(private val fragment: CarControlDetailFragment) : BounceListener {
    override fun onRefresh() {
        LogUtils2.logDebugLong(
            "CarControlDetailFragment",
            "startRefresh, carID: ${fragment.miniHomeViewModel?.homeModel?.title?.get()}"
        )
        fragment.miniHomeViewModel?.homeModel?.autoScroll = false

        // Service type 1 sets abnormal type 3 and type 2 shows the Bluetooth toast. Neither case
        // returns, so the status checks below still run.
        when (fragment.miniHomeViewModel?.homeModel?.serviceType) {
            1 -> fragment.miniHomeViewModel?.setRkeAbnormalType(3)
            2 -> CarStatusUtils.showToastResId(R.string.bluetooth_unopened)
            else -> {} // 不处理其他情况
        }

        // 检查车辆状态
        val carStatus = fragment.miniHomeViewModel?.cacheCarStatus
        // Activation happens only when a cached status exists, isActive is false and bit 0 of
        // state is clear; a null cache falls through to the update.
        if (carStatus != null && !carStatus.isActive && (carStatus.state and 1) != 1) {
            fragment.miniHomeViewModel?.activeCar3()
            LogUtils2.logDebugLong("MiniHomeViewModel", "Car is not active, activeCar! ")
            return
        }

        // 更新车辆状态
        fragment.miniHomeViewModel?.updateCarStatus3(
            fragment.miniHomeViewModel?.homeModel?.title?.get(),
            true
        )

        // 延迟执行
        Handler(Looper.getMainLooper()).postDelayed(
            OneArgTaskRunnable(4, fragment),
            1500L
        )
    }

}
