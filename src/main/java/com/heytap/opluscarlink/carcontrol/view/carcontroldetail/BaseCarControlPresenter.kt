/*
 * Acts as the presenter between a car-control detail screen and its view model. Observer callbacks
 * deliver fusion data, car info, car status and control results, and the presenter keeps the
 * latest of each in public fields, then drives the view, two preference fragments and an
 * abnormal-status wrapper. Fusion data goes through observeCarFusion or observeUpdateCarFusion
 * into carFusionFlow, whose collector runs initByCarFusionData on the IO scope and switches to
 * Main for UI work. Status events go through observeCarStatus into updateCarStatusView, which
 * takes either an abnormal path or a normal path and then refreshes the power rows and the
 * instruction list. Bluetooth events queue in pendingBluetoothEvents and are drained only while
 * resumed; onDestroy cancels the collector and the scope and unregisters the Bluetooth receiver.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.CarStatusUtils
import androidx.core.view.u0_2
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.carcontrol.view.AbnormalStatusViewWrapper
import com.heytap.opluscarlink.carcontrol.view.CarCommonFunctionsPreferenceFragment
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPreferenceFragment
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.utils.BluetoothMonitorManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.data.ControlModeItem
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.PowerType
import com.oplus.carlink.domain.entity.export.CalnoMexStatus
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.CompanyId
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.Identifier
import com.oplus.carlink.domain.entity.fusion.addDataType
import com.oplus.carlink.domain.entity.fusion.hasDataType
import com.oplus.carlink.domain.entity.fusion.hasFlag
import com.oplus.carlink.domain.port.fusion.ICarFusionDataProcessor
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import com.oplus.iotui.model.ModeItem
import errorinfo.ErrorInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import linkinfo.LinkInfo
import java.util.LinkedList

/**
 * Subclasses render everything through the abstract hooks and may override the open no-op hooks.
 * The constructor arguments are exposed unchanged as public fields. The flow collector starts as
 * soon as the instance is constructed, so fusion data can be emitted at any time after that.
 */
@Suppress("TooManyFunctions")
abstract class BaseCarControlPresenter(
    mContext: Context,
    mCarControlView: CarControlView,
    mCarDetailViewModel: CarControlDetailViewModel,
    bluetoothPairViewModel: BluetoothPairViewModel
) {
    companion object {
        private const val TAG = "BaseCarControlPresenter"
        /**
         * Event ids stored in pendingBluetoothEvents. handlePendingBluetoothEvents maps DISABLE to
         * connectBluetooth(code, true), ENABLE to connectBluetooth(code, false), and REFRESH to
         * the refresh hook plus a forced status request. Any other value is polled and dropped.
         */
        private const val EVENT_BLUETOOTH_DISABLE = 1
        private const val EVENT_BLUETOOTH_ENABLE = 2
        private const val EVENT_CAR_STATUS_REFRESH = 3

        /**
         * For TORDEREN cars these codes suppress the control-result toast and keep the abnormal view
         * visible.
         */
        @JvmField
        val torderenIgnoredErrorCodes: ArrayList<Int> = arrayListOf(
            22004,
            22006,
            22005,
            22209,
            6003
        )
    }

    /**
     * Latest fusion data. observeCarFusion and observeUpdateCarFusion write it under fusionLock,
     * and onResume's reload branch and onDestroy clear it. The finish callbacks read it at click
     * time, so the key-data check in finishCurrentActivity sees whatever is stored when the user
     * taps.
     */
    @JvmField
    var carFusionData: CarFusionData? = null

    /**
     * Null means the car has not been initialized yet. observeCarInfoModel runs its one-time setup
     * only while this is null, and observeCarFusion initializes the control SDK only while it is
     * null. Clearing it in onResume's reload branch therefore lets that setup run again.
     */
    @JvmField
    var carInfo: CarInfo? = null

    /**
     * Last status taken from an event with code 0 that carried a status. updateCarStatusView and
     * updateAvailableInstructions fall back to it when the current event brings no status of its
     * own.
     */
    @JvmField
    var carStatus: ExportCarStatus? = null

    /**
     * Last status event of any code. observeControlResult may overwrite its code, and the delete
     * dialog reports that code.
     */
    @JvmField
    var statusEventModel: CarControlDetailViewModel.CalnoMexPort? = null

    @JvmField
    var webFusionId: String? = null

    /**
     * Makes requestActivation fire at most once until onDestroy resets this flag, even when every
     * status reports an inactive car.
     */
    @JvmField
    var hasRequestedActivation = false

    /**
     * bluetoothTurnOn drains the queue at once only when this is true; otherwise the work waits
     * for onResume.
     */
    @JvmField
    var isResumed = false

    /**
     * Tells onResume that bluetoothTurnOn filled the queue, so it drains the queue instead of
     * refreshing. A non-empty queue without this flag makes onResume do nothing.
     */
    @JvmField
    var hasPendingBluetoothEvent = false

    @JvmField
    val context = mContext

    @JvmField
    val carControlView = mCarControlView

    @JvmField
    val carDetailViewModel = mCarDetailViewModel

    @JvmField
    val bluetoothPairViewModel = bluetoothPairViewModel

    @JvmField
    val commonFunctionsFragment = CarCommonFunctionsPreferenceFragment()

    @JvmField
    val carControlDetailFragment = CarControlDetailPreferenceFragment()

    @JvmField
    val abnormalStatusView = AbnormalStatusViewWrapper()

    @JvmField
    val secondaryAbnormalStatusView = AbnormalStatusViewWrapper()

    /**
     * Serializes the body of updateAvailableInstructions, so enabling control and showing the list
     * happen as one step for each call.
     */
    @JvmField
    val statusLock = Any()

    /**
     * FIFO of event ids. Every add, poll and clear in this class runs under the list's own
     * monitor.
     */
    @JvmField
    val pendingBluetoothEvents = LinkedList<Int>()

    /**
     * Lets the first onResume skip queryCarStatus. For example, on the first resume with no reload
     * needed, no query is sent and the flag turns false; each later resume queries.
     */
    @JvmField
    var isFirstLoad = true

    /**
     * Serializes the two fusion observers, so the stored carFusionData and the order of emitted
     * values match.
     */
    @JvmField
    val fusionLock = Any()

    /**
     * replay = 1 keeps the newest value for a late collector, and the unbounded extra buffer means
     * tryEmit is never refused for lack of space. Values reach initByCarFusionData one at a time
     * and in emission order.
     */
    @JvmField
    val carFusionFlow = MutableSharedFlow<CarFusionData>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE
    )

    /**
     * Runs the flow collector, flag computation and key migration on Dispatchers.IO. Once
     * cancelled in onDestroy, work launched on it never reaches its Main-thread steps.
     */
    @JvmField
    val coroutineScope = CoroutineScope(Dispatchers.IO + u0_2.c())

    /**
     * Each value is handled to completion before the next one, so a slow ability or connection
     * query delays every later emission.
     */
    @JvmField
    val collectJob = carFusionFlow
        .onEach { data -> initByCarFusionData(data) }
        .launchIn(coroutineScope)

    /**
     * 车联Plus网络连接状态
     */
    @JvmName("showCarPlusConnectStatus")
    fun showCarPlusConnectStatus(mConnectionStatus: ICarFusionDataProcessor.ConnectionStatus) {
        // Sends the connected flag to the common-functions fragment. It then shows, in the
        // abnormal-status wrapper, the ErrorInfo looked up for 22202 when connected or 22203 when
        // not. The action passed to show finishes the activity.
        LogUtils2.debug(TAG, "showCarPlusConnectStatus:$mConnectionStatus")

        // 更新网络状态回调
        commonFunctionsFragment.updateNetworkStatus(mConnectionStatus.connected)

        abnormalStatusView.run {
            if (context != null) {
                if (mConnectionStatus.connected) {
                    // The view is shown only when the lookup returns non-null and statusView
                    // exists; otherwise nothing changes on screen.
                    u0_2.r(22202, ErrorCodeManager.instance, "")
                        ?.let {
                            statusView?.show(
                                it
                            ) { finishCurrentActivity(carFusionData) }
                        }
                } else {
                    // 网络已断开
                    u0_2.r(22203, ErrorCodeManager.instance, "")
                        ?.let {
                            statusView?.show(
                                it
                            ) { finishCurrentActivity(carFusionData) }
                        }
                }
            }
        }

        // Plus链接断开和连接时
        carFusionData?.run {
            // Without control data the control tab is still made visible, and the OCar entry is
            // offered only when the app is both installed and enabled.
            if (carControlData == null) {
                // plus 未连接时，是否显示控车界面
                val isOcarFeatureSupported = (AppUtils.isOCarInstalled(context)
                        && AppUtils.isOCarEnabled())
                carDetailViewModel.uiState.controlTabVisible.set(true)
                updateOcarEntry(isOcarFeatureSupported)
            }

            // Lets subclasses react when the fusion data has no connect data; the default does
            // nothing.
            if (carConnectData == null) {
                onConnectDataCleared()
            }
        }
    }

    /**
     * 控车指令下发的权限
     */
    @JvmName("setControlEnabled")
    fun setControlEnabled(enabled: Boolean) {
        carDetailViewModel.uiState.controlEnabled.set(enabled)
    }

    /**
     * 可用的控车指令
     */
    @JvmName("updateAvailableInstructions")
    fun updateAvailableInstructions(
        status: CarControlDetailViewModel.CalnoMexPort
    ) {
        // The source depends on useLastCarStatus: either the stored carStatus or the event's own
        // status. In either case a missing status or instruction list turns control off, and a
        // present list turns it on and is shown. For example, useLastCarStatus true with carStatus
        // null only disables control.
        synchronized(statusLock) {
            if (carDetailViewModel.useLastCarStatus) {
                carStatus?.run {
                    availableInstructions?.run {
                        setControlEnabled(true)
                        showAvailableInstructions(this)
                    } ?: run {
                        LogUtils2.error(TAG, "Instuction list is null.")
                        setControlEnabled(false)
                    }
                } ?: run {
                    setControlEnabled(false)
                    LogUtils2.debug(TAG, "Status is null.")
                }
            } else {
                status.exportCarStatus?.availableInstructions?.run {
                    setControlEnabled(true)
                    showAvailableInstructions(this)
                } ?: run {
                    setControlEnabled(false)
                }
            }
        }
    }

    /**
     * Hook called from showCarPlusConnectStatus when the stored fusion data lacks carConnectData.
     * The default does nothing.
     */
    open fun onConnectDataCleared() {}

    /**
     * 连接界面的状态
     */
    @JvmName("updateConnectedStatusView")
    fun updateConnectedStatusView(info: CarInfo, status: ExportCarStatus) {
        // Builds the power rows by power type and hands them to showDataItems. The early return
        // hides the power block and leaves the rows unchanged.
        LogUtils2.debug(TAG, "updateConnectedStatusView")
        LogUtils2.info(TAG, "carInfo controlType:${info.controlType}")

        // RKE车辆及仅支持RKE的ICCOA车辆不显示电量
        if (info.isRke || info.isTORDERENType && status.isOnlySupportRke) {
            carDetailViewModel.uiState.powerInfoVisible.set(false)
            return
        }

        carDetailViewModel.uiState.powerInfoVisible.set(true)
        // Only PURE_ELECTRIC and OIL_ELECTRIC_HYBRID have their own branch. Every other result,
        // unknown ones included, takes the fuel branch.
        when (PowerType.fromValue(info.powerType)) {
            PowerType.PURE_ELECTRIC -> {
                LogUtils2.debug(TAG, "updatePureElectronicStatusView")
                // Two rows, total mileage and battery percent, followed by updateStatusDetails.
                val dataList = ArrayList<LinkInfo>()
                dataList.add(LinkInfo().apply {
                    run {
                        value = ExportCarStatus.formatMileage(status.totalEnduranceMileage)
                        name = context.getString(R.string.recharge_mileage)
                        unitValue = "KM"
                    }
                })
                dataList.add(LinkInfo().apply {
                    run {
                        value = ExportCarStatus.formatPercent(status.batteryLeftPercent)
                        name = context.getString(R.string.remaining_battery)
                        unitValue = "%"
                    }
                })
                showDataItems(dataList)
                updateStatusDetails(status)
            }
            PowerType.OIL_ELECTRIC_HYBRID -> {
                LogUtils2.debug(TAG, "updateOilElectronicHybridStatusView")
                val dataList = ArrayList<LinkInfo>()

                // 总续航里程无效时，显示--
                if (status.totalEnduranceMileage < 0) {
                    dataList.add(LinkInfo().apply {
                        run {
                            value = "--"
                            name = context.getString(R.string.recharge_mileage)
                            unitValue = "KM"
                        }
                    })
                    dataList.add(LinkInfo().apply {
                        run {
                            value = "--"
                            name = context.getString(R.string.fuel_oil)
                            unitValue = "KM"
                        }
                    })
                    dataList.add(LinkInfo().apply {
                        run {
                            value = "--"
                            name = context.getString(R.string.pure_electric)
                            unitValue = "KM"
                        }
                    })
                } else {
                    dataList.add(LinkInfo().apply {
                        run {
                            value = ExportCarStatus.formatMileage(status.totalEnduranceMileage)
                            name = context.getString(R.string.recharge_mileage)
                            unitValue = "KM"
                        }
                    })
                    // A positive oil percent selects percent rows for oil and battery; zero or
                    // below selects mileage rows for oil and battery. For example, 0 shows oil and
                    // pure-electric mileage.
                    if (status.oilLeftPercent > 0) {
                        dataList.add(LinkInfo().apply {
                            run {
                                value = ExportCarStatus.formatPercent(status.oilLeftPercent)
                                name = context.getString(R.string.fuel_oil_left_percent_v2)
                                unitValue = "%"
                            }
                        })
                        dataList.add(LinkInfo().apply {
                            run {
                                value = ExportCarStatus.formatPercent(status.batteryLeftPercent)
                                name = context.getString(R.string.remaining_battery)
                                unitValue = "%"
                            }
                        })
                    } else {
                        dataList.add(LinkInfo().apply {
                            run {
                                value = ExportCarStatus.formatMileage(status.oilEnduranceMileage)
                                name = context.getString(R.string.fuel_oil)
                                unitValue = "KM"
                            }
                        })
                        dataList.add(LinkInfo().apply {
                            run {
                                value = ExportCarStatus.formatMileage(status.batteryEnduranceMileage)
                                name = context.getString(R.string.pure_electric)
                                unitValue = "KM"
                            }
                        })
                    }
                }
                showDataItems(dataList)
                updateStatusDetails(status)
            }
            else -> {
                // The fuel branch never calls updateStatusDetails. The oil-percent row appears
                // only when the value is above 0, so 45 gives two rows and 0 gives one.
                LogUtils2.debug(TAG, "updateFuelOilStatusView")
                val dataList = ArrayList<LinkInfo>()
                dataList.add(LinkInfo().apply {
                    run {
                        value = ExportCarStatus.formatMileage(status.totalEnduranceMileage)
                        name = context.getString(R.string.recharge_mileage)
                        unitValue = "KM"
                    }
                })
                if (status.oilLeftPercent > 0) {
                    dataList.add(LinkInfo().apply {
                        run {
                            value = ExportCarStatus.formatPercent(status.oilLeftPercent)
                            name = context.getString(R.string.fuel_oil_left_percent_v2)
                            unitValue = "%"
                        }
                    })
                }
                showDataItems(dataList)
            }
        }
    }

    /**
     * Called after showDataItems for the electric and hybrid branches only, with the same status
     * object.
     */
    abstract fun updateStatusDetails(status: ExportCarStatus)
    /**
     * Receives the rows in display order: total mileage first, then the branch-specific rows.
     */
    abstract fun showDataItems(dataItems: ArrayList<LinkInfo>)

    /**
     * 蓝牙打开的状态回调
     */
    @JvmName("bluetoothTurnOn")
    fun bluetoothTurnOn() {
        LogUtils2.info(TAG, "bluetoothTurnOn:$isResumed")
        // Queued even when paused; the next onResume then finds it and, as the flag is set, handles it.
        hasPendingBluetoothEvent = true
        // Uses the same monitor as handlePendingBluetoothEvents and onBluetoothStateChanged, so an
        // add never interleaves with a drain or a clear.
        synchronized(pendingBluetoothEvents) {
            pendingBluetoothEvents.add(EVENT_BLUETOOTH_ENABLE)
        }
        if (this.isResumed) {
            handlePendingBluetoothEvents()
        }
    }

    @JvmName("showDeleteCarDialog")
    fun showDeleteCarDialog() {
        // Builds a bottom confirmation dialog. The positive button reports the deletion with the
        // last status event's code, when one exists, and then asks the view model to delete the
        // car. The negative button does nothing beyond closing.
        val builder = x2.e_2(
            context,
            R.style.COUIAlertDialog_Bottom
        )
        builder.q(context.getString(R.string.remove_device_title))
        builder.g(true, AnimLevel.ULTRA_LOW_END)
        builder.i(context.getString(R.string.remove_device_hint_info))
        builder.m(
            this.context.getString(R.string.car_detail_menu_title_delete_v2)
        ) { dialog, which ->
            statusEventModel?.let {
                carDetailViewModel.reportCarDeleted(it.code)
            }
            LogUtils2.info(TAG, "deleteCar")
            carDetailViewModel.deleteCar()
        }
        builder.j(R.string.unbind_car_cancel) { dialog, which ->
                // cancel
            }
        builder.show()
    }

    @JvmName("handleBluetoothOpenEvent")
    fun handleBluetoothOpenEvent(i: Int) {
        // The argument is only logged. The car code comes from the view model, and the callback
        // passed to openBluetooth ignores its arguments.
        LogUtils2.logInfo(TAG, "handleBluetoothOpenEvent:" + i)
        val carCode = carDetailViewModel.getCarCode()
        bluetoothPairViewModel.openBluetooth(context, carCode) { dialog, which ->
                // ignore
            }
    }

    @JvmName("finishCurrentActivity")
    fun finishCurrentActivity(data: CarFusionData?) {
        data?.run {
            if (nfcCarKeyData != null || privateNfcCarKeyData != null || bluetoothCarKeyData != null) {
                (context as BaseActivity).finish()
                return
            }
        }
        (context as BaseActivity).finishAndRemoveTask()
    }

    /**
     * Called from observeCarInfoModel on the first non-null car info, only when webFusionId is
     * set.
     */
    abstract fun initWebCarInfo(info: CarInfo, fusionId: String)

    abstract fun showAvailableInstructions(avaliableInstructions: List<ExportInstruction>)

    abstract fun showToast(text: String)

    @JvmName("handlePendingBluetoothEvents")
    fun handlePendingBluetoothEvents() {
        synchronized(pendingBluetoothEvents) {
            while (true) {
                val event = pendingBluetoothEvents.poll()
                LogUtils2.info(TAG, "handleEventAfterOpenBluetooth:$event")
                if (event == null) {
                    break
                }
                when (event) {
                    EVENT_BLUETOOTH_DISABLE ->
                        bluetoothPairViewModel.connectBluetooth(
                            carDetailViewModel.getCarCode(),
                            true
                        )
                    EVENT_BLUETOOTH_ENABLE ->
                        bluetoothPairViewModel.connectBluetooth(
                            carDetailViewModel.getCarCode(),
                            false
                        )
                    EVENT_CAR_STATUS_REFRESH -> {
                        onStatusRefreshRequested()
                        // The forced status request is skipped when there is no car code, but the
                        // refresh hook has already run.
                        carDetailViewModel.getCarCode()?.let {
                            carDetailViewModel.requestCarStatus(it, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook run before a queued refresh request. The default does nothing.
     */
    open fun onStatusRefreshRequested() {}

    /**
     * 连接状态
     */
    @JvmName("updateConnectionImages")
    fun updateConnectionImages(
        status: ExportCarStatus,
        im: ImageView,
        bp: ImageView
    ) {
        // Both icons are hidden for RKE or cloud cars, or when Bluetooth control is unsupported.
        // Otherwise the network icon shows connected only when isNetConnected and isConnected are
        // both true. For example, net on but isConnected false shows the not-connected network
        // icon.
        if (carInfo != null && carInfo!!.isRke
            || carInfo != null && carInfo!!.isCloudType
            || !status.isSupportBluetoothControl
        ) {
            LogUtils2.debug(
                TAG,
                "should not show connected image!"
            )
            im.visibility = View.GONE
            bp.visibility = View.GONE
        } else {
            im.visibility = View.VISIBLE
            bp.visibility = View.VISIBLE
            if (status.isNetConnected && status.isConnected) {
                im.setImageResource(R.drawable.net_connected)
            } else {
                im.setImageResource(R.drawable.net_not_connected)
            }
            if (status.isBluetoothConnected) {
                bp.setImageResource(R.drawable.bluetooth_connected)
            } else {
                bp.setImageResource(R.drawable.bluetooth_not_connected)
            }
        }
    }

    @JvmName("migrateCarKey")
    fun migrateCarKey(
        deviceId: Int,
        dataTypeFlag: Identifier<CompanyId>,
        callback: (data: CarFusionData?) -> Unit
    ) {
        // The loading dialog appears only when the flags include an NFC key type. On IO the
        // listener for these flags is unregistered, the fusion data for deviceId is read, and the
        // callback receives it, possibly null, on Main. If the scope is cancelled first, the
        // callback never runs.
        if (dataTypeFlag.hasFlag(CompanyId.PrivateNfcCarKey) ||
            dataTypeFlag.hasFlag(CompanyId.NfcCarKey)
        ) {
            carControlView.showLoadingDialog(false)
        }

        coroutineScope.launch {
            carDetailViewModel.fusionProcessor.let {
                it.unregisterListener(dataTypeFlag)
                val data = it.getFusionData(deviceId)
                withContext(Dispatchers.Main) {
                    callback.invoke(data)
                }
            }
        }
    }

    /**
     * 蓝牙打开的状态回调
     */
    @JvmName("onBluetoothStateChanged")
    fun onBluetoothStateChanged(state: Int) {
        LogUtils2.logInfo(TAG, "bluetoothStateModel state:" + state)
        // -2 and -1 clear the queue so no stale event is replayed on the next resume, then each
        // shows its own message. 0 only logs, and any other value is ignored.
        when (state) {
            -2 -> {
                synchronized(pendingBluetoothEvents) {
                    pendingBluetoothEvents.clear()
                }
                u0_2.E(
                    R.string.control_result_msg_code_22011_error_bluetooth_unauthorized
                )
            }
            -1 -> {
                synchronized(pendingBluetoothEvents) {
                    pendingBluetoothEvents.clear()
                }
                u0_2.F(
                    context.getString(R.string.bluetooth_open_fail)
                )
            }
            0 -> LogUtils2.info(
                TAG,
                "open bluetooth success"
            )
        }
    }

    /**
     * Order matters here. The control SDK is initialized only while carInfo is null and carId is
     * non-empty. deviceId and the name are updated, the data is emitted to the collector, flag
     * computation is launched, and the title is refreshed. carFusionData is assigned last, even
     * when j is null, which clears it.
     */
    fun observeCarFusion(j: CarFusionData?) {
        synchronized(fusionLock) {
            LogUtils2.debug(
                TAG, "observeCarFusion:$j"
            )
            j?.run {
                // plus控车SDK初始化
                carControlData?.run {
                    if (this@BaseCarControlPresenter.carInfo == null) {
                        if (carId.isNotEmpty()) {
                            carDetailViewModel.updateCarId(carId)
                            carDetailViewModel.initControlSdk(carId)
                        }
                    }
                }
                // update deviceId immediately;
                carDetailViewModel.updateDeviceId(deviceId)
                carDetailViewModel.uiState.carName.set(carName)

                carFusionFlow.tryEmit(this)

                // Runs on IO. When no company id is found, the block never runs and the general
                // settings stay untouched.
                coroutineScope.launch {
                    getDataTypeFlag(this@run) { flags, companies ->
                        initGeneralSettings(this@run, flags, companies)
                    }
                }
                carControlView.updateTitleAndOptionMenu()
            }
            carFusionData = j
        }
    }

    /**
     * The first non-null car info runs the one-time setup: initByCarInfo, initWebCarInfo when
     * webFusionId exists, the RKE flag and updateCarInfo. Later ones only replace the field and
     * refresh the title and lock/start/occupancy status. A null info clears the car, status and
     * event fields, shows the abnormal state for the model's code and hides both info sections.
     */
    fun observeCarInfoModel(
        mCarInfoModel: CarControlDetailViewModel.CarInfoModel
    ) {
        val carInfo = mCarInfoModel.carInfo
        LogUtils2.debug(TAG, "observeCarInfoModel=$carInfo")
        carControlView.run {
            carDetailViewModel.run {
                when {
                    carInfo != null -> {
                        if (this@BaseCarControlPresenter.carInfo == null) {
                            initByCarInfo(carInfo)
                            this@BaseCarControlPresenter.webFusionId?.let {
                                initWebCarInfo(carInfo, it)
                            }
                            if (carInfo.isRke) {
                                // postValue hands the value to the main thread, so this path may
                                // run off it.
                                isRkeCar.postValue(true)
                            } else {
                                isRkeCar.postValue(false)
                            }
                            updateCarInfo(carInfo)
                        }
                        this@BaseCarControlPresenter.carInfo = carInfo
                        updateTitleAndOptionMenu()

                        // 显示车辆是否已上锁，是否已启动，车内是否有人
                        showCalnoMexStatus(carInfo.calnoMexStatus)
                    }
                    else -> {
                        LogUtils2.info(TAG, "No car bound.")
                        this@BaseCarControlPresenter.carInfo = null
                        this@BaseCarControlPresenter.carStatus = null
                        this@BaseCarControlPresenter.statusEventModel = null
                        showAbnormalStatus(mCarInfoModel.code)
                        uiState.carInfoVisible.set(false)
                        uiState.carStatusVisible.set(false)
                        updateTitleAndOptionMenu()
                    }
                }
            }
        }
    }

    abstract fun showCalnoMexStatus(calnoMexStatus: CalnoMexStatus)

    // 根据关联公司计算数据类型标志后回调
    private suspend fun getDataTypeFlag(
        data: CarFusionData,
        block: suspend (Flags<CompanyId>, List<Company>) -> Unit
    ) {
        var fusionId: String? = null
        val dataType: CompanyId
        val companyId: String?
        when {
            data.carControlData != null -> {
                dataType = CompanyId.CarControl
                companyId = data.carControlData?.companyId
            }
            data.nfcCarKeyData != null -> {
                dataType = CompanyId.NfcCarKey
                companyId = data.nfcCarKeyData?.companyId
            }
            data.privateNfcCarKeyData != null -> {
                dataType = CompanyId.PrivateNfcCarKey
                companyId = data.privateNfcCarKeyData?.companyId
            }
            data.bluetoothCarKeyData != null -> {
                dataType = CompanyId.BluetoothCarKey
                companyId = data.bluetoothCarKeyData?.companyId
            }
            data.carConnectData != null -> {
                dataType = CompanyId.CarConnect
                companyId = data.carConnectData?.aggregationData?.companyId
                fusionId = data.carConnectData?.webFusionId
            }
            else -> {
                dataType = CompanyId.CarConnect
                companyId = null
            }
        }
        // Without a company id there is nothing to look up, so the callback is skipped.
        if (companyId == null) {
            return
        }
        val companies = if (fusionId.isNullOrEmpty()) {
            carDetailViewModel.fusionProcessor.getCompanies(dataType, companyId)
        } else {
            carDetailViewModel.fusionProcessor.getCompaniesByWebFusionId(fusionId)
        }
        // Starts from Flags(0) and grows only through addDataType.
        var flags = Flags<CompanyId>(0)
        for (company in companies) {
            if (kotlin.reflect.q_2.k(company).hasDataType(CompanyId.CarControl)) {
                flags = flags.addDataType(CompanyId.CarControl)
                continue
            }
            if (kotlin.reflect.q_2.k(company).hasDataType(CompanyId.NfcCarKey)) {
                flags = flags.addDataType(CompanyId.NfcCarKey)
                continue
            }
            if (kotlin.reflect.q_2.k(company).hasDataType(CompanyId.PrivateNfcCarKey)) {
                flags = flags.addDataType(CompanyId.PrivateNfcCarKey)
                continue
            }
            if (kotlin.reflect.q_2.k(company).hasDataType(CompanyId.BluetoothCarKey)) {
                flags = flags.addDataType(CompanyId.BluetoothCarKey)
                continue
            }
            if (kotlin.reflect.q_2.k(company).hasDataType(CompanyId.CarConnect)) {
                flags = flags.addDataType(CompanyId.CarConnect)
            }
        }
        block(flags, companies)
    }

    /**
     * Runs inside the flow collector on IO. Abilities come from the deviceId, and the connection
     * status is NOT_CONNECTED when connect data is missing; otherwise it is queried. Both UI
     * updates then run together on Main.
     */
    internal suspend fun initByCarFusionData(
        data: CarFusionData
    ) {
        LogUtils2.debug(
            TAG, "initByCarFusionData:$data"
        )
        carDetailViewModel.fusionProcessor.let {
            val offlineAbilities = it.getAbilities(data.deviceId)
            LogUtils2.debug(
                TAG,
                "offlineAbilities:$offlineAbilities"
            )
            val status = when (data.carConnectData) {
                null -> ICarFusionDataProcessor.ConnectionStatus.NOT_CONNECTED
                else -> {
                    carDetailViewModel.queryConnectionStatus(data)
                }
            }

            withContext(Dispatchers.Main) {
                showCarPlusConnectStatus(status)
                commonFunctionsFragment.showCarConnectData(data, offlineAbilities, status)
            }
        }
    }

    /**
     * Re-reads the fusion data by deviceId rather than using the emitted copy, and skips the
     * fragment update when the processor returns null.
     */
    internal suspend fun initGeneralSettings(
        data: CarFusionData,
        dataTypeFlag: Identifier<CompanyId>,
        companies: List<Company>
    ) {
        val fusionData = carDetailViewModel.fusionProcessor.getFusionData(data.deviceId)
        if (fusionData != null) {
            withContext(Dispatchers.Main) {
                carControlDetailFragment.initGeneralSettings(fusionData, dataTypeFlag, companies)
            }
        }
    }

    /**
     * The event is always stored. Only code 0 with a status updates carStatus, may request
     * activation once, and pushes the status to the subclass. The view is then refreshed only when
     * the view model holds car info whose id matches the stored status. Finally the control tab
     * and the OCar enabled state are set.
     */
    fun observeCarStatus(mCarStatusEventModel: CarControlDetailViewModel.CalnoMexPort) {
        this.statusEventModel = mCarStatusEventModel
        // get last success status
        mCarStatusEventModel.run {
            if (this.code == 0) {
                exportCarStatus?.let {
                    this@BaseCarControlPresenter.carStatus = it
                    if (!hasRequestedActivation && !it.isActive &&
                        !CarControlUtils.isActivationNotRequired(it)
                    ) {
                        hasRequestedActivation = true
                        carDetailViewModel.requestActivation()
                    }
                    updateCarStatusData(it)
                }
            }
        }
        val carInfo = carDetailViewModel.carInfoModel.value?.carInfo
        if (carInfo == null) {
            LogUtils2.warn(
                TAG,
                "Car Information is null. No need update"
            )
            return
        }
        updateCarInfo(carInfo)
        // Compares against the stored status, which for a failed event is the last successful one.
        // For example, stale status from another car stops the refresh.
        carStatus?.run {
            if (carId != carInfo.carId) {
                LogUtils2.warn(
                    TAG,
                    "Car Info is null or id is not equal, no need update."
                )
                return
            }
        }

        statusEventModel?.run {
            updateCarStatusView(this)
        }
        carDetailViewModel.updateControlState()

        // 显示控车tab
        carDetailViewModel.uiState.controlTabVisible.set(true)

        val isOcarFeatureSupported = (AppUtils.isOCarInstalled(context)
                && AppUtils.isOCarEnabled())
        LogUtils2.debug(
            TAG,
            "isOcarFeatureSupported:$isOcarFeatureSupported"
        )
        carDetailViewModel.uiState.ocarFeatureEnabled.set(AppUtils.isOCarEnabled())
    }

    abstract fun updateCarInfo(carInfo: CarInfo)

    abstract fun showAbnormalStatus(code: Int)

    /**
     * The abnormal path is taken when the code is non-zero, when code 0 comes with a current
     * status code of 7001, or when the network is unavailable and not ignored. It posts an error
     * for the code, refreshes the power rows and instructions, and sets the abnormal view's
     * visibility. Otherwise the normal path refreshes the same data and the cache flag.
     */
    private fun updateCarStatusView(
        mCarStatusEventModel: CarControlDetailViewModel.CalnoMexPort
    ) {
        mCarStatusEventModel.run {
            var sta = exportCarStatus
            LogUtils2.debug(
                TAG,
                "updateCarStatusView:$code,${sta?.isCacheData}"
            )
            val carInfo = carDetailViewModel.carInfoModel.value?.carInfo
            if (carInfo == null) {
                LogUtils2.error(
                    TAG,
                    "Car information is null when update car status view."
                )
                return@run
            }
            LogUtils2.debug(
                "CarControlDetailViewModel",
                "checkShouldShowAbnormalView:$code currentststus code: ${sta?.currentStatus?.code}"
            )
            // For example, code 0 with current status 7001 gives true, code 0 with 0 gives false,
            // and any non-zero code gives true.
            val shouldShowAbnormalView = if (code == 0) {
                sta?.currentStatus?.code == 7001
            } else {
                true
            }
            if (shouldShowAbnormalView ||
                carDetailViewModel.isNetworkUnavailable() && !carDetailViewModel.ignoreNetworkState
            ) {
                if (shouldShowAbnormalView) {
                    // A return@abnormalStatus leaves only this block, so the power rows,
                    // instruction list and visibility below still update.
                    run abnormalStatus@{
                        val status = exportCarStatus
                        carDetailViewModel.updateStatusCode(code, false)
                        LogUtils2.debug(
                            "CarControlDetailViewModel",
                            "updateAbnormalStatusView:code=$code isActive=${status?.isActive} " +
                                    "currentStatus?.code: ${status?.currentStatus?.code}"
                        )
                        val abnormalStatus = carDetailViewModel.abnormalStatus
                        if (code != 0) {
                            if (code != 1015) {
                                // Codes 22008 to 22010 go to controlErrorCode for the view to
                                // handle. Other non-zero codes except 1015 become an ErrorInfo
                                // lookup using the event's subInfo.
                                when (code) {
                                    22008, 22009, 22010 ->
                                        carDetailViewModel.controlErrorCode.postValue(code)
                                    else ->
                                        abnormalStatus.postValue(
                                            u0_2.r(code, ErrorCodeManager.instance, subInfo)
                                        )
                                }
                            } else {
                                // Code 1015 posts a toast text instead of an abnormal status, and
                                // only when an application context is available.
                                if (CarStatusUtils.applicationContext == null) {
                                    LogUtils2.info("ApplicationHelper", "current application context is null")
                                }
                                CarStatusUtils.applicationContext?.let {
                                    carDetailViewModel.toastMessage.postValue(
                                        it.getString(R.string.the_vehicle_has_been_started_and_the_bluetooth_car_control_is_temporarily_unavailable)
                                    )
                                }
                            }
                        } else if (status != null) {
                            // An inactive car gets the 2037 lookup when activation is required and
                            // 22200 otherwise. No current-status check happens after that.
                            if (!status.isActive) {
                                if (!CarControlUtils.isActivationNotRequired(status)) {
                                    abnormalStatus.postValue(u0_2.r(2037, ErrorCodeManager.instance, null))
                                } else {
                                    abnormalStatus.postValue(u0_2.r(22200, ErrorCodeManager.instance, null))
                                }
                                return@abnormalStatus
                            }
                            val currentStatus = status.currentStatus
                            // An active car with a non-zero current status shows that status
                            // directly, with null strings turned into empty ones.
                            if (currentStatus != null && currentStatus.code != 0) {
                                abnormalStatus.postValue(
                                    ErrorInfo(
                                        currentStatus.code,
                                        currentStatus.subInfo ?: "",
                                        currentStatus.operation ?: "",
                                        currentStatus.jumpUrl ?: "",
                                        null,
                                        null
                                    )
                                )
                                return@abnormalStatus
                            }
                        } else {
                            LogUtils2.error(
                                "CarControlDetailViewModel",
                                "Error, response code is success, but status is null."
                            )
                        }
                        LogUtils2.logInfo("CarControlDetailViewModel", "code " + code)
                    }
                } else if (carDetailViewModel.isNetworkUnavailable()) {
                    // This branch is reached only through the network condition. It shows 22101
                    // for RKE cars and 22200 for the others.
                    showAbnormalStatus(
                        if (carInfo.isRke)
                            22101
                        else 22200
                    )
                }
                // Uses the event's status, or else the stored one. When both are missing the power
                // rows are left as they were.
                if (sta != null || carStatus != null) {
                    if (null == sta) {
                        sta = carStatus
                    }
                    updateConnectedStatusView(carInfo, sta!!)
                }

                updateAvailableInstructions(this)
                // The abnormal view stays visible only for TORDEREN cars whose code is in
                // torderenIgnoredErrorCodes.
                setAbnormalViewVisible(
                    carInfo.isTORDERENType
                            && torderenIgnoredErrorCodes.contains(code)
                )
            } else {
                // With no status from the event or from storage, the method returns before
                // touching the view.
                if (sta == null && carStatus == null) {
                    LogUtils2.error(
                        TAG,
                        "Error when update car status view. status is all null."
                    )
                    return@run
                }
                if (sta != null && !sta.isCacheData) {
                    if (code == 0) {
                        showAbnormalStatus(0)
                    } else {
                        onStatusRefreshRequested()
                    }
                }
                // True only when a status exists and is marked as cached; a missing status counts
                // as not cached.
                updateCacheStatus(sta?.isCacheData == true)
                if (null == sta) {
                    sta = carStatus
                }
                // sta is non-null here, because the both-null case already returned.
                updateConnectedStatusView(carInfo, sta!!)
                updateAvailableInstructions(this)
                setAbnormalViewVisible(true)
            }
        }
    }

    abstract fun updateOcarEntry(show: Boolean)

    abstract fun updateCacheStatus(cache: Boolean)

    abstract fun setAbnormalViewVisible(visible: Boolean)

    abstract fun updateCarStatusData(status: ExportCarStatus)

    /**
     * Unlike observeCarFusion, it stores the data first and skips SDK init, the deviceId update,
     * flag computation and the title refresh. It still emits, so the connection status and the
     * common-functions data refresh.
     */
    fun observeUpdateCarFusion(j: CarFusionData?) {
        synchronized(fusionLock) {
            LogUtils2.debug(
                TAG,
                "observeUpdateCarFusion:$j"
            )
            carFusionData = j
            j?.run {
                carDetailViewModel.uiState.carName.set(carName)
                carFusionFlow.tryEmit(this)
            }
        }
    }

    @JvmName("sendControlCommand")
    fun sendControlCommand(modeItem: ModeItem, code: String): Boolean {
        val carInfo = carInfo
        val carStatus = carStatus
        if (carInfo != null && carStatus != null) {
            val controlType = carInfo.controlType
            if (controlType != ControlType.CLOUD.type && controlType != ControlType.APP.type
                || carStatus.isNetConnected
                || carStatus.isBluetoothConnected && carStatus.isConnected
            ) {
                // The cast throws ClassCastException for a ModeItem that is not a ControlModeItem,
                // and a null exportInstruction throws at the !! below.
                val instruction = (modeItem as ControlModeItem)
                    .exportInstruction
                LogUtils2.debug(
                    TAG, "exportInstruction $instruction, modeItem $modeItem"
                )
                // Status 0 or 2 sends "OPEN"; any other status sends "CLOSE". For example, status
                // 1 gives CLOSE.
                val cmd = if (instruction!!.status != 0 && instruction.status != 2) {
                    "CLOSE"
                } else {
                    "OPEN"
                }
                val command = ControlCommand(
                    code,
                    listOf(
                        CommandCode(instruction.instruction, cmd)
                    )
                )
                // Returns whatever the control manager reports; the result of the command arrives
                // later through observeControlResult.
                return CarControlManager.getInstance().onControl(command)
            }
        }
        u0_2.D(
            context,
            context.getString(R.string.car_not_connected)
        )
        return false
    }

    /**
     * Resets every state field so nothing is reused. It stops the collector, drops the replay
     * cache so a stale value cannot be replayed, and cancels the scope, which drops pending
     * migrations and flag work. The Bluetooth receiver is unregistered only when one is
     * registered, and that step throws UninitializedPropertyAccessException when no application
     * context is set.
     */
    open fun onDestroy() {
        LogUtils2.debug(
            TAG,
            "onDestroy."
        )
        carFusionData = null
        carInfo = null
        carStatus = null
        statusEventModel = null
        hasRequestedActivation = false
        this.isResumed = false
        hasPendingBluetoothEvent = false
        collectJob.cancel()
        carFusionFlow.resetReplayCache()
        coroutineScope.cancel()

        val monitorManager = BluetoothMonitorManager.instance
        LogUtils2.info("BluetoothMonitorManager", "unregisterBluetoothStateReceiver")
        monitorManager.receiver?.let {
            val appContext: Context = CarStatusUtils.applicationContext
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property applicationContext has not been initialized"
                )
            appContext.unregisterReceiver(it)
            monitorManager.receiver = null
            monitorManager.stateListener = null
        }
    }

    @JvmName("onResume")
    fun onResume() {
        LogUtils2.debug(TAG, "onResume")
        this.isResumed = true
        if (pendingBluetoothEvents.isEmpty()) {
            hasPendingBluetoothEvent = false
            LogUtils2.info(
                TAG, "refresh data when onResume"
            )

            if (carDetailViewModel.needReload) {
                carDetailViewModel.needReload = false
                carFusionData = null
                carInfo = null

                // force reloading car data
                carDetailViewModel.updateCarId(null)
                carDetailViewModel.queryCarStatus()
                carDetailViewModel.reloadCarInfo()
            } else {
                if (!isFirstLoad) {
                    carDetailViewModel.queryCarStatus()
                }
            }
            isFirstLoad = false
        } else if (hasPendingBluetoothEvent) {
            LogUtils2.info(
                TAG,
                "handle event when onResume"
            )
            hasPendingBluetoothEvent = false
            handlePendingBluetoothEvents()
        }
    }

    @JvmName("observeControlResult")
    fun observeControlResult(
        mControlResultInfo: CarControlDetailViewModel.ControlResultInfo
    ) {
        androidx.appcompat.widget.l_2.i(
            StringBuilder("Control result code ")
                .append(mControlResultInfo.code)
                .append(", message "),
            mControlResultInfo.message,
            TAG
        )

        // Only a non-zero code with a non-empty message is handled; success and silent failures do
        // nothing here.
        if (mControlResultInfo.code != 0 &&
            mControlResultInfo.message?.isNotEmpty() == true
        ) {
            val code: Int = mControlResultInfo.code
            when (code) {
                // These four codes only overwrite the stored event's code and never toast. Because
                // 22004 to 22006 stop here, the TORDEREN ignore list below only matters for 22209
                // and 6003.
                22004,
                22005,
                22006,
                22020 -> {
                    statusEventModel?.code = code
                }
                else -> {
                    val msg: String = mControlResultInfo.message ?: ""
                    if (!TextUtils.isEmpty(msg)) {
                        // For TORDEREN cars, codes in torderenIgnoredErrorCodes produce no toast.
                        if (carInfo == null || !carInfo!!.isTORDERENType
                            || !torderenIgnoredErrorCodes.contains(code)
                        ) {
                            showToast(msg)
                        }
                    }
                }
            }
        }
    }
}
