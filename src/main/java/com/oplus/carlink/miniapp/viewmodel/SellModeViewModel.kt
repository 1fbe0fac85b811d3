/*
 * Simulates a car for a sell mode by posting car info and car status built from the fixed values
 * in CarDataHolder, plus per-button state ints stored through SpUtils under the
 * "sp_name_sell_mode_button_status" name and keyed by instruction name. loadCarInfo fills the
 * lazily built homeModel and posts a CarInfoModel, then calls back into the activity on the main
 * dispatcher. loadCarStatus rebuilds the button list from the stored ints every time it runs.
 * onButtonClick writes to that store and then calls loadCarStatus, so button changes reach
 * observers only through that rebuild. startTransitionAnimation posts a delayed value to
 * transitionState.
 */
package com.oplus.carlink.miniapp.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bean.ButtonItem
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.miniapp.view.MiniHomeActivity
import sellmode.CarDataHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.car.state.CarStatusViewModel
import kotlin.LazyThreadSafetyMode

class SellModeViewModel(ctx: Application) : AndroidViewModel(ctx) {
    /**
     * Dispatcher for every coroutine this class launches, so the preference reads and writes and
     * the LiveData posts all run off the main thread.
     */
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * The only value this class posts here is 1, after the 500 ms delay in
     * startTransitionAnimation.
     */
    val transitionState = MutableLiveData<Int>()
    val carStatusLiveData = MutableLiveData<MiniHomeViewModel.CarStatusModel>()
    val carInfoLiveData = MutableLiveData<MiniHomeViewModel.CarInfoModel>()
    val buttonsLiveData = MutableLiveData<List<ButtonItem>>()
    /**
     * Built on first access, which can happen on an IO thread inside loadCarInfo, so SYNCHRONIZED
     * makes sure every thread gets the same instance. Its starting fields are taken from
     * CarDataHolder at that moment, and the three mileage values are converted with toInt before
     * they are stored.
     */
    val homeModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CarStatusViewModel().apply {
            subtitle.set(CarDataHolder.carInfo.name)
            text.set("")
            label.set("")
            appId = CarDataHolder.carInfo.image
            progress.set(CarDataHolder.carStatus.totalEnduranceMileage.toInt())
            maxProgress.set(CarDataHolder.carStatus.batteryEnduranceMileage.toInt())
            marginTop.set(CarDataHolder.carStatus.oilEnduranceMileage.toInt())
            maxLines = 3
            minLines = 2
            // Nothing in this class sets loading back to false.
            loading.set(true)
        }
    }

    /**
     * Runs on ioDispatcher and overwrites homeModel's fields with the holder's current car info
     * each time it is called; maxLines is reset to 3 as well.
     */
    fun loadCarInfo(miniHomeActivity: MiniHomeActivity) {
        LogUtils2.logInfo("SellModeViewModel", "loadCarInfo ")
        viewModelScope.launch(ioDispatcher) {
            val exportCarInfo = CarDataHolder.carInfo
            homeModel.title.set(exportCarInfo.carId)
            homeModel.subtitle.set(exportCarInfo.name)
            homeModel.hint.set(exportCarInfo.typeCode)
            homeModel.errorMessage = exportCarInfo.typeName
            homeModel.appId = exportCarInfo.image
            homeModel.deviceName = exportCarInfo.companyId
            homeModel.maxLines = 3

            // Uses postValue because this coroutine is on an IO thread and LiveData.setValue must
            // be called on the main thread.
            carInfoLiveData.postValue(MiniHomeViewModel.CarInfoModel(0, exportCarInfo, false))
            // The activity call switches to the main dispatcher and runs after the car info post
            // has been queued.
            withContext(Dispatchers.Main) {
                miniHomeActivity.playCarIconAnimation()
            }
        }
    }

    /**
     * 根据保存的按钮状态构建车况并发送
     */
    fun loadCarStatus(): MiniHomeViewModel.CarStatusModel {
        // Builds a new model on every call, so state written to preferences just before the call
        // is visible in the result.
        val exportCarStatus = CarDataHolder.carStatus
        // Always holds the same four SWITCH instructions in a fixed order: door, AC temperature,
        // all windows, horn and flash. Each has Range(0, 0, 0) and only its stored state int
        // changes between calls.
        val instructions = mutableListOf<ExportInstruction>().apply {
            add(
                ExportInstruction(
                    InstructionType.CAR_DOOR.instructionName,
                    0,
                    CarDataHolder.context?.let {
                        // Reads the state saved by onButtonClick for this instruction name. If
                        // CarDataHolder.context is null, the whole expression falls back to 0.
                        SpUtils.getInt(it,
                            0, "sp_name_sell_mode_button_status", InstructionType.CAR_DOOR.instructionName)
                    } ?: 0,
                    "车锁",
                    "SWITCH",
                    CarInfo.Range(0, 0, 0),
                    CarInfo.IconUrls(
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-蓝开3.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-灰关1.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-蓝开4.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-灰关2(1).svg",
                        "https://cdn.example/car-control/skill-icon/解锁.svg",
                        "https://cdn.example/car-control/skill-icon/锁定.svg"
                    ), true,
                    "车辆已解锁",
                    "车辆已锁定",
                )
            )
            // Same pattern as the door entry; only the instruction name, label, icons and messages
            // differ.
            add(
                ExportInstruction(
                    InstructionType.AC_TEMP.instructionName,
                    0,
                    CarDataHolder.context?.let {
                        SpUtils.getInt(it,
                            0, "sp_name_sell_mode_button_status", InstructionType.AC_TEMP.instructionName)
                    } ?: 0,
                    "空调",
                    "SWITCH",
                    CarInfo.Range(0, 0, 0),
                    CarInfo.IconUrls(
                        "https://cdn.example/car-control/skill-icon/icon-车机-空调-灰关.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-空调-灰关.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-空调-蓝开.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-空调-蓝开.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-空调.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-空调.svg"
                    ),
                    true,
                    "空调已开启",
                    "空调已关闭",
                )
            )
            // Reads its saved state by the ALL_WINDOW instruction name, so it is stored separately
            // from the door entry even though some of its icon URLs match the door's.
            add(
                ExportInstruction(
                    InstructionType.ALL_WINDOW.instructionName,
                    0,
                    CarDataHolder.context?.let {
                        SpUtils.getInt(it,
                            0, "sp_name_sell_mode_button_status", InstructionType.ALL_WINDOW.instructionName)
                    } ?: 0,
                    "车窗",
                    "SWITCH",
                    CarInfo.Range(0, 0, 0),
                    CarInfo.IconUrls(
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-蓝开3.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-灰关1.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-蓝开4.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-灰关2(1).svg",
                        "https://cdn.example/car-control/secondary_screen_icon_url/车窗-关.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车窗.svg"
                    ),
                    true,
                    "车窗已开启",
                    "车窗已关闭",
                )
            )
            // The horn entry's state is only ever stored as 2 or 0 by onButtonClick.
            add(
                ExportInstruction(
                    InstructionType.CAR_HORN_AND_FLASH.instructionName,
                    0,
                    CarDataHolder.context?.let {
                        SpUtils.getInt(it,
                            0, "sp_name_sell_mode_button_status", InstructionType.CAR_HORN_AND_FLASH.instructionName)
                    } ?: 0,
                    "鸣笛寻车",
                    "SWITCH",
                    CarInfo.Range(0, 0, 0),
                    CarInfo.IconUrls(
                        "https://cdn.example/car-control/skill-icon/鸣笛寻车-1.svg",
                        "https://cdn.example/car-control/skill-icon/鸣笛寻车-1.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-蓝开4.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-车锁-灰关2(1).svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-鸣笛寻车.svg",
                        "https://cdn.example/car-control/skill-icon/icon-车机-鸣笛寻车.svg"
                    ),
                    true,
                    "鸣笛寻车已开启",
                    "鸣笛寻车已开启",
                )
            )
        }

        // Copies every status field from the holder unchanged and replaces only the instruction
        // list.
        val carStatus = ExportCarStatus(
            carId = exportCarStatus.carId,
            availableInstructions = instructions,
            batteryEnduranceMileage = exportCarStatus.batteryEnduranceMileage,
            batteryLeftPercent = exportCarStatus.batteryLeftPercent,
            charging = exportCarStatus.isCharging,
            oilEnduranceMileage = exportCarStatus.oilEnduranceMileage,
            isActive = exportCarStatus.isActive,
            carStatusUpdateTime = exportCarStatus.carStatusUpdateTime,
            totalEnduranceMileage = exportCarStatus.totalEnduranceMileage,
            outsideTemperature = exportCarStatus.outsideTemperature,
            insideTemperature = exportCarStatus.insideTemperature,
            airTemperature = exportCarStatus.airTemperature,
            remainChargingTime = exportCarStatus.remainChargingTime,
            finishChargingTime = exportCarStatus.finishChargingTime
        )
        val carStatusResult =
            CarStatusResult(
                carStatus, ""
            )
        // postValue can be called from any thread. If several posts arrive before the main thread
        // runs, LiveData delivers only the latest one.
        val carStatusModel = MiniHomeViewModel.CarStatusModel(0, carStatusResult)
        carStatusLiveData.postValue(carStatusModel)
        LogUtils2.logInfo("SellModeViewModel", "carStatusLiveData.postValue ")
        // Also returned, so a caller can use the same model without waiting for the observer.
        return carStatusModel
    }


    // 先保存过渡状态并刷新，2 秒后保存最终状态并刷新
    fun onButtonClick(selected: Boolean, buttonBean: ButtonItem, context: Context) {
        // Each click starts its own coroutine and nothing cancels earlier ones, so two quick
        // clicks on one button can interleave their writes. If buttonBean.instruction is null, no
        // state is written but the status is still posted twice.
        viewModelScope.launch(ioDispatcher) {
            // Horn and flash ignores selected and always stores 2, then 0 after 2000 ms, so the
            // button returns to its starting state.
            if (buttonBean.instruction?.instruction == InstructionType.CAR_HORN_AND_FLASH.instructionName) {
                buttonBean.instruction?.let {
                    SpUtils.putInt(context, 2,
                        "sp_name_sell_mode_button_status", it.instruction)
                }
                // Writes go through the passed context, but loadCarStatus reads through
                // CarDataHolder.context, so the new state shows up only when that holder context
                // is set.
                loadCarStatus()
                // Without this pause, both posts could merge into one LiveData dispatch and the
                // intermediate state would never be observed.
                delay(2000L)
                buttonBean.instruction?.let {
                    SpUtils.putInt(context, 0,
                        "sp_name_sell_mode_button_status", it.instruction)
                }
                loadCarStatus()
            } else {
                // For a selected button the sequence is 3, then 0 after 2000 ms. For an unselected
                // one it is 2, then 1. For example, tapping an unselected window button publishes
                // state 2 first and then state 1 two seconds later.
                if (selected) {
                    buttonBean.instruction?.let {
                        SpUtils.putInt(context, 3,
                            "sp_name_sell_mode_button_status", it.instruction)
                    }
                    loadCarStatus()
                    delay(2000L)
                    buttonBean.instruction?.let {
                        SpUtils.putInt(context, 0,
                            "sp_name_sell_mode_button_status", it.instruction)
                    }
                    loadCarStatus()
                } else {
                    buttonBean.instruction?.let {
                        SpUtils.putInt(context, 2,
                            "sp_name_sell_mode_button_status", it.instruction)
                    }
                    loadCarStatus()
                    delay(2000L)
                    buttonBean.instruction?.let {
                        SpUtils.putInt(context, 1,
                            "sp_name_sell_mode_button_status", it.instruction)
                    }
                    loadCarStatus()
                }
            }
        }
    }

    /**
     * 启动过渡动画
     */
    fun startTransitionAnimation() {
        // Waits 500 ms off the main thread and then posts 1. Calling it again posts 1 again after
        // another 500 ms.
        viewModelScope.launch(ioDispatcher) {
            delay(500L)
            transitionState.postValue(1)
        }
    }

}
