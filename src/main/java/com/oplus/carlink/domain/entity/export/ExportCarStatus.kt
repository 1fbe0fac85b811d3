/*
 * Holds one snapshot of a car's exported state: mileage, battery and fuel levels, charging times,
 * temperatures, connection flags and the instructions the car currently accepts. The var fields
 * (carId, isBluetoothConnected, state, isOnlySupportRke, isCacheData) can be changed after
 * construction, while all other fields stay fixed. The companion helpers turn raw mileage and
 * fraction values into display strings and read no instance state.
 */
package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.CurrentStatus

/**
 * 车端的单个状态实体
 */
@Keep
data class ExportCarStatus(

    /**
     * 车辆ID
     */
    var carId: String,

    /**
     * 当前支持的指令
     */
    val availableInstructions: MutableList<ExportInstruction>,

    /**
     * 电池续航里程
     */
    val batteryEnduranceMileage: Float,

    /**
     * 电池百分比(电量百分比)
     */
    val batteryLeftPercent: Float,

    /**
     * 是否处于充电状态
     */
    val charging: Boolean,

    /**
     * 燃油续航里程
     */
    val oilEnduranceMileage: Float,

    /**
     * 车辆当前剩余燃油百分比
     */
    val oilLeftPercent: Float = 0f,

    /**
     * 车辆是否处于激活状态
     */
    val isActive: Boolean,

    /**
     * 车辆状态更新时间
     */
    val carStatusUpdateTime: Long,

    /**
     * 总续航
     */
    val totalEnduranceMileage: Float,
    /**
     * 车外温度
     */
    val outsideTemperature: String?,

    /**
     * 车内温度
     */
    val insideTemperature: String?,

    val airTemperature:String?,

    /**
     * 剩余充电时间
     * 默认为-1
     */
    val remainChargingTime: Long = -1,

    /**
     * 充电完成时间
     * 默认为-1
     */
    val finishChargingTime: Long = -1,

    /**
     * 是否连上了车辆蓝牙
     */
    var isBluetoothConnected: Boolean = false,

    /**
     * 网络是否连接成功
     */
    val isNetConnected: Boolean = true,

    /**
     * 是否已连接
     */
    val isConnected: Boolean = true,

    /**
     * 当前状态
     */
    val currentStatus: CurrentStatus? = null,

    /**
     * 是否可以支持蓝牙控车
     */
    val isSupportBluetoothControl: Boolean = false,

    /**
     * 状态
     */
    var state: Int = 0,

    /**
     * 是否仅支持RKE
     */
    var isOnlySupportRke: Boolean = false,

    /**
     * 是否是缓存的数据，true为是
     */
    var isCacheData: Boolean = false,
    /*
    *空调温度持续时间，默认为-1
    * */
    val acTempDuration: Long = -1,
    /*
    * 空调温度设置
    * */
    val acTemperatureSetting:String=""
) {
    /**
     * Both helpers depend only on their argument, so callers can use them without building an
     * instance.
     */
    companion object {
        /**
         * 格式化里程：负数显示为"--"，超过9999时按9999显示
         */
        fun formatMileage(mileage: Float): String {
            // The branches are checked in order, so a negative value shows "--" before the upper
            // cap is tested.
            return when {
                mileage < 0 -> "--"
                // Values above the cap are clamped, and all others are rounded half-up. For
                // example, 12345.6 gives "9999", 9999.4 gives "9999" and 12.5 gives "13".
                mileage > 9999f -> Math.round(9999f).toString()
                else -> Math.round(mileage).toString()
            }
        }

        /**
         * 格式化百分比：0..1 的比例按 0..100 显示
         */
        fun formatPercent(percent: Float): String = when {
            // The input is a fraction from 0 to 1, not a percent. For example, 0.456 becomes 45.6
            // and shows "46", while a percent value such as 45 is clamped to "100".
            percent < 0f -> "0"
            percent > 1f -> "100"
            else -> Math.round(percent * 100).toString()
        }
    }
}
