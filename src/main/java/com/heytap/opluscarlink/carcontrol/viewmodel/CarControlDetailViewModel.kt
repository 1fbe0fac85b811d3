/*
 * Backs the car control detail page: it picks the car to show, loads that car's info, status and
 * fusion data, and publishes them through LiveData that the page observes. The shared selection
 * holds the car id and the fusion device id. They come from the launch intent, or are filled in
 * from loaded fusion data, and every load and callback reads them through getCarId2 and
 * selection.deviceId. initCarControl registers this object with CarControlManager and hooks three
 * listeners into CarFusionDataControl, and onCleared disposes of them.
 * loadCarInfoAndCarStatusAndFusion takes the logged-in or logged-out path, and both end by setting
 * loadedLiveData to true on the main thread. The carInfoLoaded and carStatusLoaded flags make
 * updateCarInfo and updateCarStatus do nothing until a load has set them.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import alert.CarAlertDetailInfo
import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataControl
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.fusion.LambdaObserverDisposable
import com.heytap.opluscarlink.carcontrol.fusion.ManagerObserverDisposable
import kotlinx.coroutines.DisposableHandle
import com.heytap.opluscarlink.carcontrol.view.BindCarActivity
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.getCarInfo
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.allDataFlag
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import app.cache.JsonCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ControlListener
import com.oplus.carlink.domain.entity.fusion.FlagValue
import selection.CarSelection
import holder.CarStatusInfoHolder
import app.status.StatusActionItem

class CarControlDetailViewModel(ctx: Application) : BaseViewModel(ctx), ControlListener {
    /**
     * Set to true by the first onCarStatusChanged with code 0 for the selected car; nothing in
     * this class sets it back to false.
     */
    var carStatusConnected = false
    /**
     * Wraps the CarFusionDataUpdateListener that initCarControl adds to CarFusionDataControl's
     * dataObservers; onCleared disposes of it.
     */
    var carFusionObserver: DisposableHandle? = null
    /**
     * Wraps the delete observer that initCarControl adds to fusionDataObservers; disposing of it
     * detaches observerDeleteCarFusionData.
     */
    var carFusionDataObserver: DisposableHandle? = null
    /**
     * Used once: when loadCarInfoAndCarStatusByCarId finds the car with this id, it makes that car
     * current in CarControlManager and clears this field.
     */
    var pendingCarId: String? = null
    /**
     * Set to true only after toOCarMoreSettingActivity has asked to start the more-settings page.
     */
    @Volatile var hasOpenedMoreSetting = false

    /**
     * Holds the result code, the car (null when the selected id is not in the list) and whether
     * the data came from a cache; the carInfo getter reads it.
     */
    val carInfoLiveData = MutableLiveData<CarInfoModel>()
    val carStatusLiveData = MutableLiveData<CarStatusInfo>()
    /**
     * Posted true when a load starts, or when a status refresh asks for loading; posted false when
     * a status callback for the selected car arrives.
     */
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Receives every control result, unfiltered by car.
     */
    val controlResultLiveData = MutableLiveData<ControlResultInfo>()
    val versionLiveData = MutableLiveData<Int>()
    val querySubscribedLiveData = MutableLiveData<Int>()
    val showVehiclePromptLiveData = MutableLiveData<Boolean>()
    /**
     * Receives the code from onCarActiveResult.
     */
    val activeResultLiveData = MutableLiveData<Int>()
    val calnoMexLiveData = MutableLiveData<CarAlertDetailInfo>()
    val carImageLiveData = MutableLiveData<Int>()
    val deviceLiveData = MutableLiveData<Int>()
    val showLoadingLiveData = MutableLiveData<Boolean>()
    val carStatusRefreshLiveData = MutableLiveData<Boolean>()
    val carControlSettingLiveData = MutableLiveData<Boolean>()
    val messageLiveData = MutableLiveData<String>()
    val carFusionLiveData = MutableLiveData<CarFusionData?>()
    val carFusionDataLiveData = MutableLiveData<CarFusionData?>()
    val connectionStatusLiveData = MutableLiveData<ConnectionStatus?>()
    /**
     * After a logged-in load, holds whether the car is RKE; a status callback for the selected car
     * clears it.
     */
    val rkeLoadingLiveData = MutableLiveData<Boolean>()
    /**
     * Filled by getAllCarFusionForChangeCar with the account's cars that have control or connect
     * data.
     */
    val changeCarFusionListLiveData = MutableLiveData<List<CarFusionData>>()
    /**
     * Reposted with every fusion data entry at the end of each logged-in load.
     */
    val carFusionListLiveData = MutableLiveData<List<CarFusionData>>()
    val carImageUrlLiveData = MutableLiveData<String>()
    val carFusionDataForDeleteLiveData = MutableLiveData<CarFusionData>()
    /**
     * Posted true just before the account login is started.
     */
    val loginLiveData = MutableLiveData<Boolean>()
    /**
     * toOCarMoreSettingActivity reads this for TORDEREN cars; only true there enables the UA
     * setting.
     */
    val uaSettingLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true when the user is logged in but the selected car is not in the car info list.
     */
    val showLoginLiveData = MutableLiveData<Boolean>()
    val refreshLiveData = MutableLiveData<Boolean>()
    /** Set once car info, status and fusion data of a load are all published. */
    val loadedLiveData = MutableLiveData<Boolean>()
    /** Fusion data changes of the shown device (CarFusionDataUpdateListener). */
    val updateCarFusionDataLiveData = MutableLiveData<CarFusionData>()

    /** The detail layout's shown state; replaced on a car change. */
    var statusInfoHolder = CarStatusInfoHolder()

    /** Abnormal car states the page shows (title, button, action). */
    val abnormalInfoLiveData = MutableLiveData<StatusActionItem>()

    /** What to do once Bluetooth is on (1 pair and check, 2 pair, 3 refresh), posted while it is off. */
    val bluetoothOpenLiveData = MutableLiveData<Int>()

    /** false once activating the car failed (the page then redraws its control cards). */
    val activeState = MutableLiveData<Boolean>()

    /** true when an RKE car's page comes back to the front (the page then shows it connecting). */
    val autoConnectState = MutableLiveData<Boolean>()

    /** Whether the options menu is redrawn for the key state shown (cleared on a car change). */
    var shouldRefreshMenu = false

    /** Key states (22008 deleted, 22009 suspended, 22010 resumed) the page cannot control in. */
    val unsupportedCodeLiveData = MutableLiveData<Int>()

    /** Set before the page leaves for another app's page; the page reloads when it comes back. */
    @Volatile var needRefreshOnResume = false

    /** The shown car's info, null until one is loaded. */
    val carInfo: CarInfo? get() = carInfoLiveData.value?.carInfo

    /** The shown car's fusion data, null until one is loaded. */
    val carFusionData: CarFusionData? get() = carFusionLiveData.value

    /**
     * Reads car rows through the local database's car info dao; both the logged-in and logged-out
     * lookups go through it.
     */
    val carInfoUseCase = CarInfoUseCase(CarInfoDbRepositoryImpl(CarLinkDatabase.getInstance(ctx).carInfoDao()))
    /**
     * carId is read and written through get/set, and deviceId is a plain Int where any value up to
     * 0 means no fusion device is selected.
     */
    val selection = CarSelection()
    /**
     * The last value isLogin obtained; when an AccountException is thrown it keeps its previous
     * value.
     */
    var loginState = true
    /**
     * The running activeCar coroutine; a new activeCar call or an active result cancels it.
     */
    var activeJob: Job? = null
    /**
     * updateCarInfo does nothing while this is false; loads and onCarInfoChanged set it.
     */
    @Volatile var carInfoLoaded = false
    /**
     * updateCarStatus does nothing while this is false; loads and matching status callbacks set
     * it.
     */
    @Volatile var carStatusLoaded = false
    /**
     * Removes the connection status lambda from statusChangeListeners; onCleared disposes of it.
     */
    var connectionObserver: DisposableHandle? = null
    var needReload = false
    /**
     * The intent's next_option extra, or "" when the extra is missing, because handleIntent reads
     * extras through stringExtra.
     */
    var nextOption: String? = null
    /**
     * Created on first use and backed by the CarFusionDataManager singleton.
     */
    val carFusionDataUseCase by lazy { CarFusionDataUseCase(CarFusionDataManager.instance) }
    private val carFusionDataControl by lazy { CarFusionDataControl() }

    /**
     * cached is true for the placeholder published when no car is found; onCarInfoChanged copies
     * result.mCached.
     */
    data class CarInfoModel(val code: Int, val carInfo: CarInfo?, val cached: Boolean)
    /**
     * code is var; onCarStatusChanged replaces a 0 code for an unconnected car with -20004.
     */
    data class CarStatusInfo(val carId: String?, var code: Int, val exportCarStatus: ExportCarStatus?, val extraData: String?, val msg: String?)
    data class ControlResultInfo(val code: Int, val controlResult: ControlResult?, val msg: String?)

    /**
     * Looks the selected car up in the local repository without needing a login. With no car id
     * but a device id, it first takes the car id from the device's fusion data. It returns null
     * when there is neither an id nor a device, or when that fusion data has no car control data.
     */
    suspend fun getCarInfoWithoutLogin(): CarInfo? {
        val carId = getCarId2()
        if (carId.isNullOrEmpty()) {
            if (selection.deviceId > 0) {
                val carFusionData = loadCarFusionData(null) ?: return null
                val carControlData = carFusionData.carControlData ?: return null
                setCarId(carControlData.carId)
                // getCarId2 is read again so that the id setCarId just stored is the one matched.
                return carInfoUseCase.repository.loadCars().find { it.carId == getCarId2() }
            }
            return null
        }
        return carInfoUseCase.repository.loadCars().find { it.carId == getCarId2() }
    }

    /**
     * Runs the fusion feature version query on the IO dispatcher and suspends the caller until it
     * returns.
     */
    suspend fun getFeatureVersion(): Int = withContext(Dispatchers.IO) { carFusionDataUseCase.getFeatureVersion() }

    @SuppressLint("CheckResult")
    fun initCarControl() {
        LogUtils2.logDebugLong(TAG, "Load car detail information.")
        CarControlManager.getInstance().addControlCallback(this)
        // The load runs in the background; initCarControl returns without waiting for it.
        viewModelScope.launch(Dispatchers.IO) { CarControlManager.getInstance().load() }
        carFusionDataControl.run {
            val connectionStatusObserver: (Int, FlagValue<FusionFlag>, ConnectionStatus) -> Unit =
                { deviceId, flag, status -> observerConnectionStatus(deviceId, flag, status) }
            statusChangeListeners.add(connectionStatusObserver)
            // The lambda is kept in a val so the handle removes the very instance that was added;
            // removing a new lambda would match nothing.
            connectionObserver = DisposableHandle { statusChangeListeners.remove(connectionStatusObserver) }
            val fusionDataObserver = CarFusionDataUpdateListener(this@CarControlDetailViewModel)
            dataObservers.add(fusionDataObserver)
            carFusionObserver = ManagerObserverDisposable(this, fusionDataObserver)
            val deleteObserver: (CarFusionData) -> Unit = { observerDeleteCarFusionData(it) }
            fusionDataObservers.add(deleteObserver)
            carFusionDataObserver = LambdaObserverDisposable(this, deleteObserver)
        }
    }

    /**
     * Writes the shared selection that every later getCarId2 call reads; null clears it.
     */
    fun setCarId(carId: String?) {
        LogUtils2.logDebugLong(TAG, "setCarId:$carId")
        selection.carId.set(carId)
    }

    override fun onControlServiceReady() {}

    /**
     * The returned data is dropped; the call matters only because loadCarFusionDataByCarInfo fills
     * selection.deviceId when it is still 0.
     */
    fun uploadCarFusionData() {
        viewModelScope.launch(Dispatchers.IO) { loadCarFusionData(null) }
    }

    override fun onControlResult(code: Int, result: ControlResult?, msg: String) {
        LogUtils2.logDebugLong(TAG, "onControlResult code $code, msg $msg")
        // postValue is used because the callback thread is not known to be the main thread.
        controlResultLiveData.postValue(ControlResultInfo(code, result, msg))
    }

    override fun onControlServiceLost() {}

    override fun onCarInfoChanged(code: Int, result: CarInfoResult, message: String) {
        // Without a selected car, a change is ignored and carInfoLoaded stays as it was.
        if (getCarId2() == null) return
        // Set even when the selected car is missing from the list, so later updateCarInfo calls go
        // ahead.
        carInfoLoaded = true
        LogUtils2.logDebugLong(TAG, "onCarInfoChanged code: $code mCarId=${getCarId2()}")
        val carInfo = result.mCarInfoList.find { it.carId == getCarId2() }
        LogUtils2.logDebugLong(TAG, "update car info $carInfo")
        // Subscribed cards are queried again when the car is missing, has no calnoMex status, or
        // has a calnoMexSize of 0.
        if (carInfo?.calnoMexStatus == null || carInfo.calnoMexStatus.calnoMexSize == 0) {
            requestSubscribedCards()
        }
        // A missing car is still posted, as a model whose carInfo is null, so the page sees the
        // lookup result.
        carInfoLiveData.postValue(CarInfoModel(code, carInfo, result.mCached))
    }

    /**
     * Only a status for the selected car gets through. With a code of 0, a connected car keeps 0
     * and an unconnected or unknown one becomes -20004; any other code, such as 22008, passes
     * unchanged.
     */
    override fun onCarStatusChanged(carId: String?, code: Int, result: CarStatusResult, message: String) {
        LogUtils2.logInfo(TAG, "onCarStatusChanged $code,$carId,${getCarId2()}")
        if (carId == null || getCarId2() == null || carId != getCarId2()) return
        // A successful result without a connected car is reported as not connected
        val resultCode = if (code == 0 && result.mExportCarStatus?.isConnected != true) -20004 else code
        CarStatusInfo(carId, resultCode, result.mExportCarStatus, result.mExtraData, message).also { status ->
            result.mExportCarStatus?.let { SpUtils.putLong(CarStatusUtils.applicationContext, "sp_common_name", "CAR_STATUS_REFRESH_TIME", it.carStatusUpdateTime) }
            // This check uses the original code, so a 0 that was turned into -20004 still marks
            // the status as connected.
            if (code == 0 && !carStatusConnected) carStatusConnected = true
            rkeLoadingLiveData.postValue(false)
            loadingLiveData.postValue(false)
            carStatusLiveData.postValue(status)
            carStatusLoaded = true
            LogUtils2.logDebugLong(TAG, "onCarStatusChanged:statusEvent:$status")
        }
    }

    /**
     * The result ends the wait: it posts the code and cancels the activeCar coroutine.
     */
    override fun onCarActiveResult(code: Int, msg: String) { LogUtils2.logDebugLong(TAG, "Receive car active result."); activeResultLiveData.postValue(code); activeJob?.cancel(); activeJob = null }
    override fun onCarActiveTask(task: ActiveTask) { LogUtils2.logDebugLong(TAG, "Receive car active task.") }

    override fun onCleared() {
        LogUtils2.logDebugLong(TAG, "onCleared")
        // Undoes what initCarControl registered, so that neither the control manager nor the
        // fusion control keeps calling into a cleared model.
        CarControlManager.getInstance().removeControlCallback(this)
        connectionObserver?.dispose(); carFusionObserver?.dispose(); carFusionDataObserver?.dispose()
    }

    // ========== Login / fusion data flow ==========
    suspend fun isLogin(): Boolean {
        // Asks the account manager and caches the answer in loginState; an AccountException is
        // logged and read as not logged in.
        return try {
            loginState = AccountManager.getInstance().isLogin()
            loginState
        } catch (e: AccountException) {
            LogUtils2.logErrorWithTag(TAG, "isLogin error, message = ${e.message}")
            false
        }
    }

    /**
     * Tries three sources in order: a selected device id decides alone, even when its lookup
     * returns null; otherwise the given car, then the car getCarInfo() returns. For example, with
     * deviceId 0 and carInfo null, only the getCarInfo() car is tried.
     */
    suspend fun loadCarFusionData(carInfo: CarInfo?): CarFusionData? {
        val deviceId = selection.deviceId
        if (deviceId > 0) return loadCarFusionDataByDeviceId(deviceId)
        if (carInfo != null) {
            loadCarFusionDataByCarInfo(carInfo)?.let { return it }
        }
        val currentCarInfo = getCarInfo() ?: return null
        return loadCarFusionDataByCarInfo(currentCarInfo)
    }

    /**
     * Logged in, autoBind gets or binds the fusion data for the car's company and car id. Logged
     * out, it takes the first stored entry that matches the car id, the ssoid and the company id.
     */
    suspend fun loadCarFusionDataByCarInfo(carInfo: CarInfo): CarFusionData? {
        LogUtils2.logDebugLong(TAG, "uploadCarFusionData carInfo:$carInfo")
        val carFusionData = if (isLogin()) {
            carFusionDataUseCase.autoBind(FusionFlag.CarControlFlag, carInfo.companyId, carInfo.carId)
        } else {
            carFusionDataUseCase.getAllCarFusionDataList().find { cfd ->
                cfd.carControlData?.carId == carInfo.carId && cfd.ssoId == carInfo.ssoid && cfd.carControlData?.companyId == carInfo.companyId
            }
        }
        // Only fills an empty selection, so the first device found sticks; a null result leaves 0.
        if (selection.deviceId == 0) selection.deviceId = carFusionData?.deviceId ?: 0
        return carFusionData
    }

    suspend fun loadCarFusionDataByDeviceId(deviceId: Int): CarFusionData? {
        // A device id of 0 or less returns null without a query.
        if (deviceId <= 0) { LogUtils2.logDebugLong(TAG, "deviceId is not inited"); return null }
        return carFusionDataUseCase.getCarFusionData(deviceId).also {
            LogUtils2.logDebugLong(TAG, "loadCarFusionData deviceId:$deviceId,carFusionData:$it")
        }
    }

    /**
     * Posts loading before the coroutine starts, then branches on a fresh login check on IO.
     */
    fun loadCarInfoAndCarStatusAndFusion() {
        LogUtils2.logDebugLong(TAG, "loadCarInfoCarStatusAndFusion deviceId:${selection.deviceId},carId:${getCarId2()}")
        loadingLiveData.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            if (isLogin()) loadCarInfoAndCarStatusAndFusionInLogin() else loadCarInfoAndCarStatusAndFusionWithoutLogin(this@CarControlDetailViewModel)
        }
    }

    /**
     * With no car id, fusion data is loaded first and the car id is taken from its car control
     * data. With a car id, the car is loaded first and the fusion data is looked up for it. If the
     * car is not found, a placeholder is published; otherwise the car, its status and the fusion
     * data are published together and RKE activation runs.
     */
    suspend fun loadCarInfoAndCarStatusAndFusionInLogin() {
        var carInfo: CarInfo? = null
        var carStatus: ExportCarStatus? = null
        val carFusionData: CarFusionData?
        val carId = getCarId2()
        // With no fusion data, or with fusion data that has no car control data, carInfo stays
        // null and the placeholder branch below runs.
        if (carId == null) {
            carFusionData = loadCarFusionData(null)
            carFusionData?.carControlData?.let { data ->
                setCarId(data.carId)
                loadCarInfoAndCarStatusByCarId(data.carId).also { carInfo = it.first; carStatus = it.second }
            }
        } else {
            loadCarInfoAndCarStatusByCarId(carId).also { carInfo = it.first; carStatus = it.second }
            carFusionData = loadCarFusionData(carInfo)
        }
        LogUtils2.logDebugLong(TAG, "carFusionData:$carFusionData")
        val info = carInfo
        if (info == null) {
            LogUtils2.logErrorWithTag(TAG, "loadCarInfo result is null or empty.")
            // Launched, not awaited, so the refresh request below can start before these values
            // are on the page.
            viewModelScope.launch(Dispatchers.Main) {
                carInfoLiveData.value = CarInfoModel(0, null, true)
                carFusionLiveData.value = carFusionData
                showLoginLiveData.value = true
                loadedLiveData.value = true
            }
            // Still asks the car service for the selected id, with the flag set so that
            // updateCarInfo does not skip it.
            getCarId2()?.let { carInfoLoaded = true; updateCarInfo(it) }
        } else {
            getCarInfoImage(info.image)
            if (info.isRke) {
                if (info.extension != null) {
                    // RKE activation is requested unless the extension JSON parses to status
                    // STATUS_ACTIVE; a parse that yields null also leads to activation, and so
                    // does a missing extension.
                    JsonCacheManager.fromJson(CarInfo.Extension::class.java, info.extension).let {
                        if (it?.status != "STATUS_ACTIVE") CarControlManager.getInstance().activeRkeCarInfo(info.carId)
                    }
                } else {
                    CarControlManager.getInstance().activeRkeCarInfo(info.carId)
                }
            }
            rkeLoadingLiveData.postValue(info.isRke)
            // Both flags are set first, because the coroutines that updateCarInfo and
            // updateCarStatus start check them and would otherwise return at once.
            carInfoLoaded = true; carStatusLoaded = true
            updateCarInfo(info.carId)
            updateCarStatus(info.carId, true)
            val status = carStatus
            // withContext waits until all four values are set on the main thread, so
            // loadedLiveData comes last.
            withContext(Dispatchers.Main) {
                carInfoLiveData.value = CarInfoModel(0, info, false)
                carStatusLiveData.value = CarStatusInfo(info.carId, 0, status, null, null)
                carFusionLiveData.value = carFusionData
                loadedLiveData.value = true
            }
            // TORDEREN keys show the UA setting only when the digital key version supports it
            if (info.isTORDERENType) {
                isDkfVersionSupportShowUaSetting(info)
            }
        }
        // The full fusion list is refreshed after either branch, in a separate coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            carFusionListLiveData.postValue(carFusionDataUseCase.getAllCarFusionDataList())
        }
    }

    /**
     * Returns the car from the use case list (or null) paired with CarControlManager's status for
     * the id; the status is fetched even when the car is missing.
     */
    suspend fun loadCarInfoAndCarStatusByCarId(carId: String): Pair<CarInfo?, ExportCarStatus?> {
        val carInfoList = carInfoUseCase.getCarInfoList()
        val carInfo = carInfoList.find { it.carId == carId }?.apply {
            // Consumes pendingCarId only when it equals the car actually found.
            if (!pendingCarId.isNullOrEmpty() && pendingCarId == carId) {
                CarControlManager.getInstance().setCurrentCarByCarId(carId)
                pendingCarId = null
            }
        }
        if (carInfo == null) {
            LogUtils2.logErrorWithTag(TAG, "loadCarInfoAndCarStatusByCarId: carInfo is null for carId=$carId, carInfoList size=${carInfoList.size}")
        }
        return Pair(carInfo, CarControlManager.getInstance().getCarStatus(carId))
    }

    fun login() {
        // loginLiveData is posted before login is called, so the page reacts before the account
        // flow runs.
        viewModelScope.launch(Dispatchers.Default) {
            loginLiveData.postValue(true)
            AccountManager.getInstance().login()
        }
    }

    /**
     * Needs loaded car info: without it, the method only asks for a car info refresh. With it,
     * BindCarActivity opens for the car's company, and only when company info is found.
     */
    fun reBindCar(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val carInfo = carInfoLiveData.value?.carInfo
            if (carInfo == null) {
                LogUtils2.logErrorWithTag(TAG, "carInfo is null, just update carInfo")
                getCarId2()?.let { updateCarInfo(it) }
            } else {
                CompanyInfoManager.getInstance().getCompanyInfo(carInfo.companyId)?.let { company ->
                    ComponentUtils.startActivitySafely(context, Intent().apply {
                        component = ComponentName(context, BindCarActivity::class.java)
                        putExtra("operation", "bind_account")
                        putExtra("company_id", company.companyId)
                    })
                }
            }
        }
    }

    /**
     * Queries the connection status, posts it for observers, and also returns it to the caller.
     */
    suspend fun suspendGetConnectionStatus(carFusionData: CarFusionData): ConnectionStatus {
        val status = carFusionDataUseCase.getConnectionStatus(carFusionData.deviceId, FusionFlag.CarConnectFlag)
        LogUtils2.logDebugLong(TAG, "getConnectionStatus:${carFusionData.deviceId}:ret:$status")
        connectionStatusLiveData.postValue(status)
        return status
    }

    // ========== UI helpers ==========
    fun toOCarMoreSettingActivity(context: Context, carFusionData: CarFusionData, carInfo: CarInfo?) {
        // Opens the more-settings page through an implicit action in a new task, because context
        // may not be an Activity.
        val intent = Intent().apply {
            action = "oplus.intent.action.CAR_DEVICE_DETAIL"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            LogUtils2.logDebugLong(TAG, "toOCarMoreSettingActivity:carFusionData=$carFusionData")
        }
        // The connect data's model name is set first; the company-name version below replaces it
        // when a company matches.
        carFusionData.carConnectData?.let {
            intent.putExtra("carId", it.aggregationData.carId)
            intent.putExtra("modelName", it.modelName)
        }

        // Company and model come from the first non-null of control data, Bluetooth key data, NFC
        // key data and private NFC key data.
        val commonAggregationData = carFusionData.carControlData ?: carFusionData.bluetoothCarKeyData ?: carFusionData.nfcCarKeyData ?: carFusionData.privateNfcCarKeyData
        commonAggregationData?.let { aggregationData ->
            val companyInfoList: List<CompanyInfo>? = CarStateManager.getInstance().getCompanyInfoList(2000L)
            var companyInfo: CompanyInfo? = null
            if (!companyInfoList.isNullOrEmpty()) {
                // find returns null when no company id matches, so companyInfo stays null and the
                // modelName extra is not replaced.
                companyInfoList.find{
                    it.companyId == aggregationData.companyId
                }.apply {
                    companyInfo = this
                }
            }
            if (companyInfo != null) {
                // For example, companyName A and model B give the modelName "A B".
                val builder = StringBuilder(companyInfo?.companyName.toString())
                builder.append(" ")
                builder.append(aggregationData.model.toString())

                LogUtils2.logDebugLong(TAG, "modelName:$builder")
                intent.putExtra("modelName", builder.toString())
            }
        }
        // The device id is passed as a String, not as an Int.
        intent.putExtra("deviceId", carFusionData.deviceId.toString())
        LogUtils2.logDebugLong(TAG, "toOCarMoreSettingActivity:deviceId=${carFusionData.deviceId}")

        // Every RKE car gets the UA setting. An TORDEREN car gets it only when uaSettingLiveData
        // holds true; a value not yet posted counts as false.
        val shouldShowUA = carInfo?.isRke == true || (carInfo?.isTORDERENType == true && uaSettingLiveData.value == true)
        intent.putExtra("hasUASetting", shouldShowUA)
        intent.putExtra("carName", carFusionData.carName)
        LogUtils2.logDebugLong(TAG, "toOCarMoreSettingActivity:${carFusionData.carName}")

        ComponentUtils.startActivitySafely(context, intent)
        // Set after the start request whatever its outcome, since the return of
        // startActivitySafely is ignored here.
        hasOpenedMoreSetting = true
    }

    /**
     * Asks the car service to refresh the car's info on IO; before the first load has set
     * carInfoLoaded it only logs.
     */
    fun updateCarInfo(carId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!carInfoLoaded) { LogUtils2.logInfo(TAG, "Car information has not loaded, no need update."); return@launch }
            LogUtils2.logDebugLong(TAG, "Start update car info.")
            CarControlManager.getInstance().updateCarInfo(carId)
        }
    }

    /**
     * Refreshes the status on IO once carStatusLoaded is set; with needLoading it posts loading
     * first, and a matching status callback clears it.
     */
    fun updateCarStatus(carId: String, needLoading: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            if (!carStatusLoaded) { LogUtils2.logInfo(TAG, "Car status is loading"); return@launch }
            if (needLoading) loadingLiveData.postValue(true)
            val state = CarControlManager.getInstance().updateCarStatus(carId)
            LogUtils2.logInfo(TAG, "updateCarStatus.updateState:$state,needLoading:$needLoading,carId : $carId")
        }
    }

    /**
     * The single reader of the shared car id selection.
     */
    fun getCarId2(): String? = selection.carId.get()

    /** Selects the fusion device deviceId and reloads its car info (its fusion data was just loaded). */
    fun loadCarInfo(deviceId: Int) {
        selection.deviceId = deviceId
        getCarId2()?.let { updateCarInfo(it) }
    }

    /** Shows the car the intent names (car_info_device_id / device_id) and loads it. */
    fun loadCarInfo(intent: Intent?) {
        handleIntent(intent)
        loadCarInfoAndCarStatusAndFusion()
    }

    /** Selects carId (null: the car is taken again from the fusion data on the next load). */
    fun updateCurrentCar(carId: String?) = setCarId(carId)

    /**
     * Runs the same full load as the first display, including the login check.
     */
    fun refreshCarData() = loadCarInfoAndCarStatusAndFusion()

    /** Queries the shown car's subscribed cards again (off the main thread). */
    fun requestSubscribedCards() {
        viewModelScope.launch(Dispatchers.IO) { querySubscribedCards() }
    }

    /** An RKE car is controlled over Bluetooth. */
    fun isBluetoothControlMode(): Boolean = carInfo?.isRke == true

    /** The shown car's Bluetooth link is up (the status it last reported). */
    val isBluetoothConnected: Boolean
        get() = carStatusLiveData.value?.exportCarStatus?.isConnected == true

    /**
     * Posts the device image only when no URL is shown yet, so an image from getCarInfoImage is
     * not replaced.
     */
    fun getCarImage(deviceId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val image = carFusionDataUseCase.getCarImage(deviceId)
            if (carImageUrlLiveData.value.isNullOrEmpty()) carImageUrlLiveData.postValue(image)
        }
    }

    /**
     * Posts the car info image as is, replacing whatever URL was shown.
     */
    fun getCarInfoImage(image: String) {
        viewModelScope.launch(Dispatchers.IO) {
            carImageUrlLiveData.postValue(image)
        }
    }

    /**
     * True while either the general load or the RKE load is still running.
     */
    fun isLoginOrLoading(): Boolean = loadingLiveData.value == true || rkeLoadingLiveData.value == true

    /**
     * Needs a loaded car id, otherwise it returns after logging. An earlier activation is
     * cancelled first, so only one runs at a time. The result code here is only logged, and the
     * page learns the outcome from onCarActiveResult.
     */
    fun activeCar() {
        val carId = carInfoLiveData.value?.carInfo?.carId
        if (carId.isNullOrEmpty()) { LogUtils2.logErrorWithTag(TAG, "Car id is null when active car."); return }
        LogUtils2.logDebugLong(TAG, "activeCar:$carId")
        activeJob?.cancel()
        activeJob = viewModelScope.launch(Dispatchers.Default) {
            LogUtils2.logDebugLong(TAG, "Active car")
            val resultCode = CarControlManager.getInstance().activeCar(carId)
            LogUtils2.logDebugLong(TAG, "activeCar result : $resultCode ")
        }
    }

    fun connectionCarPlus(callback: (Boolean) -> Unit, carFusionData: CarFusionData) {
        // The callback runs on an IO thread and gets true only for a connect code of 0.
        viewModelScope.launch(Dispatchers.IO) { callback(carFusionDataUseCase.connect(carFusionData.deviceId).code == 0) }
    }

    /**
     * Deletes all of the selected device's fusion data; with no device selected (0) it does
     * nothing.
     */
    fun deleteCarFusionData() {
        viewModelScope.launch(Dispatchers.IO) {
            if (selection.deviceId > 0) carFusionDataUseCase.delete(selection.deviceId, allDataFlag, false)
        }
    }

    /** Removes the shown car: unbinds it from the car service and deletes its fusion data. */
    fun deleteCar() {
        viewModelScope.launch(Dispatchers.IO) {
            getCarId2()?.let { CarControlManager.getInstance().unBindCar(it) }
            if (selection.deviceId > 0) carFusionDataUseCase.delete(selection.deviceId, allDataFlag, false)
        }
    }

    /** Reports a car removed by the user from the state code it last showed. */
    fun reportDeleteCar(code: Int) = reportCarErrorDcs(code, true)

    /** Disconnects the car's phone connection; callback (on the main thread) gets the status after it. */
    fun disconnectCarPlus(callback: (ConnectionStatus) -> Unit, carFusionData: CarFusionData) {
        viewModelScope.launch(Dispatchers.IO) {
            carFusionDataUseCase.disconnect(carFusionData.deviceId)
            val status = carFusionDataUseCase.getConnectionStatus(carFusionData.deviceId, FusionFlag.CarConnectFlag)
            withContext(Dispatchers.Main) { callback(status) }
        }
    }

    fun disconnectionCarPlus(callback: (Boolean) -> Unit, carFusionData: CarFusionData) {
        // The callback runs on an IO thread with the disconnect result.
        viewModelScope.launch(Dispatchers.IO) { callback(carFusionDataUseCase.disconnect(carFusionData.deviceId)) }
    }

    /**
     * Keeps entries of the current account's ssoid that have control or connect data, and posts
     * them as a new ArrayList.
     */
    fun getAllCarFusionForChangeCar() {
        viewModelScope.launch(Dispatchers.IO) {
            val ssoId: String? = AccountManager.getInstance().getSsoid()
            carFusionDataUseCase.getAllCarFusionDataList().filter { cfd ->
                (cfd.carControlData != null || cfd.carConnectData != null) && cfd.ssoId == ssoId
            }.also { changeCarFusionListLiveData.postValue(ArrayList(it)) }
        }
    }

    // ========== Intent handling ==========
    fun handleIntent(intent: Intent?) {
        // Extras are read as "" when missing, so each one below is applied only when present. A
        // device_id of "12" selects device 12. A non-numeric device_id becomes the car id instead,
        // replacing any car_info_device_id.
        if (intent == null) { LogUtils2.logErrorWithTag(TAG, "Intent is null"); return }
        val carId = intent.stringExtra("car_info_device_id")
        val deviceId = intent.stringExtra("device_id")
        val option = intent.stringExtra("next_option")
        val title = intent.stringExtra("device_title")
        if (carId.isNotEmpty()) setCarId(carId)
        if (deviceId.isNotEmpty()) {
            try { selection.deviceId = deviceId.toInt() } catch (_: NumberFormatException) { setCarId(deviceId) }
        }
        // Always overwritten, so an intent without next_option clears an earlier value to "".
        nextOption = option
        LogUtils2.logDebugLong(TAG, "handleIntent mCarId=$carId,deviceId=${selection.deviceId},mTitle=$title,nextOption=$option")
    }

    /**
     * Tries the company's login URL first; if it is missing or cannot be started, it launches the
     * company's app package. Each failure is reported to statistics, and without loaded car info
     * it only asks for a car info refresh.
     */
    fun goToCarApp(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val carInfo = carInfoLiveData.value?.carInfo
            if (carInfo == null) {
                LogUtils2.logErrorWithTag(TAG, "carInfo is null, just update carInfo")
                getCarId2()?.let { updateCarInfo(it) }
                return@launch
            }
            val company = CompanyInfoManager.getInstance().getCompanyInfo(carInfo.companyId) ?: return@launch
            val loginUrl = company.loginUrl
            if (loginUrl != null) {
                // A successful start ends the method; a failed one is reported, and the package
                // fallback is tried next.
                if (ComponentUtils.startActivitySafely(context, Intent().apply { data = Uri.parse(loginUrl) })) {
                    return@launch
                }
                StatisticsUtils.uploadError(TAG, company.companyId, null, "startActivity exception, loginUrl is wrong")
            }
            LogUtils2.logErrorWithTag(TAG, "loginUrl is null or wrong, just goto car app")
            val pkg = company.thirdpartyPkg
            if (pkg != null && pkg.isNotBlank()) {
                context.packageManager.getLaunchIntentForPackage(pkg)?.let { ComponentUtils.startActivitySafely(context, it) }
                return@launch
            }
            StatisticsUtils.uploadError(TAG, company.companyId, null, "thirdPartyPkg is nu or wrong, $pkg")
        }
    }

    /** A string extra, "" when missing. */
    private fun Intent.stringExtra(key: String): String = getStringExtra(key) ?: ""

    companion object {
        private const val TAG = "CarControlDetailViewModel"

        /**
         * Opens the calnoMex detail page for the car's company and car id; a null car is only
         * logged.
         */
        @JvmStatic
        fun goCalnoMexDetailActivity(context: Context, carInfo: CarInfo?) {
            if (carInfo == null) {
                LogUtils2.logErrorWithTag(TAG, "carInfo is null,just return")
                return
            }
            LogUtils2.logDebugLong(TAG, "goCalnoMexDetailActivity:${carInfo.carId}")
            ComponentUtils.startActivitySafely(context, Intent(context, CalnoMexDetailActivity::class.java).apply {
                putExtra("alertCompanyId", carInfo.companyId)
                putExtra("alertCarId", carInfo.carId)
            })
        }

        /**
         * Opens the wallet card edit page for the car id through a wallet deep link.
         */
        @JvmStatic
        fun goWalletCardEdit(context: Context, carId: String?) {
            val uri = "wallet://fintech/entrance/detail?KEY_CAR_ID=$carId&CARD_TYPE=6&KEY_ACTION=edit"
            ComponentUtils.startActivitySafely(context, Intent().apply { data = Uri.parse(uri) })
        }

        /**
         * Opens the wallet page for the car's digital key by deep link; the key id in the link is
         * the car id.
         */
        @JvmStatic
        fun goWalletDigitalKey(context: Context, carInfo: CarInfo) {
            // TORDEREN keys and other digital keys open different wallet paths.
            val uri = if (carInfo.isTORDERENType) {
                "wallet://fintech/entrance/detail?KEY_ACTION=edit&CARD_TYPE=8&from=news&torderenKeyId=${carInfo.carId}"
            } else {
                "wallet://fintech/digitalkey/detail?digitalKeyId=${carInfo.carId}&CARD_TYPE=7"
            }
            LogUtils2.logDebugLong(TAG, "uri:$uri")
            ComponentUtils.startActivitySafely(context, Intent().apply { data = Uri.parse(uri) })
        }

        /**
         * Stores the current time as the ignore time and raises the show count by one; a count
         * never stored reads as 0, so the first call stores 1.
         */
        @JvmStatic
        fun onDesktopCardPromptGoToAdd() {
            val ctx = CarStatusUtils.applicationContext
            val now = System.currentTimeMillis()
            SpUtils.putLong(ctx, "sp_common_name", "desktop_card_ignore_time", now)
            val count = SpUtils.getInt(ctx, 0, "sp_common_name", "desktop_card_show_count") + 1
            SpUtils.putInt(ctx, count, "sp_common_name", "desktop_card_show_count")
            LogUtils2.logDebugLong(TAG, "onDesktopCardPromptGoToAdd: show count = $count")
            LogUtils2.logDebugLong(TAG, "onDesktopCardPromptIgnored: save ignore time = $now")
        }

        /**
         * The prompt shows only while neither vehicle_clicked nor vehicle_prompt_closed is set to
         * true.
         */
        @JvmStatic
        fun isVehiclePromptVisible(): Boolean {
            val ctx = CarStatusUtils.applicationContext
            val hasClicked = SpUtils.getBoolean(ctx, "sp_common_name", "vehicle_clicked")
            LogUtils2.logDebugLong(TAG, "hasClickedVehicle=$hasClicked")
            if (hasClicked) return false
            val hasClosed = SpUtils.getBoolean(ctx, "sp_common_name", "vehicle_prompt_closed")
            LogUtils2.logDebugLong(TAG, "hasClosedPrompt=$hasClosed")
            return !hasClosed
        }

        /**
         * Maps an error code to a display name and uploads it; codes not listed send nothing.
         * perform is filled only when isReBinding is true: 22005 with true sends
         * bluetooth_ununited and reconnect, and with false sends an empty perform_action. 10002
         * never sets perform.
         */
        @JvmStatic
        fun reportCarErrorDcs(errorType: Int, isReBinding: Boolean) {
            var perform = ""
            val display: String? = when (errorType) {
                5201 -> { if (isReBinding) perform = "rebinding"; "multi_device_binding" }
                10002 -> "account_miss"
                22000, 22020, 22005, 22006 -> { if (isReBinding) perform = "reconnect"; "bluetooth_ununited" }
                22008 -> { if (isReBinding) perform = "remove_binding"; "carkey_delete" }
                22009 -> { if (isReBinding) perform = "remove_binding"; "carkey_suspend" }
                22010 -> { if (isReBinding) perform = "remove_binding"; "carkey_resume" }
                else -> null
            }
            if (!display.isNullOrEmpty()) {
                val map = HashMap<String, String>()
                map["display"] = display
                map["perform_action"] = perform
                StatisticsUtils.upload("3039608", "303960804", map)
            }
        }

        /**
         * Forwards the code with isReBinding set to true; the view model is not used.
         */
        @JvmStatic
        fun reportCarErrorDetail(viewModel: CarControlDetailViewModel, errorType: Int) {
            reportCarErrorDcs(errorType, true)
        }

        /**
         * The logged-out counterpart of the logged-in load. Without a local car, it publishes a
         * placeholder with whatever fusion data is found. With a car, it loads the status through
         * the logged-out call and publishes car, status and fusion data. The main thread updates
         * are launched, not awaited.
         */
        @JvmStatic
        suspend fun loadCarInfoAndCarStatusAndFusionWithoutLogin(viewModel: CarControlDetailViewModel) {
            val carInfo = viewModel.getCarInfoWithoutLogin()
            if (carInfo == null) {
                LogUtils2.logErrorWithTag(TAG, "getAllCarInfoListWithoutLogin is null.")
                val carFusionData = viewModel.loadCarFusionData(null)
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    viewModel.carInfoLiveData.value = CarInfoModel(0, null, true)
                    viewModel.carFusionLiveData.value = carFusionData
                    viewModel.loadedLiveData.value = true
                }
                return
            }
            // Posted again because this path can also be entered directly; a status callback for
            // the car clears it.
            viewModel.loadingLiveData.postValue(true)
            val status = CarControlManager.getInstance().loadCarStatusWithoutLogin(viewModel.getCarId2())
            val carFusionData = viewModel.loadCarFusionData(carInfo)
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.carInfoLiveData.value = CarInfoModel(0, carInfo, false)
                viewModel.carStatusLiveData.value = CarStatusInfo(carInfo.carId, 0, status, null, null)
                viewModel.carFusionLiveData.value = carFusionData
                viewModel.loadedLiveData.value = true
            }
            // Set after the publish is launched so that the following refresh request is not
            // skipped.
            viewModel.carInfoLoaded = true
            viewModel.updateCarInfo(carInfo.carId)
        }
    }
}
