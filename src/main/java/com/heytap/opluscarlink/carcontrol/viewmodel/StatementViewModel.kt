/*
 * Handles the user's agreement on the statement screen and decides what follows.
 * onAgreeUserStatement stores the agreement and the authorized privacy version, initializes the
 * account SDK, optionally starts car control through releaseCarControl, then branches on
 * statementParam.nextOp. The branches end by publishing a UIState to uiStateLiveData for the
 * activity, or by handing the param to statementParamLiveData. navigateToBindCar chooses between
 * the add-car page, a digital key capability query and the unsupported-model page. The work runs
 * on the IO dispatcher inside viewModelScope, so LiveData is written with postValue except where
 * the order of two states matters.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.view.AddCarActivity
import com.heytap.opluscarlink.carcontrol.view.StatementActivity.UIState
import com.heytap.opluscarlink.carcontrol.view.abnormal.NotSupportCarModelActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.base.BaseViewModel
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.statement.StatementManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.carinfo.CarInfoDbRepositoryImpl
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.entity.account.LoginStatus
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.utils.LogUtils2

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.CarStatusUtils.applicationContext
import app.CarStatusUtils
import app.singleevent.SingleLiveEvent

class StatementViewModel(val applicationCtx: Application) : BaseViewModel(applicationCtx) {

    companion object {
        private const val TAG = "StatementViewModel"
        /**
         * Lowest version code of the digital key app for which getSupportCapacity is called; an
         * older installed app makes navigateToBindCar fall back to getVehicleStatus.
         */
        private const val MIN_SUPPORTED_VERSION = 14000016L
    }

    val statementParamLiveData = SingleLiveEvent<ChannelStatementParam>()
    val resultLiveData = SingleLiveEvent<Any?>()
    /**
     * Screen commands for the observing activity, such as FINISH, FINISH_FAIL, DISMISS_PANEL and
     * the dialog prompts.
     */
    val uiStateLiveData = MutableLiveData<UIState>()

    @SuppressLint("NullSafeMutableLiveData")
    fun onAgreeUserStatement(statementParam: ChannelStatementParam?) {
        // Runs on IO because the preference, database and account calls are made inline.
        viewModelScope.launch(Dispatchers.IO) {
            // The agreement is persisted first, so it stays stored even if a later step throws.
            MultiProcessSpManager.getInstance().setUserStatementStatus(applicationContext, true)
            LogUtils2.logInfo("UserStatementUtils", "set statement status: true")
            // A failure to record the authorized version is swallowed so it cannot stop SDK init
            // or the nextOp branch.
            runCatching {
                StatementManager.updateAuthorizedVersion(StatementManager.statementPrivacyVersion)
            }

            AccountManager.getInstance().initSdk(applicationCtx)
            // This first call uses ignoreBindRkeCar = false, so for nextOp bindRKECar car control
            // is not started here; that branch starts it only after the current car matches the
            // key id.
            releaseCarControl(statementParam)
            val nextOp = statementParam?.nextOp
            LogUtils2.logInfo(TAG, "statementParam.nextOp:$nextOp")
            // A null statementParam or an unknown nextOp falls to else and finishes with the
            // dismiss animation.
            when (nextOp) {
                "loginAccount" -> {
                    // Launched without a dispatcher, so it runs on viewModelScope's main
                    // dispatcher rather than IO; the login result picks FINISH or FINISH_FAIL.
                    viewModelScope.launch {
                        if (AccountManager.getInstance().isLogin()) {
                            uiStateLiveData.postValue(UIState.FINISH)
                        } else {
                            val loginSuccess: Boolean = AccountManager.getInstance().login()
                            if (loginSuccess) {
                                uiStateLiveData.postValue(UIState.FINISH)
                            } else {
                                uiStateLiveData.postValue(UIState.FINISH_FAIL)
                            }
                        }
                    }
                }

                "bindCar" -> {
                    // An account error while checking teen mode counts as not teen (see
                    // getTeenAccount), so the bind page still opens; a teen account only finishes.
                    val isTeenMode = getTeenAccount()
                    if (!isTeenMode) {
                        LogUtils2.logInfo(TAG, "isTeenAccount = false")
                        navigateToBindCar(applicationCtx, statementParam)
                    } else {
                        LogUtils2.logInfo(TAG, "isTeenAccount = true")
                    }
                    uiStateLiveData.postValue(UIState.FINISH)
                }

                "bindRKECar" -> {
                    try {
                        // Unlike bindCar, an AccountException here skips binding entirely and is
                        // handled in the catch below.
                        if (AccountManager.getInstance().isTeenAccount()) {
                            LogUtils2.logError(TAG, "isTeenAccount = true")
                        } else {
                            val carInfoDao = CarLinkDatabase.getInstance(applicationContext).carInfoDao()
                            val carInfoDbRepository = CarInfoDbRepositoryImpl(carInfoDao)
                            val carInfoUseCase = CarInfoUseCase(carInfoDbRepository)
                            val carInfoList = carInfoUseCase.getCarInfoList()
                            // Only the car flagged as current is compared. If its carId equals the
                            // param's digitalKeyId, car control is started and the param goes to
                            // the observer; otherwise the bind flow opens.
                            val bindCarInfo = carInfoList.firstOrNull { it.isCurrentCar }
                            LogUtils2.logDebug(TAG, "bindedCarId:${bindCarInfo?.carId}, bindCompanyId:${bindCarInfo?.companyId},digitalKeyId:${statementParam?.digitalKeyId}")
                            if (bindCarInfo != null && bindCarInfo.carId == statementParam?.digitalKeyId) {
                                releaseCarControl(statementParam, true)
                                statementParamLiveData.postValue(statementParam)
                            } else {
                                navigateToBindCar(applicationCtx, statementParam)
                            }
                        }
                        // DISMISS_PANEL is set before FINISH on the main thread so observers see
                        // the panel dismissal first.
                        withContext(Dispatchers.Main) {
                            uiStateLiveData.value = UIState.DISMISS_PANEL
                            uiStateLiveData.value = UIState.FINISH
                        }
                    } catch (e: AccountException) {
                        LogUtils2.logError(TAG, "error: \$${e.message}")
                        uiStateLiveData.postValue(UIState.FINISH)
                        uiStateLiveData.postValue(UIState.FINISH)
                    }
                }

                "handleRequest" -> {
                    // Passing true lets car control start regardless of nextOp, so here only the
                    // param being non-null and isInitCarControl decide.
                    releaseCarControl(statementParam, true)
                    uiStateLiveData.postValue(UIState.FINISH)
                }

                "showLoginAccountDialog" -> {
                    viewModelScope.launch {
                        val loginStatus: LoginStatus? = AccountManager.getInstance().getLoginStatus()
                        LogUtils2.logDebug(TAG, "loginStatus:$loginStatus")
                        // isNeedShowLogin is checked before isLogin; a null status skips both and
                        // reaches the toast branch.
                        if (loginStatus != null && loginStatus.isNeedShowLogin()) {
                            uiStateLiveData.postValue(UIState.SHOW_LOGIN_DIALOG)
                        } else if (loginStatus?.isLogin == true) {
                            handleCacheAuth(statementParam?.companyId ?: "")
                        } else {
                            // Code -2016 selects the too-frequently message; any other code, or a
                            // null status, shows the generic error. The toast is shown on Main
                            // before finishing.
                            withContext(Dispatchers.Main) { CarStatusUtils.showToastResId(if (loginStatus?.code == -2016) R.string.account_login_too_frequently else R.string.unknown_error) }
                            uiStateLiveData.postValue(UIState.FINISH)
                        }
                    }
                }

                else -> {
                    uiStateLiveData.postValue(UIState.FINISH_AFTER_DISMISS_PANEL_WITH_ANIM)
                }
            }
        }
    }

    /**
     * Maps an AccountException to false, so callers treat an account error as a non-teen account.
     */
    private suspend fun getTeenAccount() = try {
        AccountManager.getInstance().isTeenAccount()
    } catch (e: AccountException) {
        false
    }

    /**
     * Called from the showLoginAccountDialog branch once the user is logged in; posts either
     * SHOW_SUBSCRIBE_DIALOG or FINISH.
     */
    private suspend fun handleCacheAuth(companyId: String) {
        val carStateManager = CarStateManager.getInstance()
        LogUtils2.logDebug("CarAccountProcessor", "handleCacheAuth:$companyId")
        // 3 means a cached authorization exists for the company: the authorization stored with a
        // car bound for it. Without one, the car app's authorization request is answered -1.
        val handleCacheAuthResult = if (carStateManager.hasCarBinding(companyId)) {
            3
        } else {
            carStateManager.rejectAuthorization(companyId)
            2
        }
        LogUtils2.logInfo(TAG, "handleCacheAuth result:$handleCacheAuthResult")
        // Only a cached authorization leads to the subscribe dialog. Otherwise the request has
        // already been answered and the screen finishes.
        if (handleCacheAuthResult == 3) {
            uiStateLiveData.postValue(UIState.SHOW_SUBSCRIBE_DIALOG)
        } else {
            uiStateLiveData.postValue(UIState.FINISH)
        }
    }

    /**
     * Hands StatementPermissionCallback this view model, the param, the context and the key id, so
     * the callback can act on the result.
     */
    internal fun requestDigitalKeyPermissions(context: Context, statementParam: ChannelStatementParam?) {
        LogUtils2.logDebug(TAG, "DigitalKeyFrameworkManager.instance.requestPermissions")
        val digitalKeyId = statementParam?.digitalKeyId
        DigitalKeyFrameworkManager.getInstance().requestPermissions(
            StatementPermissionCallback(this, statementParam, context, digitalKeyId)
        )
    }

    /**
     * With a null or empty digital key id it opens AddCarActivity. With an id it needs the RKE
     * feature and the digital key app installed; otherwise it opens NotSupportCarModelActivity
     * with type 1, which also posts FINISH.
     */
    private fun navigateToBindCar(application: Application, statementParam: ChannelStatementParam?) {
        LogUtils2.logInfo(TAG, "to bind car page ,statementParam : $statementParam")
        val digitalKeyId = statementParam?.digitalKeyId
        val intent = Intent().apply {
            // NEW_TASK is required because the activity is started from the Application context,
            // not an activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        if (digitalKeyId.isNullOrEmpty()) {
            intent.setComponent(ComponentName(application, AddCarActivity::class.java))
            ComponentUtils.startActivitySafely(application, intent)
        } else {
            if (AppUtils.isFeatureEnabled(applicationContext, "os.carlink.ccc.rke", true)
                && AppUtils.isAppInstalled(applicationContext, "com.oplus.cardigitalkey")
            ) {
                try {
                    LogUtils2.logDebug(TAG, "getSupportCapacity:$digitalKeyId")
                    val versionCode = AppUtils.getVersionCode(applicationContext, "com.oplus.cardigitalkey")
                    // Throwing here sends an old digital key app down the same fallback as a
                    // missing method: for example, version code 14000015 fails the check, and
                    // getVehicleStatus is called instead of getSupportCapacity.
                    if (versionCode < MIN_SUPPORTED_VERSION) {
                        throw NoSuchMethodException()
                    }
                    DigitalKeyFrameworkManager.getInstance().getSupportCapacity(
                        digitalKeyId, SupportCapacityCallback(this, application, statementParam)
                    )
                } catch (e: Throwable) {
                    LogUtils2.logErrorWithThrowable(TAG, "NoSuchMethodError:getSupportCapacity", e)
                    // Only missing-method errors trigger the fallback; any other Throwable is just
                    // logged, and this method posts no UI state for it.
                    when (e) {
                        is NoSuchMethodException, is NoSuchMethodError -> {
                            DigitalKeyFrameworkManager.getInstance().getVehicleStatus(
                                digitalKeyId, VehicleStatusCallback(this, application, statementParam)
                            )
                        }
                    }
                }
            } else {
                startNotSupportCarModelActivity(1, application)
                LogUtils2.logError(TAG, "isOsFeatureSupported:os.carlink.ccc.rke is false")
            }
        }
    }

    /**
     * Returns early for a null param, when isInitCarControl is false, or for bindRKECar unless
     * ignoreBindRkeCar is true. For example, with bindRKECar and isInitCarControl true, the first
     * call in onAgreeUserStatement returns, and the later call with true initializes
     * CarStateManager and refreshes all devices.
     */
    internal fun releaseCarControl(statementParam: ChannelStatementParam?, ignoreBindRkeCar: Boolean = false) {
        if (statementParam == null || !statementParam.isInitCarControl || (statementParam.nextOp == "bindRKECar" && !ignoreBindRkeCar)) {
            return
        }
        CarStateManager.getInstance().initManager()
        DeviceCenterManager.updateAllDevice()
    }

    /**
     * Posts FINISH after starting the activity so the statement screen closes behind it; postValue
     * lets this run from a background thread.
     */
    fun startNotSupportCarModelActivity(type: Int, context: Context) {
        LogUtils2.logDebug(TAG, "start NotSupportCarModelActivity")
        Intent(context, NotSupportCarModelActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("type", type)
            ComponentUtils.startActivitySafely(context, this)
        }
        uiStateLiveData.postValue(UIState.FINISH)
    }

    override fun onCleared() {
        LogUtils2.logDebug(TAG, "onCleared")
    }
}
