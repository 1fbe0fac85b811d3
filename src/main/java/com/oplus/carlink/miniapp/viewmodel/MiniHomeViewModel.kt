/*
 * Backs the mini home screen. It registers itself as a control callback on CarControlManager at
 * construction and removes itself in onCleared. loadCarInfo reads the cached car list, copies the
 * chosen car into homeModel and then either plays the icon animation or loads status. Manager
 * callbacks and coroutine results reach the view through the LiveData fields, using postValue. Two
 * flags gate later calls: carInfoLoaded gates refreshCarInfo and carStatusLoaded gates
 * updateCarStatus3, so the load methods must run first. refreshJob and activeCarJob hold the
 * pending timers that re-request car info.
 */
package com.oplus.carlink.miniapp.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.CarStatusUtils
import app.cache.JsonCacheManager
import app.car.state.CarStatusViewModel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.data.rke.DigitalKeyBean
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.view.MiniHomeActivity
import listener.ControlListener
import bean.ButtonItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MiniHomeViewModel(ctx: Application) : AndroidViewModel(ctx), ControlListener {

    companion object {
        private const val TAG = "MiniHomeViewModel"

        /**
         * Passed to setRkeAbnormalType and posted on transitionLiveData by
         * startTransitionAnimation; setRkeAbnormalType compares it with homeModel.serviceType when
         * deciding whether to toast.
         */
        const val RKE_ABNORMAL_TYPE_REBOOT = 1

        /**
         * Passed by loadCarStatus for cars whose power type maps to 4, and posted on
         * transitionLiveData when getDigitalKey fails with message "21020".
         */
        const val RKE_ABNORMAL_TYPE_PROPER = 3
    }

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    @Volatile
    private var carStatusLoaded = false

    val carInfoListLiveData = MutableLiveData<List<ButtonItem>>()
    /**
     * Receives -1 when the statement is not accepted, RKE_ABNORMAL_TYPE_REBOOT after the 500 ms
     * delay, and RKE_ABNORMAL_TYPE_PROPER on the "21020" key error.
     */
    val transitionLiveData = MutableLiveData<Int>()
    val carStatusLiveData = MutableLiveData<CarStatusModel>()

    /**
     * Set as soon as loadCarInfo has read the cache, even when the list is empty or no car
     * matches; until then refreshCarInfo returns without doing anything.
     */
    @Volatile
    private var carInfoLoaded = false
    val carInfoLiveData = MutableLiveData<CarInfoModel>()

    val controlResultLiveData = MutableLiveData<CarControlModel>()

    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Stays null until getRkeVerifySetting gets an answer; it then holds the key's gracePeriod, or
     * -1 after an error.
     */
    var rkeExpireTime: Long? = null

    internal var currentControlType: ControlType = ControlType.OTHER
    internal var cacheCarStatus: ExportCarStatus? = null
    internal var carInfo: CarInfo? = null
    internal var companyInfo: CompanyInfo? = null

    internal var rkeAbnormal = false //是否数字钥匙断开连接

    /**
     * Created lazily under a lock, because IO coroutines and manager callbacks both reach it first
     * from different threads.
     */
    internal val homeModel: CarStatusViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CarStatusViewModel()
    }

    /**
     * Registration happens before any load, so onCarInfoChanged or onCarStatusChanged can arrive
     * before loadCarInfo has run.
     */
    init {
        CarControlManager.getInstance()
            .addControlCallback(this)
    }

    fun loadCarInfo(carId: String?, activity: MiniHomeActivity) {
        viewModelScope.launch(ioDispatcher) {
            val carInfoList = CarControlManager.getInstance().getCachedCarInfo(carId)
            carInfoLoaded = true
            if (carInfoList != null && carInfoList.isNotEmpty()) {
                // Takes the car marked current; with a null carId the first entry then overrides
                // that choice. Example: for [A, B(current)], carId null gives A and carId "x"
                // gives B. If no car is current and carId is non-null, carInfo stays null and
                // nothing else happens.
                carInfo = carInfoList.firstOrNull { it.isCurrentCar() }
                if (carId == null) {
                    carInfo = carInfoList[0]
                }
                LogUtils2.logDebugLong(TAG, "Load car infor $carInfo")
                carInfo?.let { info ->
                    homeModel.title.set(info.carId)
                    homeModel.subtitle.set(info.name)
                    homeModel.hint.set(info.typeCode)
                    homeModel.errorMessage = info.typeName
                    homeModel.appId = info.image
                    homeModel.deviceName = info.companyId
                    // Stores the getCarPowerType result; the value 4 decides whether status is
                    // loaded here and how onControlResult filters messages.
                    homeModel.maxLines = getCarPowerType(info)

                    // 加载公司信息
                    loadCompanyInfo(info.companyId)

                    // 播放车辆图标动画，如果是数字钥匙则需要更新车辆状态
                    if (homeModel.maxLines != 4) {
                        withContext(Dispatchers.Main) {
                            activity.playCarIconAnimation()
                        }
                    } else {
                        // Passes the car id that was copied into title above.
                        loadCarStatus(homeModel.title.get())
                    }
                }
            } else {
                LogUtils2.logInfo(TAG, "Car information result is null or empty.")
                // Opens the status gate here as well, so updateCarStatus3 calls made after an
                // empty cache are not skipped. refreshCarInfo then asks the manager for fresh info
                // and starts the 180 s timer.
                carStatusLoaded = true
                withContext(Dispatchers.Main) {
                    activity.playCarIconAnimation()
                }
                refreshCarInfo(this@MiniHomeViewModel)
            }
        }
    }

    fun loadCompanyInfo(companyId: String) {
        LogUtils2.logDebugLong(TAG, "get companyInfo by $companyId")
        viewModelScope.launch(ioDispatcher) {
            // Loads the manager's data before the lookup. companyInfo is written from this IO
            // coroutine.
            CompanyInfoManager.getInstance().loadCompanyInfo()
            companyInfo = CompanyInfoManager.getInstance().getCompanyInfo(companyId)
            LogUtils2.logDebugLong(TAG, "current companyInfo : $companyInfo")
        }
    }

    fun loadCarStatus(carId: String?) {
        viewModelScope.launch(ioDispatcher) {
            //try update car status
            cacheCarStatus = CarControlManager.getInstance().getCarStatus(carId)
            // 如果通过数字钥匙控制, 没有车辆状态则切换并显示异常
            LogUtils2.logDebugLong(TAG, "Load status success. status:$cacheCarStatus")
            // For value 4, setRkeAbnormalType runs first and posts its own status. The block then
            // posts again: code 2028 with an empty result when the manager had no status,
            // otherwise code 0 with the cached status.
            if (homeModel.maxLines == 4) {
                setRkeAbnormalType(RKE_ABNORMAL_TYPE_PROPER)
                if (null == cacheCarStatus) {
                    carStatusLiveData.postValue(
                        CarStatusModel(
                            2028, CarStatusResult(null, null)
                        )
                    )
                } else {
                    carStatusLiveData.postValue(
                        CarStatusModel(0, CarStatusResult(cacheCarStatus, null))
                    )
                }
            }
            // The flag must be set before updateCarStatus3, or that call would return without
            // requesting an update.
            carStatusLoaded = true
            updateCarStatus3(carId, true)
            loadingLiveData.postValue(true)
        }
    }

    /**
     * isRke wins over powerType. Otherwise "" or "1" gives 1, "2" gives 2, "3" gives 3 and "4"
     * gives 4, and any other string such as "5" falls back to 3.
     */
    private fun getCarPowerType(carInfo: CarInfo): Int {
        LogUtils2.logDebugLong(TAG, "getCarPowerType: controlType: ${carInfo.controlType},power type:${carInfo.powerType}")
        if (carInfo.isRke) {
            return 4
        }
        return when (carInfo.powerType) {
            "", "1" -> 1
            "2" -> 2
            "3" -> 3
            "4" -> 4
            else -> 3
        }
    }

    override fun onControlServiceReady() {

    }

    override fun onCarStatusChanged(
        carID: String, code: Int, result: CarStatusResult, message: String
    ) {
        LogUtils2.logDebugLong(
            TAG, "onCarStatusChanged: carID$carID, code: $code, result: $result"
        )
        //return update车辆图标状态
        carStatusLiveData.postValue(CarStatusModel(code, result))
        // Every code is posted to the view, but only code 0 replaces the cached status, so a
        // failed update keeps the last good one.
        if (code == 0) {
            cacheCarStatus = result.mExportCarStatus
        }
        // Cancelling first keeps a single pending 180 s timer; each status change restarts the
        // countdown.
        refreshJob?.cancel()
        // 每 180s 自动刷新车辆信息
        refreshJob = viewModelScope.launch(Dispatchers.Default) {
            startTiming(this@MiniHomeViewModel)
        }
    }

    /**
     * Holds the only pending auto-refresh timer. onCarStatusChanged and refreshCarInfo both cancel
     * it before replacing it.
     */
    var refreshJob: Job? = null

    override fun onControlServiceLost() {
    }

    override fun onControlResult(
        resultCode: Int, controlResult: ControlResult?, msg: String
    ) {
        LogUtils2.logDebugLong(
            TAG, "onControlResult code: $resultCode ,controlResult:$controlResult, msg:$msg"
        )
        // Cars mapped to 4 only post results whose message has more than one character; for other
        // cars every result is posted.
        if (homeModel.maxLines == 4) {
            if (msg.length > 1) {
                controlResultLiveData.postValue(CarControlModel(resultCode, controlResult, msg))
            }
        } else {
            controlResultLiveData.postValue(CarControlModel(resultCode, controlResult, msg))
        }
    }

    override fun onCarInfoChanged(
        resultCode: Int, carInfoResult: CarInfoResult, message: String
    ) {
        LogUtils2.logDebugLong(TAG, "onCarInfoChanged. code: $resultCode ")
        val dataList = carInfoResult.mCarInfoList
        // carInfo is replaced even when no car is current, leaving it null; goToCarApp then
        // refreshes instead of opening an app.
        val carInfo = dataList.firstOrNull { it.isCurrentCar() }
        this.carInfo = carInfo
        carInfoLiveData.postValue(
            CarInfoModel(
                resultCode, carInfo, carInfoResult.mCached
            )
        )
        carInfo?.let { car ->
            homeModel.title.set(car.carId)
            homeModel.subtitle.set(car.name)
            homeModel.hint.set(car.typeCode)
            homeModel.errorMessage = car.typeName
            homeModel.appId = car.image
            homeModel.deviceName = car.companyId
            homeModel.maxLines = getCarPowerType(car)
            loadCompanyInfo(car.companyId)
            // Requests a status update without loading. The call is skipped until carStatusLoaded
            // is true.
            updateCarStatus3(car.carId, false)
        }
    }

    override fun onCarActiveResult(code: Int, msg: String) {
        LogUtils2.logDebugLong(TAG, "onActiveCarResult: code $code, msg:$msg")
        // The result has arrived, so the 15 s fallback from activeCar3 is cancelled after the
        // refresh is requested.
        refreshCarInfo(this)
        activeCarJob?.cancel()
        activeCarJob = null
    }

    override fun onCarActiveTask(task: ActiveTask?) {
        LogUtils2.logDebugLong(TAG, "notifyActiveTask  task:$task")
    }

    /**
     * 刷新车辆信息，并重新开始自动刷新计时
     */
    internal fun refreshCarInfo(homeViewModel: MiniHomeViewModel) {
        // The body runs on IO. refreshCarInfo and startTiming call each other, so each run
        // schedules the next run 180 s later for as long as viewModelScope lives.
        viewModelScope.launch(ioDispatcher) {
            if (!carInfoLoaded) {
                LogUtils2.logInfo(TAG, "Car information has not loaded, no need update.")
                return@launch
            }

            LogUtils2.logDebugLong(TAG, "Start update car info.")
            // A null argument is passed, unlike updateCarStatus3, which passes a car id.
            CarControlManager.getInstance().updateCarInfo(null)

            refreshJob?.cancel()
            refreshJob = viewModelScope.launch(Dispatchers.Default) {
                startTiming(homeViewModel)
            }
        }
    }

    /**
     * Fallback refresh scheduled by activeCar3; it is cleared when onCarActiveResult arrives.
     */
    private var activeCarJob: Job? = null

    /**
     * 激活车辆
     */
    fun activeCar3() {
        // The car id is read from title, where loadCarInfo and onCarInfoChanged store it.
        val carId = homeModel.title.get()
        if (carId.isNullOrEmpty()) {
            LogUtils2.logErrorWithTag("MiniHomeActivity", "Car id is null when active car.")
            return
        }
        val activeCarResult = CarControlManager.getInstance().activeCar(carId)
        activeCarJob?.cancel()
        // If no onCarActiveResult arrives within 15 s, car info is refreshed anyway; a repeated
        // activation replaces the earlier fallback.
        activeCarJob = viewModelScope.launch(Dispatchers.Default) {
            delay(15000)
            LogUtils2.logInfo(TAG, "startTiming to auto refresh")
            refreshCarInfo(this@MiniHomeViewModel)
        }
        LogUtils2.logDebugLong(
            "MiniHomeActivity",
            "activeCar result : $activeCarResult "
        )
    }

    override fun onCleared() {
        LogUtils2.logDebugLong(TAG, "onCleared: ")
        // viewModelScope is cancelled by the framework when the model is cleared, which also ends
        // the refresh timers.
        CarControlManager.getInstance()
            .removeControlCallback(this)
    }

    private suspend fun startTiming(homeViewModel: MiniHomeViewModel) {
        // 180_000 ms is three minutes.
        delay(180_000)
        LogUtils2.logInfo(TAG, "startTiming to auto refresh")
        refreshCarInfo(homeViewModel)
    }

    fun getRkeVerifySetting(digitalKeyId: String) {
        // Stores gracePeriod in rkeExpireTime, which may be null. Every error sets -1, but only
        // the message "21020" also moves the transition to RKE_ABNORMAL_TYPE_PROPER.
        viewModelScope.launch(ioDispatcher) {
            DigitalKeyFrameworkManager.getInstance()
                .getDigitalKey(digitalKeyId, object : ResultCallback<DigitalKeyBean?> {
                    override fun onResult(bean: DigitalKeyBean?) {
                        LogUtils2.logInfo(
                            TAG,
                            "getRkeVerifySetting onResult: ${JsonCacheManager.toJson(bean)}"
                        )
                        rkeExpireTime = bean?.gracePeriod
                    }

                    override fun onError(throwable: Throwable?) {
                        rkeExpireTime = -1
                        if (throwable != null) {
                            if (throwable.message == "21020") {
                                transitionLiveData.postValue(RKE_ABNORMAL_TYPE_PROPER)
                                LogUtils2.logDebugLong(
                                    TAG, "getDigitalKey error " +
                                            "${throwable.message?.equals("21020")}"
                                )
                            }
                        }
                    }
                })

        }
    }

    fun setRkeAbnormalType(rkeAbnormalType: Int) {
        LogUtils2.logInfo(TAG, "setRkeAbnormalType: $rkeAbnormalType")
        rkeAbnormal = true
        // With a cached status, that status is posted with code 0 and the type is stored in
        // serviceType. Without one, the key setting is fetched for the title's car id and code
        // 2028 is posted with an empty result.
        cacheCarStatus?.let {
            carStatusLiveData.postValue(CarStatusModel(0, CarStatusResult(it, null)))
            homeModel.serviceType = rkeAbnormalType
        } ?: run {
            LogUtils2.logErrorWithTag(TAG, "setRkeAbnormalType mCacheCarStatus is null ")
            homeModel.title.get()?.let {
                getRkeVerifySetting(it)
            }
            carStatusLiveData.postValue(
                CarStatusModel(
                    2028, CarStatusResult(null, null)
                )
            )
        }
        // serviceType is checked after the update above. With a cached status and type 1 it has
        // just become 1, so no toast appears. The toast shows only when there is no cache,
        // serviceType is still 3 and type 1 is passed.
        if (homeModel.serviceType == RKE_ABNORMAL_TYPE_PROPER
            && rkeAbnormalType == RKE_ABNORMAL_TYPE_REBOOT
        ) {
            CarStatusUtils.showToastResId(R.string.rke_connect_failed)
        }
    }

    fun startTransitionAnimation() {
        viewModelScope.launch(ioDispatcher) {
            // When the statement has not been accepted, the screen gets the continue and abnormal
            // texts, -1 and icon 3 with no delay; otherwise it waits 500 ms and posts 1.
            if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
                homeModel.label.set(
                    CarStatusUtils.applicationContext.getString(R.string.continue_use)
                )
                homeModel.description.set(
                    CarStatusUtils.applicationContext.getString(R.string.abnormal_information)
                )
                transitionLiveData.postValue(-1)
                homeModel.iconRes.set(3)
                return@launch
            }
            delay(500)
            transitionLiveData.postValue(RKE_ABNORMAL_TYPE_REBOOT)
        }
    }

    fun goToCarApp(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            if (carInfo == null) {
                LogUtils2.logErrorWithTag(TAG, "carInfo is null, just update carInfo")
                refreshCarInfo(this@MiniHomeViewModel)
                return@launch
            }
            // The company is looked up again in the manager rather than read from the companyInfo
            // field; if there is no entry, nothing happens.
            val companyInfo =
                CompanyInfoManager.getInstance().getCompanyInfo(carInfo?.companyId) ?: return@launch

            companyInfo.loginUrl?.let {
                val intent = Intent().apply {
                    data = Uri.parse(it)
                }
                // A successful route of loginUrl ends here. A failed route is reported and then
                // falls through to the package launch, as does a null loginUrl.
                if (ControlDialogHelper.open(context).route(intent, null)) {
                    return@launch
                } else {
                    StatisticsUtils.uploadError(
                        TAG,
                        companyInfo.companyId,
                        null,
                        "startActivity exception, loginUrl is wrong"
                    )
                }
            }
            LogUtils2.logErrorWithTag(TAG, "loginUrl is null or wrong, just goto car app")
            val thirdPartyPkg = companyInfo.thirdpartyPkg
            if (thirdPartyPkg.isNullOrBlank()) {
                StatisticsUtils.uploadError(
                    TAG,
                    companyInfo.companyId,
                    null,
                    "thirdPartyPkg is nu or wrong, $thirdPartyPkg"
                )
                return@launch
            }
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // and then nothing is opened.
            context.packageManager.getLaunchIntentForPackage(thirdPartyPkg)?.let {
                ControlDialogHelper.open(context).route(it, null)
            }
        }
    }

    /** Drops the cached status, so the next status is taken as it comes. */
    internal fun reset() {
        cacheCarStatus = null
    }

    fun updateCarStatus3(carID: String?, needLoading: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            // needLoading is only logged here.
            if (!carStatusLoaded) {
                LogUtils2.logInfo(TAG, "Car status has not loaded, no need update.")
                return@launch
            }

            val updateState = CarControlManager.getInstance().updateCarStatus(carID)
            LogUtils2.logDebugLong(
                TAG, "updateCarStatus: needLoading:$needLoading updateState: $updateState"
            )
        }
    }

    data class CarControlModel(
        val resultCode: Int, val controlResult: ControlResult?, val msg: String
    )

    data class CarInfoModel(
        val code: Int, val carInfo: CarInfo?, val cached: Boolean
    )

    /**
     * Wraps the posted status code with its result. Code 0 carries a status, while code 2028 is
     * posted with a result whose fields are both null.
     */
    data class CarStatusModel(
        val code: Int,
        val carStatus: CarStatusResult,
    )
}
