package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.view.AddCarActivity
import com.heytap.opluscarlink.carcontrol.view.BindCarActivity
import com.heytap.opluscarlink.carcontrol.view.ControlCommonRequest
import com.heytap.opluscarlink.carcontrol.view.ControlRouterActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.LogUtils2
import app.singleevent.SingleLiveEvent
import com.heytap.opluscarlink.R
import dialog.CoUIAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Binding a car to a company and opening a bound car's detail page, shared by the router, the
 * add-car, associate-car and create-car-key screens.
 */
class BindCarModel(application: Application) : BaseViewModel(application) {

    /** Digital-key status of a car key: the router opens the detail page of [vehicleId]. */
    class CarKeyStatus(val vehicleId: String?, val status: Int)

    /** A card's request handed to the router. */
    val cardRequest = MutableLiveData<ControlCommonRequest?>()

    /** Car-key status change. */
    val carKeyStatus = MutableLiveData<CarKeyStatus?>()

    /** A car bound through its digital key; the router binds its control key next. */
    val keyBoundCar = MutableLiveData<CarInfo?>()

    /** Car change command. */
    val carChangeCommand = MutableLiveData<Int?>()

    /** Bind result. */
    val bindResult = MutableLiveData<Boolean?>()

    /** Bind finished (either way): the router closes. */
    val bindFinished = MutableLiveData<Boolean?>()

    /** The market page was opened to download the car app. */
    val marketOpened = MutableLiveData<Boolean>()

    val companyInfoEvent = SingleLiveEvent<CompanyInfo>()
    val downloadCompanyEvent = SingleLiveEvent<CompanyInfo>()
    val companyListEvent = SingleLiveEvent<List<CompanyInfo>>()
    val intentEvent = SingleLiveEvent<Intent>()
    val finishEvent = SingleLiveEvent<Boolean>()
    val bindIntent = SingleLiveEvent<Intent>()
    val showEnterAnimation = SingleLiveEvent<Boolean>()

    /** A bind answer that needs the user (open the car app or give up); the screen shows it. */
    val dialogLiveData = SingleLiveEvent<CompanyInfo>()
    val overridePendingTransitionLiveData = SingleLiveEvent<Boolean>()
    val startIntentLiveData = SingleLiveEvent<Intent>()
    val finishPageLiveData = SingleLiveEvent<Boolean>()

    private var isDownloadApp = true

    /**
     * START_CAR_BINDING: finds the company, then binds as [handleCompanyInfo] decides. An unknown
     * company ends the binding.
     */
    fun startBindingCar(companyId: String, activity: ControlRouterActivity, isDownloadApp: Boolean) {
        this.isDownloadApp = isDownloadApp
        viewModelScope.launch {
            val companyInfo = withContext(Dispatchers.IO) {
                CompanyInfoManager.getInstance().getCompanyInfo(companyId)
            }
            LogUtils2.logDebugLong(TAG, "startBindingCar companyId:$companyId, found:${companyInfo != null}")
            if (companyInfo == null) {
                ControlRouterActivity.BindCarFailedCallback(activity).invoke(null)
            } else {
                ControlRouterActivity.CompanyInfoCallback(activity).invoke(companyInfo)
            }
        }
    }

    /**
     * A company whose car app is needed but not installed: asks to download it when the caller
     * allows, else ends. Otherwise opens the bind page for a result and calls [onBindStarted].
     */
    fun handleCompanyInfo(
        activity: ControlRouterActivity,
        companyInfo: CompanyInfo,
        onFinish: () -> Unit,
        onBindStarted: () -> Unit
    ) {
        if (needInstall(activity, companyInfo)) {
            if (isDownloadApp) {
                ControlRouterActivity.DownloadCarAppCallback(activity).invoke(companyInfo)
            } else {
                onFinish()
            }
            return
        }
        ControlRouterActivity.StartActivityCallback(activity).invoke(createBindIntent(activity, companyInfo.companyId))
        onBindStarted()
    }

    /** Add-car list: a company whose app is missing opens the market, else the bind page. */
    fun bindCar(company: CompanyInfo, activity: Activity, needInstall: Boolean) {
        if (needInstall && !company.thirdpartyPkg.isNullOrEmpty()) {
            ComponentUtils.openMarketDetail(activity, company.thirdpartyPkg, MarketDisplayType.HALF_SCREEN)
            marketOpened.postValue(true)
        } else {
            companyInfoEvent.postValue(company)
        }
    }

    fun bindCar(activity: Activity, company: CompanyInfo, onFail: () -> Unit, onSuccess: () -> Unit) {
        if (company.companyId.isEmpty()) {
            onFail()
            return
        }
        bindIntent.postValue(createBindIntent(activity, company.companyId))
        showEnterAnimation.postValue(true)
        onSuccess()
    }

    /** Create-car-key: the car app must be there (and new enough) before its key is made. */
    fun bindCompany(activity: Activity, company: CompanyInfo, carKeyType: String) {
        LogUtils2.logDebugLong(TAG, "bindCompany ${company.companyId}, carKeyType:$carKeyType")
        if (needInstall(activity, company)) {
            downloadCompanyEvent.postValue(company)
        } else {
            companyInfoEvent.postValue(company)
        }
    }

    fun needUpgrade(context: Context, company: CompanyInfo): Boolean {
        val pkg = company.thirdpartyPkg
        if (pkg.isNullOrEmpty() || !AppUtils.isAppInstalled(context, pkg)) {
            return false
        }
        return AppUtils.getVersionCode(context, pkg) < company.minSupportVersion
    }

    fun setCompanyId(companyId: String) {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                CompanyInfoManager.getInstance().getCompanyInfoList()
            }
            companyListEvent.postValue(list.filter { it.companyId == companyId || it.carkeyCompanyId == companyId })
        }
    }

    private fun needInstall(context: Context, company: CompanyInfo): Boolean {
        val pkg = company.thirdpartyPkg
        return company.grantType == "app" && !pkg.isNullOrEmpty() && !AppUtils.isAppInstalled(context, pkg)
    }

    private fun createBindIntent(context: Context, companyId: String) = Intent().apply {
        component = ComponentName(context, BindCarActivity::class.java)
        putExtra("operation", "bind_account")
        putExtra("company_id", companyId)
    }

    suspend fun queryCarInfo(carId: String): CarInfo? = withContext(Dispatchers.IO) {
        CarStateManager.getInstance().getCarInfoById(carId)
    }

    fun getCarInfo(carId: String): CarInfo? =
        CarStateManager.getInstance().getCarInfoById(carId)

    fun getFusionRepository() = CarFusionDataManager

    /** Opens the detail page of a bound car, or the add-car list when the car is not bound. */
    fun routeControlDetail(activity: Activity, carId: String, name: String?, nextOption: String?) {
        viewModelScope.launch {
            val carInfo = if (carId.isEmpty()) null else queryCarInfo(carId)
            if (carInfo != null) {
                startControlDetail(activity, carInfo.carId, name ?: carInfo.name, nextOption)
            } else {
                LogUtils2.logWarning(TAG, "routeControlDetail: car $carId is not bound")
                val intent = Intent().apply {
                    component = ComponentName(activity, AddCarActivity::class.java)
                    putExtra("source", "quick_app_card")
                }
                ComponentUtils.startActivitySafely(activity, intent)
                activity.finish()
            }
        }
    }

    fun navigateToDetail(activity: Activity, carId: String, title: String?, nextOption: String?) {
        startControlDetail(activity, carId, title, nextOption)
    }

    fun startControlDetail(activity: Activity, carId: String, title: String?, nextOption: String?) {
        CarControlDetailActivity.start(activity, carId = carId, title = title, next = nextOption)
        activity.finish()
    }

    /**
     * The bind dialog for [companyInfo]: confirming opens the car app to bind ([onConfirm]),
     * cancelling ends the page ([onCancel]).
     */
    fun dealRespDialog(activity: Activity, companyInfo: CompanyInfo, onCancel: () -> Unit, onConfirm: () -> Unit) {
        CoUIAlertDialogBuilder(activity).apply {
            setMessage(activity.getString(R.string.open_car_app_to_bind, companyInfo.appName))
            setPositiveButton(R.string.open) { _, _ -> onConfirm() }
            setNegativeButton(R.string.cancel) { _, _ -> onCancel() }
            setOnCancelListener { onCancel() }
        }.show()
    }

    /** The car now stands associated with [associateCarId]; the stored car is updated. */
    fun updateAssociateCar(carInfo: CarInfo, associateCarId: String) {
        carInfo.associatedCarId = associateCarId
        viewModelScope.launch(Dispatchers.IO) {
            CarStateManager.getInstance().saveCarInfo(carInfo)
        }
    }

    /** After associating, the car's detail page opens. */
    fun startNextPage(activity: Activity, carId: String, title: String?, nextOption: String?) {
        startControlDetail(activity, carId, title, nextOption)
    }

    /** A car of the company that this phone does not know yet: bind it through the company. */
    fun startBindCar(activity: Activity, title: String?, companyId: String, carId: String, nextOption: String?) {
        LogUtils2.logDebugLong(TAG, "startBindCar companyId:$companyId, carId:$carId, title:$title, next:$nextOption")
        ComponentUtils.startActivitySafely(activity, createBindIntent(activity, companyId))
        activity.finish()
    }

    companion object {
        private const val TAG = "BaseBindCarModel"
        const val PARAM_TORDEREN_DETAIL = "torderen_detail"
    }
}
