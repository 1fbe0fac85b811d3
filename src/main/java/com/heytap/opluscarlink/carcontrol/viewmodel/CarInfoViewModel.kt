/*
 * Loads the user's car list from the local database or the cloud, and publishes results, errors
 * and loading state through LiveData for the UI. A cloud list with an APP-controlled car goes
 * through checkAppValid, which checks the vehicle app and its account before the list is saved
 * locally. Otherwise a non-empty cloud list replaces all cars in the database. unbindCarAccount
 * removes the cloud binding and, on success, clears local cars and notifies CarControlManager.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.data.carinfo.CarInfoRepositoryFactory
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.companyinfo.CompanyInfoRepositoryFactory
import com.oplus.carlink.data.control.CarControlSdk
import com.oplus.carlink.data.control.SdkRepositoryCache
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.request.DataRequestType
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CarInfoViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Database and network work run on this dispatcher, off the main thread, so results are
     * published with postValue rather than setValue.
     */
    private val ioDispatcher = Dispatchers.IO

    /**
     * Can hold null when the cloud repository factory returns null; an empty list is posted to
     * clear what the UI shows.
     */
    val carInfoList: MutableLiveData<List<CarInfo>?> = MutableLiveData()

    val bindRequired: MutableLiveData<Boolean> = MutableLiveData()

    val companyInfo: MutableLiveData<CompanyInfo> = MutableLiveData()

    /**
     * Posted with null when the car has no companyId or no company repository is available.
     */
    val expiredCompanyInfo: MutableLiveData<CompanyInfo?> = MutableLiveData()

    /**
     * Lazy, so the database is opened only when first used; this use case is the one that holds
     * the local copy of the cloud list.
     */
    val carInfoDbUseCase: CarInfoUseCase by lazy {
        CarInfoUseCase(CarInfoDbRepositoryImpl(CarLinkDatabase.getInstance(getApplication<Application>()).carInfoDao()))
    }

    @SuppressLint("CheckResult")
    fun loadCarInfoFromDb() {
        LogUtils2.logDebugLong("CarInfoViewModel", "")
        viewModelScope.launch(ioDispatcher) {
            val list = carInfoDbUseCase.getCarInfoList()
            LogUtils2.logDebugLong("CarInfoViewModel", "load from db size ${list.size}")
            // An empty database result is not posted, so it never overwrites a list already shown.
            if (list.isNotEmpty()) {
                carInfoList.postValue(list)
            }
        }
    }

    fun loadCarInfoList() {
        LogUtils2.logInfo("CarInfoViewModel", "load car info list")
        viewModelScope.launch(ioDispatcher) {
            loadingState.postValue(true)
            try {
                val carInfoRepository = CarInfoRepositoryFactory.createCarInfoRepository(getApplication(), ControlType.CLOUD, "")
                // If the factory returns null, the list stays null, null is posted, and the
                // database is left untouched.
                val carInfoUseCase = carInfoRepository?.let { CarInfoUseCase(it) }
                val list = carInfoUseCase?.getCarInfoList()
                carInfoList.postValue(list)
                // Only the first APP-controlled car is checked, but any such car sends the whole
                // list down the app-check path.
                val carInfo = list?.firstOrNull {
                    it.controlType == ControlType.APP.type//车机app控制，需要检车车机的app
                }
                if (carInfo != null && list != null) {
                    //车机app控制
                    checkAppValid(carInfo, list)
                    loadingState.postValue(false)
                    // Skips the database replacement below, because checkAppValid decides whether
                    // the list is saved.
                    return@launch
                } else if (list?.isNotEmpty() == true) {
                    // Old cars are removed first, so cars the cloud no longer returns do not stay
                    // in the database. An empty cloud list leaves the database as it is.
                    carInfoDbUseCase.repository.removeAllCars()
                    carInfoDbUseCase.saveOrUploadCarInfoList(list)
                }
            }catch (e: Exception) {
                LogUtils2.logErrorWithTag("CarInfoViewModel", "get car info error: " + e.message)
                // Only these three HTTP codes change state. Other codes and non-HTTP errors are
                // logged, and only the loading flag is reset.
                if (e is HttpException) {
                    //1004 表示QID对应的openId没有绑定关系
                    if (e.code == 1004) {
                        bindRequired.postValue(true)
                        carInfoList.postValue(emptyList())
                    } else if (e.code == 5200) { //未绑定车辆
                        carInfoDbUseCase.repository.removeAllCars()
                        carInfoList.postValue(emptyList())
                    } else if (e.code == 5201) {
                        carInfoDbUseCase.repository.removeAllCars()
                        carInfoList.postValue(emptyList())
                    }
                }
            }
            loadingState.postValue(false)
        }
    }

    /**
     * If the app is missing and company info is found, the company is shown and all cars are
     * cleared. If the app is missing but no company info is found, the account check still runs.
     * That check is launched without a dispatcher, so it runs on viewModelScope's main dispatcher.
     */
    private suspend fun checkAppValid(carInfo: CarInfo, list: List<CarInfo>) {
        val companyInfoRepository = CompanyInfoRepositoryFactory.createRepository(DataRequestType.DATABASE)
        // Built without an SDK and used only for the install check; the account check builds its
        // own SDK-backed checker.
        val checker = CarAppChecker(null)
        //车机app未安装
        val carAppIsInstalled = checker.checkCarAppIsInstalled(carInfo.companyId)
        if (!carAppIsInstalled) {
            val companyId = carInfo.companyId
            val companyInfo = if (companyId != null && companyInfoRepository != null)
            companyInfoRepository.loadCompany(companyId) else null
            if (companyInfo != null) { //展示车机app名称和图标
                this.companyInfo.postValue(companyInfo)
                carInfoList.postValue(emptyList())//清空显示项
                carInfoDbUseCase.repository.removeAllCars()
                loadingState.postValue(false)
                return
            }
        }
        //app已经安装，检查账号状态
        viewModelScope.launch {
            try {
                // A missing companyId is passed to the SDK as an empty string.
                val companyId = carInfo.companyId ?: ""
                val sdk = CarControlSdk(companyId, SdkRepositoryCache.getRepository(companyId))
                val result = CarAppChecker(sdk).checkCarAppAccountIsExitOrExpired()
                // Cars are cleared before branching, so the expired path leaves the database empty
                // and the valid path saves only this list.
                carInfoDbUseCase.repository.removeAllCars()
                if (result.expired) {//车机app账号过期或者不存在
                    val expiredCompanyId = carInfo.companyId
                    val companyInfo = if (expiredCompanyId != null && companyInfoRepository != null)
                    companyInfoRepository.loadCompany(expiredCompanyId) else null
                    //app账号过期或者不存在时，需要展示可用的车机app的图标和名称
                    expiredCompanyInfo.postValue(companyInfo)
                    carInfoList.postValue(emptyList())
                } else {//app安装且，通过cloud获取车机控制列表
                    carInfoDbUseCase.saveOrUploadCarInfoList(list)
                }
                sdk.clearCallbacks(0)
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("CarInfoViewModel", "check app account expired error: " + e.message)
                // If the account check throws, the cloud list is still saved, so a failed check
                // does not hide the cars.
                carInfoDbUseCase.saveOrUploadCarInfoList(list)
            }
            loadingState.postValue(false)
        }
    }

    fun unbindCarAccount() {
        LogUtils2.logInfo("CarInfoViewModel", "unbind car account")
        viewModelScope.launch(ioDispatcher) {
            loadingState.postValue(true)
            try {
                val repository = CarInfoRepositoryFactory.createCarInfoRepository(getApplication(), ControlType.CLOUD, "")
                val carInfoUseCase = repository?.let { CarInfoUseCase(it) }
                val resultSuccess = carInfoUseCase?.repository?.unbindAgent()
                // False or null, for example when no repository was created, leaves local state
                // unchanged apart from the loading flag.
                if (resultSuccess == true) {
                    toastMessage.postValue(getApplication<Application>().getString(R.string.toast_unbind_car_success))
                    carInfoDbUseCase.repository.removeAllCars()
                    carInfoList.postValue(emptyList())
                    // The false flag reports an unbind event to listeners registered with
                    // CarControlManager.
                    CarControlManager.getInstance().notifyCarBindOrUnbindEvent(false, 0, null, null)
                    StatisticsUtils.BindStatistics.uploadBindResult("success", "", "")
                }
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("CarInfoViewModel", "unbind car account error! " + e.message)
                // Only HTTP failures show a toast and record a failed result; other exceptions are
                // only logged.
                if (e is HttpException) {
                    toastMessage.postValue(getApplication<Application>().getString(R.string.toast_unbind_car_fail))
                    StatisticsUtils.BindStatistics.uploadBindResult("fail", "", "")
                }
            }
            loadingState.postValue(false)
        }
    }

}
