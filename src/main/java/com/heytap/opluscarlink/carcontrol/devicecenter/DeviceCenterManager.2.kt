/*
 * Mirrors the car records held by CarFusionDataManager into device entries registered with
 * DeviceInfoManager, and keeps them in step as cars change, controls finish or the account logs
 * out. New entries are built by createDeviceInfo and existing ones are refreshed by
 * updateDeviceInfo; suspendUpdateDevice decides between the two by looking the device id up first.
 * The host reaches this class through DeviceServiceApi: call type 3 refreshes one device, unbind
 * refreshes every car, and disconnect deletes every icon saved so far. Icon URLs saved through
 * Masker are collected in iconUrls, which is written from Default-dispatcher coroutines and
 * therefore always guarded by lock. Verify requests from the device center are handed on to a
 * content provider as an Intent.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import app.CarStatusUtils
import app.cache.JsonCacheManager
import app.carinfo.CarCallback
import com.heytap.deviceinfo.MyDevicesInterface
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ClickStatus
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.PowerType
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.devicecenter.DeviceInfoData
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.getDataFlags
import com.oplus.carlink.domain.entity.fusion.or
import com.oplus.carlink.domain.utils.Masker
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logErrorWithTag
import com.oplus.carlink.domain.utils.logErrorWithThrowable
import com.oplus.carlink.domain.utils.logInfo
import com.oplus.mydevices.sdk.DeviceInfoManager
import com.oplus.mydevices.sdk.DeviceServiceApi
import com.oplus.mydevices.sdk.device.BatteryInfo
import com.oplus.mydevices.sdk.device.BatteryType
import com.oplus.mydevices.sdk.device.ConnectState
import com.oplus.mydevices.sdk.device.Connection
import com.oplus.mydevices.sdk.device.CoordinationState
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.device.DeviceType
import com.oplus.mydevices.sdk.device.ProviderExtra
import com.oplus.mydevices.sdk.device.ShortcutMenu
import com.oplus.mydevices.sdk.internal.RemoteService.ResultCallback
import h7.RusUtils
import util.roundFloatToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode
import java.util.HashMap

/**
 * Process-wide singleton, reached through the companion's instance, that serves both as the device
 * service and as a car callback; most callbacks of both interfaces do nothing and return Unit.
 */
class DeviceCenterManager : DeviceServiceApi, CarCallback {

    /**
     * Monitor for iconUrls, because icons are added from coroutines on Dispatchers.Default while
     * disconnect clears the list on the host's thread.
     */
    private val lock: Any = Any()

    companion object {
        private const val TAG = "DeviceCenterManager"

        // The getter is renamed because its default JVM name, getInstance, would clash with the
        // explicit getInstance function below.
        @get:JvmName("instanceProp")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceCenterManager() }

        @JvmStatic
        fun getInstance(): DeviceCenterManager = instance

        // Reconciles the registered devices with the cars of the previous account in three passes
        // (remove, add, update), fetching the device list again before each later pass so that it
        // sees the previous pass's result.
        suspend fun handleLogout(deviceCenterManager: DeviceCenterManager) {
            val previousSsoid = AccountManager.getInstance().getPreviousSsoid()
            var deviceInfoList = fetchDevices()
            // A car is kept only if it has control or connect data and its ssoId equals the
            // previous account's ssoid.
            val validCarFusionDatas = CarFusionDataManager.getAllCarFusionDataList()
                .filter { (it.carControlData != null || it.carConnectData != null) && it.ssoId == previousSsoid }
            // remove no car device
            if (validCarFusionDatas.isEmpty()) {
                // With no car kept, every registered device is removed and the add and update
                // passes are skipped.
                deviceInfoList.forEach { deviceCenterManager.mDeviceInfoManager.removeDeviceInfo(it) }
                logDebugLong(TAG, "handleLogout remove all")
                return
            }
            // remove car device
            deviceInfoList.filter { deviceInfo ->
                validCarFusionDatas.none { carFusionData -> carFusionData.deviceId.toString() == deviceInfo.deviceId }
            }.forEach {
                // Devices whose id matches no kept car's deviceId, compared as strings, are
                // removed; device "12" survives only if some kept car has deviceId 12.
                logDebugLong(TAG, "handleLogout remove:$it")
                deviceCenterManager.mDeviceInfoManager.removeDeviceInfo(it)
            }
            // add car device
            deviceInfoList = fetchDevices()
            // Kept cars that still have no device entry get one built from scratch.
            validCarFusionDatas.filter { carFusionData ->
                deviceInfoList.none { deviceInfo ->
                    carFusionData.deviceId.toString() == deviceInfo.deviceId
                }
            }.forEach {
                logDebugLong(TAG, "handleLogout add:$it")
                addDeviceInfo(deviceCenterManager.createDeviceInfo(it))
            }
            // update car device
            deviceInfoList = fetchDevices()
            // Every remaining device is refreshed from its fusion record. A non-numeric id makes
            // toInt throw, and a missing record is turned into a NullPointerException; in both
            // cases the failure is only logged and the loop moves on.
            deviceInfoList.forEach {
                runCatching {
                    CarFusionDataManager.getCarFusionData(it.deviceId.toInt())
                        ?: throw NullPointerException("carFusionData is null")
                }.onFailure { exception ->
                    logErrorWithThrowable(TAG, "handleLogout error." + exception.message, exception)
                }.onSuccess { carFusionData ->
                    val flags = FusionFlag.CarConnectFlag or FusionFlag.CarControlFlag
                    val dataFlags = carFusionData.getDataFlags()
                    // Status is looked up only with the connect and control flags the record
                    // really has: the mask is (connect or control) and dataFlags.
                    val connectionStatus = CarFusionDataManager
                        .getConnectionStatus(carFusionData.deviceId, Flags(flags.value and dataFlags.value))
                    it.name = carFusionData.carName
                    // The image from CarFusionDataManager is preferred, and the record's own image
                    // is used when that lookup gives null.
                    it.iconUrl = CarFusionDataManager.getCarImage(carFusionData.deviceId)
                        ?: carFusionData.getCarImage()
                    Masker.saveIcon(
                        CarStatusUtils.applicationContext,
                        it.iconUrl,
                        "com.heytap.mydevices"
                    )
                    // Remembered so that disconnect can delete this saved icon later.
                    synchronized(deviceCenterManager.lock) {
                        deviceCenterManager.iconUrls.add(it.iconUrl)
                    }

                    // Any status other than the three named ones becomes DISCONNECTED here,
                    // whereas updateDeviceInfo keeps the device's previous state in that case.
                    val connectState = when (connectionStatus) {
                        ConnectionStatus.CONNECTED -> {
                            ConnectState.CONNECTED
                        }

                        ConnectionStatus.CASTING_SCREEN -> {
                            ConnectState.COORDINATED
                        }

                        ConnectionStatus.NOT_CONNECTED -> {
                            ConnectState.DISCONNECTED
                        }

                        else -> ConnectState.DISCONNECTED
                    }

                    // After logout, every refreshed device loses its battery list and data,
                    // whatever control data its car has.
                    it.batteryInfoList = arrayListOf<BatteryInfo>()
                    it.data = ""
                    it.connection =
                        Connection(
                            connectState,
                            System.currentTimeMillis(),
                            0,
                            CoordinationState.CAST
                        )
                    logDebugLong(
                        TAG,
                        "handleLogout update. $connectState,$connectionStatus,$it"
                    )
                    refreshDeviceInfo(it)
                }
            }
        }

        // Returns the entry already stored under deviceId, or stores a new empty DeviceData and
        // returns it, so repeated calls with one id give the same object.
        fun getDeviceData(deviceId: String, deviceDataMap: HashMap<String, DeviceData>): DeviceData =
            deviceDataMap.computeIfAbsent(deviceId) { DeviceData() }

        suspend fun suspendUpdateDevice(
            deviceCenterManager: DeviceCenterManager,
            carFusionData: CarFusionData
        ) {
            // Runs on Default; whether the id is already registered decides between adding a new
            // entry and updating the existing one.
            withContext(Dispatchers.Default) {
                val deviceInfo = deviceCenterManager.mDeviceInfoManager
                    .queryDeviceById(carFusionData.deviceId.toString())
                if (deviceInfo == null) {
                    addDeviceInfo(deviceCenterManager.createDeviceInfo(carFusionData))
                } else {
                    updateDeviceInfo(deviceCenterManager, deviceInfo, carFusionData)
                }
            }
        }

        // Fire-and-forget: the scope is created on the spot and not kept, so nothing here can
        // cancel the launched job.
        fun updateAllDevice() {
            val deviceCenterManager = instance
            CoroutineScope(Dispatchers.Default).launch { updateAllDeviceData(deviceCenterManager) }
        }

        // Records are handled one after another, each finishing its add or update before the next
        // starts.
        suspend fun updateAllDeviceData(deviceCenterManager: DeviceCenterManager) {
            CarFusionDataManager.getAllCarFusionDataList().forEach {
                suspendUpdateDevice(deviceCenterManager, it)
            }
        }

        fun formatBatteryList(
            carInfo: CarInfo,
            carStatus: ExportCarStatus
        ): ArrayList<BatteryInfo> {
            logDebugLong(
                TAG,
                "formatBatteryList:${carInfo.powerType} ${carStatus.charging},${carStatus.batteryLeftPercent * 100}"
            )
            // Fuel cars get no battery entry. Pure-electric or charging cars get one SINGLE
            // battery whose percent is the fraction times 100 passed to roundFloatToInt, e.g.
            // 0.456 is passed as 45.6. Anything else, such as a car that is not pure-electric and
            // not charging, gets an empty list. Only the first test goes through PowerType.parse;
            // the second compares the raw type.
            return if (PowerType.parse(carInfo.powerType) == PowerType.FUEL_OIL) {
                arrayListOf()
            } else if (carInfo.powerType == PowerType.PURE_ELECTRIC.type || carStatus.charging) {
                arrayListOf(
                    BatteryInfo(
                        BatteryType.SINGLE,
                        roundFloatToInt(carStatus.batteryLeftPercent * 100),
                        carStatus.charging
                    )
                )
            } else arrayListOf()
        }

        suspend fun handleControlResult(
            source: Int,
            code: String,
            deviceCenterManager: DeviceCenterManager,
            controlResult: ControlResult?,
            carId: String
        ) {
            // Each fusion record whose control data has the reported carId is synced again; only
            // carId selects records.
            CarFusionDataManager.getAllCarFusionDataList()
                .filter { it.carControlData?.carId == carId }
                .forEach { suspendUpdateDevice(deviceCenterManager, it) }
        }

        suspend fun updateDeviceById(deviceId: String, deviceCenterManager: DeviceCenterManager) {
            // Parsing a non-numeric id throws NumberFormatException; an id with no fusion record
            // returns quietly.
            val carFusionData = CarFusionDataManager.getCarFusionData(deviceId.toInt())
                ?: return
            deviceCenterManager.updateDevice(carFusionData)
        }

        suspend fun updateDeviceInfo(
            deviceCenterManager: DeviceCenterManager,
            deviceInfo: DeviceInfo,
            carFusionData: CarFusionData
        ) {
            // connect state
            val flags = FusionFlag.CarConnectFlag or FusionFlag.CarControlFlag
            // Same flag masking as in handleLogout, so status is judged only from data the record
            // holds.
            val dataFlags = carFusionData.getDataFlags()
            val connectionStatus = CarFusionDataManager
                .getConnectionStatus(carFusionData.deviceId, Flags(flags.value and dataFlags.value))
            deviceInfo.name = carFusionData.carName
            deviceInfo.iconUrl = CarFusionDataManager.getCarImage(carFusionData.deviceId)
                ?: carFusionData.getCarImage()
            Masker.saveIcon(
                CarStatusUtils.applicationContext,
                deviceInfo.iconUrl,
                "com.heytap.mydevices"
            )
            synchronized(deviceCenterManager.lock) {
                deviceCenterManager.iconUrls.add(deviceInfo.iconUrl)
            }

            // Unknown statuses keep the device's current connect state, or DISCONNECTED when it
            // has no connection yet.
            val connectState1 = when (connectionStatus) {
                ConnectionStatus.CONNECTED -> {
                    ConnectState.CONNECTED
                }

                ConnectionStatus.CASTING_SCREEN -> {
                    ConnectState.COORDINATED
                }

                ConnectionStatus.NOT_CONNECTED -> {
                    ConnectState.DISCONNECTED
                }

                else -> deviceInfo.connection?.connectState ?: ConnectState.DISCONNECTED
            }

            // device data
            val carControlData = carFusionData.carControlData
            logDebugLong(
                TAG,
                "updateDeviceInfo ${carFusionData.deviceId} -> ${carControlData?.carName} $connectState1 $connectionStatus"
            )
            // Battery list and data are replaced only when a status exists and exactly one car
            // info matches both company and car id; singleOrNull gives null for zero or several
            // matches, and the previous values then stay.
            if (carControlData != null) {
                val carStatus = CarStateManager.getInstance()
                    .getCarStatus(carControlData.carId)
                val carInfo = CarStateManager.getInstance().getCarInfoList().singleOrNull {
                    it.companyId == carControlData.companyId && it.carId == carControlData.carId
                }
                if (carStatus != null && carInfo != null) {
                    deviceInfo.batteryInfoList = formatBatteryList(carInfo, carStatus)
                    deviceInfo.data =
                        deviceCenterManager.mDeviceDataBuilder.buildDeviceInfoData(carInfo, carStatus)
                }
            } else {
                // A car without control data has its battery list and data cleared.
                deviceInfo.batteryInfoList = arrayListOf()
                deviceInfo.data = ""
            }
            deviceInfo.deviceSecondaryType = getCompanyType(carControlData?.companyId)
            // The connection timestamp is renewed on every update, even when the state is
            // unchanged.
            deviceInfo.connection =
                Connection(
                    connectState1,
                    System.currentTimeMillis(),
                    0,
                    CoordinationState.CAST
                )
            refreshDeviceInfo(deviceInfo)
        }

        // Loads saved data first if the type map is empty, then calls RusUtils.waitForRus2 before
        // looking up the company; a null companyId is looked up as an empty key, and an absent key
        // yields 3001.
        fun getCompanyType(companyId: String?): Int {
            val deviceTypes = RusUtils.deviceTypes
            if (deviceTypes.isEmpty()) {
                RusUtils.loadSavedData(CarStatusUtils.applicationContext)
            }
            RusUtils.waitForRus2()
            return deviceTypes.getOrDefault(companyId ?: "", 3001)
        }

        private fun addDeviceInfo(deviceInfo: DeviceInfo) {
            // The binder caller's identity is cleared so that the SDK call runs as this process,
            // and it is restored right after.
            val callingIdentity = Binder.clearCallingIdentity()
            DeviceInfoManager.addDevice(deviceInfo)
            Binder.restoreCallingIdentity(callingIdentity)
        }

        private fun refreshDeviceInfo(deviceInfo: DeviceInfo) {
            val callingIdentity = Binder.clearCallingIdentity()
            DeviceInfoManager.updateDevice(deviceInfo)
            Binder.restoreCallingIdentity(callingIdentity)
        }

        // Reads the device list under this process's identity, restoring the caller's identity
        // before returning.
        private fun fetchDevices(): List<DeviceInfo> {
            val callingIdentity = Binder.clearCallingIdentity()
            val devices = DeviceInfoManager.devices
            Binder.restoreCallingIdentity(callingIdentity)
            return devices
        }
    }

    /**
     * Set true in unbind and false in disconnect.
     */
    private val right = AtomicBoolean(false)
    /**
     * Lazily created map of DeviceData by device id, for use with getDeviceData.
     */
    private val mLastCarInformationMap by lazy { HashMap<String, DeviceData>() }
    /**
     * The builder is given this manager when it is first used.
     */
    private val mDeviceDataBuilder by lazy { DeviceInfoDataBuilder(this) }
    internal val mDeviceInfoManager: DeviceInfoManagerHelper by lazy { DeviceInfoManagerHelper }

    /*------------ card start ----------*/
    private val iconUrls = arrayListOf<String>()

    /*------------ card end ----------*/
    override fun subscribe(pkgName: String?, param: String?, callback: ResultCallback?) = Unit

    override fun unsubscribe(pkgName: String?, callback: ResultCallback?) = Unit

    /**
     * Only type 3 does anything: it starts an asynchronous update of the device named by
     * "deviceId". The returned Bundle is empty in every case, and a missing id is ignored.
     */
    override fun call(type: Int, bundle: Bundle?): Bundle {
        logInfo(TAG, "Receive call method $type")
        return when (type) {
            3 -> Bundle().apply {
                val deviceId = bundle?.getString("deviceId")
                deviceId?.let { deviceId ->
                    CoroutineScope(Dispatchers.Default).launch {
                        updateDeviceById(deviceId, this@DeviceCenterManager)
                    }
                }
            }

            else -> Bundle()
        }
    }

    override fun connect() {}

    override fun release() {}

    /**
     * Deletes each saved icon and empties the list while holding lock, so no concurrent add can
     * interleave with the clear.
     */
    override fun disconnect() {
        logInfo(TAG, "onCardHide")
        right.set(false)
        // remove icon
        synchronized(lock) {
            iconUrls.forEach {
                Masker.removeIcon(
                    CarStatusUtils.applicationContext,
                    it,
                    "com.heytap.mydevices"
                )
            }
            iconUrls.clear()
        }
    }

    override fun register(pkgName: String?, callback: ResultCallback?) = Unit

    override fun unregister(pkgName: String?, callback: ResultCallback?) = Unit

    override fun bind(deviceInfoInterface: MyDevicesInterface?) = Unit

    /**
     * Observers are started only when the statement has been accepted, but the full refresh is
     * launched either way.
     */
    override fun unbind() {
        logInfo(TAG, "onCardShow")
        right.set(true)
        if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            CarStateManager.getInstance().initObservers()
        }
        CoroutineScope(Dispatchers.Default).launch { updateAllDeviceData(this@DeviceCenterManager) }
    }

    /**
     * Car info is looked up only when control data exists, and status only when car info was
     * found; placeholders fill in whatever is missing.
     */
    private fun createDeviceInfo(carFusionData: CarFusionData): DeviceInfo {
        logDebugLong(TAG, "createDeviceInfo ${carFusionData.deviceId}")
        val carControlData = carFusionData.carControlData
        val carInfo = if (carControlData != null) {
            CarStateManager.getInstance().getCarInfoById(carControlData.carId, null)
        } else {
            null
        }
        val carStatus = if (carInfo != null) {
            CarStateManager.getInstance().getCarStatus(carInfo.carId)
        } else {
            null
        }
        val batteryInfoList = if (carInfo != null && carStatus != null) {
            formatBatteryList(carInfo, carStatus)
        } else {
            // Placeholder battery when info or status is missing: SINGLE, 0 percent, charging.
            arrayListOf(BatteryInfo(BatteryType.SINGLE, 0, true))
        }
        // at most four instructions are shown as shortcut menus
        val shortcutMenus = if (carInfo != null && carStatus != null) {
            val menuList = arrayListOf<ShortcutMenu>()
            // Only the first four available instructions become shortcut menus.
            carStatus.availableInstructions.take(4).forEach { instruction ->
                val carId = carInfo.carId
                val name = instruction.name
                // Status 1 or 3 counts as checked. The menu id joins the instruction and this
                // flag, so instruction X with status 3 gives "X-1".
                val checked = if (instruction.status != 1 && instruction.status != 3) 0 else 1
                val menu = ShortcutMenu("${instruction.instruction}-$checked")
                menu.iconUri = CarControlUtils.getIconUrl(instruction)
                menu.action = "oplus.intent.action.carlink.DEVICE_CENTER_CONTROL"
                // State is a bit set: 1 when checked, 2 for status 2 or 3, 256 when disabled. For
                // example, status 3 while disabled gives 1 or 2 or 256 = 259.
                menu.state = checked or
                        (if (ClickStatus.hasDisableFlag(instruction.clickStatus)) 256 else 0) or
                        (if (instruction.status != 2 && instruction.status != 3) 0 else 2)
                // componentType is set to 2 just above, so the branch below always builds the
                // provider extra.
                menu.componentType = 2
                menu.extra = null
                menu.shortcutName = name
                menu.componentExtra = if (menu.componentType == 2) {
                    // The shortcut extra is serialised first and then embedded as a JSON string
                    // inside the serialised ProviderExtra.
                    val shortcutExtra = JsonCacheManager.toJson(
                        ShortcutMenuExtra(carId, instruction.instruction, instruction.status)
                    )
                    JsonCacheManager.toJson(
                        ProviderExtra(null, "com.heytap.carlink.MyDeviceAppProvider", "car_control", shortcutExtra)
                    )
                } else {
                    null
                }
                menuList.add(menu)
            }
            logDebugLong("ShortcutMenuBuilder", "menuList $menuList")
            menuList
        } else {
            arrayListOf<ShortcutMenu>()
        }
        // Without info and status, data is a placeholder: three zero percents, the car image, and
        // the flag true.
        val data = if (carInfo != null && carStatus != null) {
            mDeviceDataBuilder.buildDeviceInfoData(carInfo, carStatus)
        } else {
            JsonCacheManager.toJson(
                DeviceInfoData(
                    ExportCarStatus.formatPercent(0f),
                    ExportCarStatus.formatPercent(0f),
                    ExportCarStatus.formatPercent(0f),
                    carFusionData.getCarImage(),
                    true,
                    null,
                    null
                )
            )
        }
        // The image is saved and tracked so that disconnect can delete it again.
        Masker.saveIcon(
            CarStatusUtils.applicationContext,
            carFusionData.getCarImage(),
            "com.heytap.mydevices"
        )
        synchronized(lock) {
            iconUrls.add(carFusionData.getCarImage())
        }
        // A new entry always starts CONNECTED with priority 1. Its time is the status update time,
        // or the current time when there is no status.
        return DeviceInfo.Builder()
            .id(carFusionData.deviceId.toString())
            .name(carFusionData.carName)
            .type(DeviceType.CAR)
            .secondaryType(getCompanyType(carInfo?.companyId))
            .hidden(false)
            .iconUrl(carFusionData.getCarImage())
            .connection(
                Connection(
                    ConnectState.CONNECTED,
                    System.currentTimeMillis(),
                    0,
                    CoordinationState.CAST
                )
            )
            .batteryInfoList(batteryInfoList)
            .priority(1L)
            .build(data, carStatus?.carStatusUpdateTime ?: System.currentTimeMillis(), shortcutMenus)
    }

    /**
     * Does nothing beyond logging when the car has no registered device.
     */
    fun removeDevice(carFusionData: CarFusionData) {
        logDebugLong(TAG, "removeDevice ${carFusionData.deviceId}")
        val deviceInfo =
            mDeviceInfoManager.queryDeviceById(carFusionData.deviceId.toString()) ?: return
        mDeviceInfoManager.removeDeviceInfo(deviceInfo)
        logInfo(TAG, "removed ${carFusionData.deviceId}")
    }

    /**
     * Returns at once; the add or update runs later on Dispatchers.Default.
     */
    fun updateDevice(carFusionData: CarFusionData) {
        CoroutineScope(Dispatchers.Default).launch {
            suspendUpdateDevice(this@DeviceCenterManager, carFusionData)
        }
    }

    override fun onCarInfoChange(companyId: Int, carInfoResult: CarInfoResult?, msg: String) = Unit


    override fun onCarStatusChange(carId: String, companyId: Int, carStatusResult: CarStatusResult?, signature: String) = Unit

    /**
     * A finished control triggers an asynchronous re-sync of the cars with that carId; the other
     * arguments are passed through.
     */
    override fun onControlResult(carId: String, companyId: Int, controlResult: ControlResult?, msg: String) {
        CoroutineScope(Dispatchers.Default).launch {
            handleControlResult(companyId, msg, this@DeviceCenterManager, controlResult, carId)
        }
    }

    override fun notifyActiveTask(carId: String, task: ActiveTask) = Unit

    /*------------ remote auth start ----------*/

    override fun notifyStartControlInCarApp(controlRequest: ControlRequest): Boolean {
        // Always declines to start control in the car app.
        return false
    }

    override fun notifyUserAgreementResult(agreed: Boolean) = Unit

    override fun notifyUnbindResult(carID: String, unbindResult: Int) = Unit

    /**
     * Only requests from the device center are handled: the request is serialised into an Intent,
     * wrapped in a Bundle and passed to the launcher-cards provider's
     * "com.oplus.carlink.CarVerify" method. The result is true when that call does not throw, and
     * false on an exception or for any other source. FLAG_ACTIVITY_NEW_TASK allows the Intent to
     * be started from a non-activity context.
     */
    override fun notifyStartRequestVerify(verifyRequest: VerifyRequest): Boolean {
        return when (verifyRequest?.source) {
            CommandSource.SOURCE_DEVICE_CENTER -> {
                val intent = Intent().apply {
                    action = "com.oplus.carlink.ACTION_CONTROL_VERIFY"
                    putExtra(
                        "verify_request",
                        JsonCacheManager.toJson(verifyRequest)
                    )
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                val bundle = Bundle().apply { putParcelable("verifyIntent", intent) }
                try {
                    val appContext = CarStatusUtils.applicationContext
                    val launcherProviderUri = Uri.parse("content://com.oplus.mydevices.authority.launcher_cards")
                    appContext.contentResolver.call(launcherProviderUri, "com.oplus.carlink.CarVerify", null, bundle)
                    true
                } catch (e: Exception) {
                    logErrorWithTag(TAG, "Exception when call remote verify.")
                    false
                }
            }

            else -> false
        }
    }

    /**
     * Mutable pair of a device entry and its fusion record; both fields start as null.
     */
    data class DeviceData(
        var deviceInfo: DeviceInfo? = null,
        var carFusionData: CarFusionData? = null,
    )

    /*------------ remote auth end ----------*/

}
