package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import app.CarStatusUtils
import banner.CarControlGroup
import coil.load
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.carcontrol.view.AbnormalStatusViewOneSpaceImpl
import com.heytap.opluscarlink.carcontrol.view.AbnormalStatusViewWrapper
import com.heytap.opluscarlink.carcontrol.view.CarCommonFunctionsPreferenceFragment
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPreferenceFragment
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPreferenceFragmentNew
import com.heytap.opluscarlink.carcontrol.view.CarPlusPreferenceFragment
import banner.CarControlButtonBannerAdapter
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillBean
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillEditActivity
import com.heytap.opluscarlink.carcontrol.view.multiskill.toCarSkillBean
import com.heytap.opluscarlink.carcontrol.view.utils.BluetoothMonitorManager
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel.CarInfoModel
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel.CarStatusInfo
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel.ControlResultInfo
import com.heytap.opluscarlink.carcontrol.viewmodel.data.ControlModeItem
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.account.AccountManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.PowerType
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.addFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.hasFlag
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.domain.utils.WeakHandler
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import dialog.CoUIAlertDialogBuilder
import app.status.StatusActionItem
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements Handler.Callback so the WeakHandler field can deliver the delayed abnormal-view hide
 * back to handleMessage. Every lazy view below is looked up with requireViewById under
 * binding.root, so each id must exist in that layout or the first access throws.
 */
public class DetailCarControlPresenter(
    internal val context: Context,
    internal val carControlView: CarControlDetailView,
    internal val carDetailViewModel: CarControlDetailViewModel,
    internal val bluetoothPairViewModel: BluetoothPairViewModel,
    private val binding: ViewDataBinding
) : Handler.Callback {

    internal var dialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Set when the refresh spin starts and read when it stops, so the spin always lasts at least
     * 1.5 s.
     */
    private var refreshStartTime = 0L

    /**
     * The last status that came with code 0 and a non-null body. Failed events leave it unchanged,
     * so later renders and clicks fall back on the last good status. It is cleared when no car is
     * bound and in onDestroy.
     */
    internal var carStatus: ExportCarStatus? = null

    /**
     * The last status event of any code. rebuildBanner replays it once the banner is measured,
     * deleteCar reports its code, and observeControlResult may overwrite its code.
     */
    private var carStatusEvent: CarStatusInfo? = null
    /**
     * Records which observer put the top tips up (NONE, COMMON_ALERT, SEE_ALL_SKILLS or
     * SUBSCRIBED_CARD). Each observer hides only tips it owns, so one source cannot clear
     * another's tips.
     */
    var alertTipsSource = NONE

    /**
     * Makes observeCarStatusEventModel request activeCar at most once, until onDestroy resets it.
     */
    private var isConnectedFlag = false

    /**
     * Set by bluetoothTurnOn. It tells onResume that queued bluetooth events may now be drained,
     * and onResume clears it each time.
     */
    private var isBluetoothOn = false

    /**
     * Set in onResume and cleared in this class only by onDestroy. It decides whether
     * bluetoothTurnOn drains events at once and whether initBanner relayouts a banner flagged for
     * reset.
     */
    internal var isResumed = false

    /**
     * Lets the first onResume skip refreshCarData unless the view model asks for a refresh.
     */
    private var isFirstLoad = true

    /**
     * The loading image that carImageAnimatorLazy spins. Clicking its id reloads the car image or
     * the car info.
     */
    private val until: ImageView by lazy { binding.root.requireViewById<ImageView>(R.id.car_image_loading) }
    /**
     * The container whose measured width sizes the banner adapter. While its width is still 0, the
     * banner build is posted until after layout.
     */
    private val spaceLazy: View by lazy { binding.root.requireViewById<View>(R.id.space) }

    private val carImage: AppCompatImageView by lazy { binding.root.requireViewById<AppCompatImageView>(R.id.car_image) }

    private val carImageLoading: AppCompatImageView by lazy { binding.root.requireViewById<AppCompatImageView>(R.id.car_image_bluetooth) }

    /**
     * A linear 1.5 s rotation that repeats without end. onViewClicked starts it. It is built
     * lazily, so the loading view is looked up only on first use.
     */
    private val carImageAnimatorLazy: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(until, "rotation", 0f, 359f).apply {
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            duration = 1500
        }
    }

    private val carImageLayout: View by lazy { binding.root.requireViewById<View>(R.id.cl_car_image) }

    private val bluetoothConnectionLazy: ImageView by lazy { binding.root.requireViewById<ImageView>(R.id.bluetoothConnection) }

    private val carStatusRefreshLazy: ImageView by lazy { binding.root.requireViewById<ImageView>(R.id.car_status_refresh) }

    private val bannerLazy: CunstomBanner by lazy { binding.root.requireViewById<CunstomBanner>(R.id.mCarControlBanner) }

    /**
     * Null until rebuildBanner runs with a measured width, and set back to null while a build
     * waits for layout. While it is null, submitInstructions builds groups without showing them
     * and setCarControlViewEnabledState does nothing.
     */
    internal var bannerAdapter: CarControlButtonBannerAdapter? = null

    private val alertTipsLazy: COUIDefaultTopTipsView by lazy { binding.root.requireViewById<COUIDefaultTopTipsView>(R.id.alert_tips_layout) }

    /**
     * 绑车异常页面状态管理类
     */
    val abnormalStatusViewWrapper = AbnormalStatusViewWrapper()

    /**
     * 蓝牙异常相关事件，当页面处于onPause时暂存到本地，当页面处于onResume时依次处理。
     * 1：查看蓝牙权限，2：开启蓝牙，3：连接车辆
     */
    private val pendingEvents = LinkedList<Int>()

    /**
     * Serialises updateInstructions, so two callers cannot build and diff banner groups at the
     * same time.
     */
    private val instructionLock = Any()

    /**
     * Serialises the two fusion observers, so the car-name update and the flow emission of one
     * call are not interleaved with another call's.
     */
    private val fusionLock = Any()

    /**
     * Used only to post the delayed MSG_HIDE_ABNORMAL_VIEW that updateBluetoothFlags schedules.
     */
    private val handler = WeakHandler(this)

    /**
     * The fragments are created with the presenter, so the connection-status methods can reach
     * commonFunctionsFragment and carPlusFragment. initPresenterViews asks the view to set them
     * up.
     */
    val commonFunctionsFragment = CarCommonFunctionsPreferenceFragment()
    internal val carControlDetailFragmentNew = CarControlDetailPreferenceFragmentNew()
    val carControlDetailFragment = CarControlDetailPreferenceFragment()
    val carPlusFragment = CarPlusPreferenceFragment()

    /**
     * replay = 1 keeps the latest data for the collector. The unbounded extra buffer means tryEmit
     * always succeeds, so the synchronized observers can emit without suspending. onDestroy resets
     * the replay cache.
     */
    private val carFusionFlow = MutableSharedFlow<CarFusionData>(replay = 1, extraBufferCapacity = Int.MAX_VALUE)

    /**
     * IO dispatcher with a SupervisorJob, so one failing child coroutine does not cancel its
     * siblings. It is cancelled in onDestroy.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Handles emissions one at a time, so a slow init delays the next one. The OCar check is made
     * again for every emission rather than once.
     */
    private val initJob: Job = carFusionFlow.onEach { carFusionData ->
        if (AppUtils.isOCarEnabled()) {
            initByCarFusionDataV2(carFusionData)
        } else {
            initByCarFusionData(carFusionData)
        }
    }.launchIn(scope)

    /**
     * Holds the latest fetch Result for getFeatureVersion. A cached failure is kept but triggers a
     * new fetch on the next call.
     */
    private val featureVersionFlow = MutableSharedFlow<Result<Int>>(replay = 1)

    /**
     * Ensures only one caller fetches the feature version at a time; the other callers wait on the
     * flow instead.
     */
    private val fetchingFlag = AtomicBoolean(false)

    /**
     * The status view must exist before initPresenterViews, which dereferences it with !!.
     */
    init {
        abnormalStatusViewWrapper.statusView = AbnormalStatusViewOneSpaceImpl()
    }

    /**
     * The "more" item; submitInstructions appends it unless the list already holds one (another
     * page's or panel's).
     */
    internal val moreInstructionLazy = lazy {
        // Built once per presenter. Each submitInstructions call therefore compares against the
        // same identifier string and appends the same instance.
        ExportInstruction(
            "more_instructions", 0, 0, context.getString(R.string.more_instructions),
            ControlButtonStyle.CLICK.style, CarInfo.Range(0, 0, 0), null
        )
    }

    /**
     * Shows the status card once both car info and a status exist, runs or stops the refresh spin,
     * and rewrites the "updated at" label from the newest known status time.
     */
    fun updateStatusInfoView(isRefreshing: Boolean) {
        val carInfo = carDetailViewModel.carInfo
        LogUtils2.logDebug(TAG, "updateStatusInfoView $isRefreshing,recommendTime = null,carId:${carInfo?.carId}")
        if (carInfo != null && carDetailViewModel.carStatusLiveData.value != null) {
            // Only non-RKE cars get the status info here, and this method only ever sets it
            // visible.
            if (carDetailViewModel.statusInfoHolder.statusInfoVisible.get() != true && !carInfo.isRke) {
                carDetailViewModel.statusInfoHolder.statusInfoVisible.set(true)
            }
        }
        if (isRefreshing) {
            carDetailViewModel.statusInfoHolder.refreshEnabled.set(false)
            // Starts the spin and disables refresh until a later call with false re-enables it.
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_circle_rotate)
            animation.interpolator = LinearInterpolator()
            getCarStatusRefreshView().startAnimation(animation)
            refreshStartTime = System.currentTimeMillis()
        } else {
            carDetailViewModel.statusInfoHolder.refreshEnabled.set(true)
            // Example: if the stop comes 600 ms after the start, the spin is cleared after a
            // further 900 ms. If it comes after 2000 ms, it is cleared at once.
            val elapsed = System.currentTimeMillis() - refreshStartTime
            // 刷新动画至少保持 1.5 秒
            if (elapsed < 1500L) {
                getCarStatusRefreshView().postDelayed({ getCarStatusRefreshView().clearAnimation() }, 1500L - elapsed)
            } else {
                getCarStatusRefreshView().clearAnimation()
            }
        }
        // With no status yet, the label uses the time stored under CAR_STATUS_REFRESH_TIME, or the
        // current time if none is stored.
        val updateTime = if (carDetailViewModel.carStatusLiveData.value == null) {
            androidx.core.util.formatLastTimeLabel(
                context,
                SpUtils.getLong(
                    CarStatusUtils.applicationContext, "sp_common_name", "CAR_STATUS_REFRESH_TIME",
                    System.currentTimeMillis()
                ),
                System.currentTimeMillis()
            )
        } else {
            androidx.core.util.formatLastTimeLabel(
                context,
                carDetailViewModel.carStatusLiveData.value?.exportCarStatus?.carStatusUpdateTime,
                System.currentTimeMillis()
            )
        }
        carDetailViewModel.statusInfoHolder.updateTimeText.set(
            context.getString(R.string.car_status_tips_update_time_label_v2, updateTime)
        )
    }

    /**
     * Picks the first non-null data kind in the order car control, NFC key, private NFC key,
     * bluetooth key, car connect, and takes that kind's companyId. It loads the aggregated
     * companies and passes the callback the union of their data-type flags. If no companyId is
     * found, it returns without calling the callback.
     */
    private suspend fun getDataTypeFlag(
        carFusionData: CarFusionData,
        callback: suspend (Flags<FusionFlag>, List<Company>) -> Unit
    ) {
        var webFusionId: String? = null
        val dataType: FusionFlag
        val companyId: String?
        if (carFusionData.carControlData != null) {
            dataType = FusionFlag.CarControlFlag
            companyId = carFusionData.carControlData?.companyId
        } else if (carFusionData.nfcCarKeyData != null) {
            dataType = FusionFlag.NfcCarKeyFlag
            companyId = carFusionData.nfcCarKeyData?.companyId
        } else if (carFusionData.privateNfcCarKeyData != null) {
            dataType = FusionFlag.PrivateNfcCarKeyFlag
            companyId = carFusionData.privateNfcCarKeyData?.companyId
        } else if (carFusionData.bluetoothCarKeyData != null) {
            dataType = FusionFlag.BluetoothCarKeyFlag
            companyId = carFusionData.bluetoothCarKeyData?.companyId
        } else if (carFusionData.carConnectData != null) {
            dataType = FusionFlag.CarConnectFlag
            companyId = carFusionData.carConnectData?.aggregationData?.companyId
            // Only car-connect data carries a webFusionId. When present, companies are looked up
            // by that id instead of by type and company.
            webFusionId = carFusionData.carConnectData?.webFusionId
        } else {
            // With no data of any kind, companyId is null and the method returns below.
            dataType = FusionFlag.CarConnectFlag
            companyId = null
        }
        if (companyId == null) {
            return
        }
        val companies: List<Company> = if (webFusionId.isNullOrEmpty()) {
            carDetailViewModel.carFusionDataUseCase.getAggregationCompanies(dataType, companyId)
        } else {
            carDetailViewModel.carFusionDataUseCase.getAggregationCompaniesById(webFusionId)
        }
        // Each company adds only its first matching flag, in the same priority order. Example: a
        // company whose dataType has both CarControlFlag and NfcCarKeyFlag adds only
        // CarControlFlag.
        var dataTypeFlag = Flags<FusionFlag>(0)
        for (company in companies) {
            if (Flags<FusionFlag>(company.dataType).hasFlag(FusionFlag.CarControlFlag)) {
                dataTypeFlag = dataTypeFlag.addFlag(FusionFlag.CarControlFlag)
            } else if (Flags<FusionFlag>(company.dataType).hasFlag(FusionFlag.NfcCarKeyFlag)) {
                dataTypeFlag = dataTypeFlag.addFlag(FusionFlag.NfcCarKeyFlag)
            } else if (Flags<FusionFlag>(company.dataType).hasFlag(FusionFlag.PrivateNfcCarKeyFlag)) {
                dataTypeFlag = dataTypeFlag.addFlag(FusionFlag.PrivateNfcCarKeyFlag)
            } else if (Flags<FusionFlag>(company.dataType).hasFlag(FusionFlag.BluetoothCarKeyFlag)) {
                dataTypeFlag = dataTypeFlag.addFlag(FusionFlag.BluetoothCarKeyFlag)
            } else if (Flags<FusionFlag>(company.dataType).hasFlag(FusionFlag.CarConnectFlag)) {
                dataTypeFlag = dataTypeFlag.addFlag(FusionFlag.CarConnectFlag)
            }
        }
        callback(dataTypeFlag, companies)
    }

    /**
     * Optimistic disconnect: NOT_CONNECTED is posted and reported to the callback at once. If
     * fusion data exists, the disconnect result then updates the CarPlus fragment and calls the
     * callback a second time with the real state.
     */
    fun handleDisconnectCarPlus(callback: (Boolean) -> Unit) {
        val status = ConnectionStatus.NOT_CONNECTED
        carDetailViewModel.connectionStatusLiveData.postValue(status)
        callback(status.connected)
        LogUtils2.logDebug(TAG, "clicked disconnectd connect")
        val carFusionData = carDetailViewModel.carFusionData
        if (carFusionData != null) {
            carDetailViewModel.disconnectCarPlus({ connectionStatus: ConnectionStatus ->
                showCarPlusConnectStatusV2(connectionStatus)
                callback(connectionStatus.connected)
            }, carFusionData)
        }
    }

    /**
     * Older init path. The offline abilities are fetched only for the log. Connection status is
     * asked for only when car-connect data exists, otherwise it is NOT_CONNECTED. Only the UI
     * update runs on Main.
     */
    internal suspend fun initByCarFusionData(carFusionData: CarFusionData) {
        LogUtils2.logDebug(TAG, "initByCarFusionData:$carFusionData")
        val offlineAbilities = carDetailViewModel.carFusionDataUseCase.getOfflineAbilities(carFusionData.deviceId)
        LogUtils2.logDebug(TAG, "offlineAbilities:$offlineAbilities")
        val connectionStatus = if (carFusionData.carConnectData == null) {
            ConnectionStatus.NOT_CONNECTED
        } else {
            carDetailViewModel.suspendGetConnectionStatus(carFusionData)
        }
        withContext(Dispatchers.Main) {
            showCarPlusConnectStatus(connectionStatus)
        }
    }

    /**
     * OCar init path. The common functions are shown, and the CarPlus fragment gets the connection
     * state, only when OCar is enabled and there is either car-connect data or at least one
     * ability.
     */
    private suspend fun initByCarFusionDataV2(carFusionData: CarFusionData) {
        val allAbilities = carFusionData.carConnectData?.allAbilities ?: emptyList()
        LogUtils2.logDebug(TAG, "commonFunctionsVisible true (CarPlus)")
        LogUtils2.logDebug(
            TAG,
            "carFusionData.carConnectData:" + carFusionData.carConnectData + ",allAbilities:" + allAbilities
        )
        val connectionStatus = if (carFusionData.carConnectData == null) {
            ConnectionStatus.NOT_CONNECTED
        } else {
            carDetailViewModel.suspendGetConnectionStatus(carFusionData)
        }
        if (AppUtils.isOCarEnabled() && (carFusionData.carConnectData != null || allAbilities.isNotEmpty())) {
            withContext(Dispatchers.Main) {
                setLoginState(true)
                showCarPlusConnectStatusV2(connectionStatus)
            }
        } else {
            setLoginState(false)
        }
    }

    /**
     * Re-reads the fusion data by deviceId rather than using the argument's fields. If the store
     * returns null, the settings are left as they are.
     */
    internal suspend fun initGeneralSettings(
        carFusionData: CarFusionData,
        dataTypeFlag: Flags<FusionFlag>,
        abilities: List<Company>
    ) {
        val fusionData = carDetailViewModel.carFusionDataUseCase.getCarFusionData(carFusionData.deviceId)
        if (fusionData != null) {
            withContext(Dispatchers.Main) {
                initGeneralSettingsPreferences(fusionData, dataTypeFlag, abilities)
            }
        }
    }

    /**
     * Same re-read as initGeneralSettings, but for the OCar preferences, which take no company
     * list.
     */
    internal suspend fun initGeneralSettingsV2(carFusionData: CarFusionData, dataTypeFlag: Flags<FusionFlag>) {
        val fusionData = carDetailViewModel.carFusionDataUseCase.getCarFusionData(carFusionData.deviceId)
        if (fusionData != null) {
            withContext(Dispatchers.Main) {
                initGeneralSettingsV2Preferences(fusionData, dataTypeFlag)
            }
        }
    }

    /**
     * Call after the view is inflated. It hands context and view models to the abnormal-status
     * wrapper, wires that view's icon, tip and action children from the given view, and gives it
     * the system bluetooth adapter before the preference fragments are set up.
     */
    fun initPresenterViews(view: View) {
        val wrapper = abnormalStatusViewWrapper
        wrapper.context = context
        wrapper.carControlViewModel = carDetailViewModel
        wrapper.bluetoothPairViewModel = bluetoothPairViewModel
        val abnormalView = wrapper.statusView!!
        abnormalView.context = context
        abnormalView.view = view
        abnormalView.iconView = view.findViewById(R.id.top_abnormal_iv_icon)
        abnormalView.descriptionView = view.findViewById(R.id.top_abnormal_tv_tip)
        abnormalView.actionView = view.findViewById(R.id.top_abnormal_tv_again)
        wrapper.bluetoothAdapter =
            (CarStatusUtils.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        carControlView.initPreferenceFragments()
    }

    /**
     * A cached model only refreshes the title. A fresh model either shows the common alert tips
     * after 500 ms or hides them. A null car shows the abnormal state for the model's code and
     * disables the controls.
     */
    fun observeCarInfoModel(model: CarInfoModel) {
        val carInfo = model.carInfo
        LogUtils2.logDebug(TAG, "observeCarInfoModel=" + carInfo)
        if (carInfo != null) {
            carControlView.updateTitleAndOptionMenu()
            if (model.cached) {
                return
            }
            val calnoMexStatus = carInfo.calnoMexStatus
            LogUtils2.logDebug(TAG, "calnoMexStatus:${calnoMexStatus}, currentAlertTipsSource:$alertTipsSource")
            if (calnoMexStatus != null) {
                getAlertTipsView().postDelayed({
                    alertTipsSource = COMMON_ALERT
                    carDetailViewModel.statusInfoHolder.alertTipsVisible.set(true)
                }, 500)
            } else if (alertTipsSource == COMMON_ALERT || alertTipsSource == NONE) {
                alertTipsSource = NONE
                carDetailViewModel.statusInfoHolder.alertTipsVisible.set(false)
            }
        } else {
            // With no car bound, both kept statuses are dropped, so nothing stale is drawn if a
            // car is bound again.
            LogUtils2.logInfo(TAG, "No car bound.")
            carStatus = null
            carStatusEvent = null
            abnormalStatusViewWrapper.showAbnormalStatus(model.code)
            carControlView.updateTitleAndOptionMenu()
            setCarControlViewEnabledState(false)
            carDetailViewModel.loadingLiveData.value = false
        }
    }

    /**
     * Stores the event, keeps its status if it succeeded, and updates the bluetooth badge. It then
     * ensures the banner exists and renders the body, unless car info is missing or the kept
     * status belongs to a different car.
     */
    fun observeCarStatusEventModel(model: CarStatusInfo) {
        carStatusEvent = model
        val newStatus = model.exportCarStatus
        LogUtils2.logDebug(TAG, "observeCarStatusEventModel:$newStatus")
        if (model.code == 0 && newStatus != null) {
            carStatus = newStatus
            // An inactive car that is not already activating is activated once per presenter
            // lifetime.
            if (!isConnectedFlag && !newStatus.isActive && !CarControlUtils.isActivating(newStatus)) {
                isConnectedFlag = true
                carDetailViewModel.activeCar()
            }
            val bluetoothConnectionView = getBluetoothConnectionView()
            val carInfo = carDetailViewModel.carInfo
            val isRke = carInfo != null && carInfo.isRke
            val isCloudType = carInfo != null && carInfo.isCloudType
            // The badge is hidden for RKE or cloud cars and for statuses without bluetooth
            // control. Otherwise it shows the connected or not-connected image.
            if (isRke || isCloudType || !newStatus.isSupportBluetoothControl) {
                LogUtils2.logDebug(TAG, "should not show connected image!")
                bluetoothConnectionView.setVisibility(View.GONE)
            } else {
                bluetoothConnectionView.setVisibility(View.VISIBLE)
                if (newStatus.isBluetoothConnected) {
                    bluetoothConnectionView.setImageResource(R.drawable.bluetooth_connected)
                } else {
                    bluetoothConnectionView.setImageResource(R.drawable.bluetooth_not_connected)
                }
            }
        }
        val carInfo = carDetailViewModel.carInfo
        if (carInfo == null) {
            LogUtils2.logWarning(TAG, "Car Information is null. No need update")
            return
        }
        // The banner is checked even for failed events, so an adapter can exist before
        // instructions arrive.
        initBanner(carInfo)
        val currentStatus = carStatus
        // A kept status for another car means the view model has switched cars, and this event is
        // not drawn.
        if (currentStatus != null && currentStatus.carId != carInfo.carId) {
            LogUtils2.logWarning(TAG, "Car Info is null or id is not equal, no need update.")
            return
        }
        val event = carStatusEvent
        if (event != null) {
            val c = event.exportCarStatus
            LogUtils2.logDebug(TAG, "updateCarStatusView:" + event.code + "," + c?.isCacheData)
            val info = carDetailViewModel.carInfo
            if (info == null) {
                LogUtils2.logError(TAG, "Car information is null when update car status view.")
            } else {
                updateCarStatusBody(event, c, info, carDetailViewModel)
            }
        }
        // Marked loaded after every event that reaches this point, whether it succeeded or not.
        carDetailViewModel.statusInfoHolder.statusLoaded.set(true)
    }

    /**
     * Reuses the current adapter when its RKE mode matches the car, and rebuilds it otherwise. A
     * banner flagged with needResetAdapter is re-laid out only while the page is resumed, and then
     * the flag is cleared.
     */
    private fun initBanner(carInfo: CarInfo) {
        LogUtils2.logDebug(TAG, "initBanner")
        val banner = getBanner()
        if (banner.adapter != null) {
            val adapter = banner.adapter as CarControlButtonBannerAdapter
            if (adapter.isRke == carInfo.isRke) {
                if (isResumed && banner.needResetAdapter) {
                    banner.post { banner.requestLayout() }
                    banner.needResetAdapter = false
                }
            } else {
                rebuildBanner(carInfo)
            }
        } else {
            rebuildBanner(carInfo)
        }
    }

    /**
     * Builds a new adapter sized to the container's measured width and moves the banner and its
     * indicator back to page 0. The indicator dot colours follow the night-mode bit of the current
     * configuration.
     */
    private fun rebuildBanner(carInfo: CarInfo) {
        val bannerContainer = spaceLazy
        val bannerWidth = bannerContainer.getWidth()
        if (bannerWidth > 0) {
            bannerAdapter = CarControlButtonBannerAdapter(carInfo.isRke, bannerWidth, QuickButtonClickCallback(this))
            getBanner().run {
                setCurrentItem(0, false)
                getIndicator().setCurrentPosition(0)
                setBannerAdapter(bannerAdapter)
            }
            // 动态设置banner指示点颜色
            if (context.resources.configuration
                    .uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            ) {
                getBanner().run {
                    getIndicator().setTraceDotColor(context.getColor(R.color.coui_color_label_primary_dark))
                    getIndicator().setPageIndicatorDotsColor(context.getColor(R.color.coui_color_hint_neutral_dark))
                }
            } else {
                getBanner().run {
                    getIndicator().setTraceDotColor(context.getColor(R.color.coui_color_label_primary_light))
                    getIndicator().setPageIndicatorDotsColor(context.getColor(R.color.coui_color_hint_neutral_light))
                }
            }
        } else {
            // banner 宽度尚未测量时，等布局完成后再初始化
            bannerAdapter = null
            // Runs after layout. If the width is still 0, initBanner posts again. Once an adapter
            // exists, the last event is replayed so its instructions reach the new adapter.
            bannerContainer.post {
                initBanner(carInfo)
                // a status that came before the banner was measured is shown once it is
                if (bannerAdapter != null) carStatusEvent?.let { observeCarStatusEventModel(it) }
            }
        }
    }

    /**
     * Decides between the normal and the abnormal rendering, updates the battery and mileage area,
     * resubmits the instructions, and finally enables the controls only when the view is not
     * abnormal.
     */
    private fun updateCarStatusBody(
        model: CarStatusInfo,
        c: ExportCarStatus?,
        carInfo: CarInfo,
        carControlDetailViewModel: CarControlDetailViewModel
    ) {
        val code = model.code
        LogUtils2.logDebug(VIEW_MODEL_TAG, "checkShouldShowAbnormalView:" + code + " currentststus code: " + c?.currentStatus?.code)
        // Abnormal when the event failed, or when it succeeded but the status carries a nonzero
        // current code. Example: model.code 0 with currentStatus.code 5 is abnormal; with
        // currentStatus null or 0 it is not.
        val isShowAbnormalView = (model.code == 0 && (c?.currentStatus?.code != null && c?.currentStatus?.code != 0)) || model.code != 0

        // The normal path also needs either a mode other than bluetooth control, or a connected
        // bluetooth link.
        if (!isShowAbnormalView && (!carControlDetailViewModel.isBluetoothControlMode() || carControlDetailViewModel.isBluetoothConnected)) {
            if (c == null && carStatus == null) {
                LogUtils2.logError(TAG, "Error when update car status view. status is all null.")
            } else {
                // Fresh, non-cached data resets the abnormal view, unless it currently shows
                // status 22101, which updateBluetoothFlags handles on the next line.
                if (c != null && !c.isCacheData && abnormalStatusViewWrapper.abnormalStatus != 22101) {
                    if (model.code == 0) {
                        abnormalStatusViewWrapper.showAbnormalStatus(0)
                    } else {
                        abnormalStatusViewWrapper.hideAbnormalView()
                    }
                }

                updateBluetoothFlags(c?.isCacheData ?: false)

                (c ?: carStatus)?.let { updateConnectedStatusView(carInfo, it) }
                updateInstructions(model)
            }
        } else {
            // Abnormal events are reported with their code and routed to handleAbnormalCode.
            if (isShowAbnormalView) {
                CarControlDetailViewModel.reportCarErrorDcs(model.code, false)
                handleAbnormalCode(model, c, carInfo, carControlDetailViewModel)
            } else {
                // A normal event in bluetooth-control mode without a link shows status 22101 for
                // RKE cars and 22200 for others.
                if (carControlDetailViewModel.isBluetoothControlMode()) {
                    abnormalStatusViewWrapper.showAbnormalStatus(if (carInfo.isRke) 22101 else 22200)
                }
            }
            (c ?: carStatus)?.let { updateConnectedStatusView(carInfo, it) }
            updateInstructions(model)
        }

        // Controls are disabled only for abnormal events. The disconnected-bluetooth case above
        // leaves them enabled.
        setCarControlViewEnabledState(!isShowAbnormalView)
    }

    /**
     * Maps an event code to view-model output. Code 0 with an inactive car posts item 2037, or
     * item 22200 while activating. Code 0 with a nonzero current status posts an item built from
     * that status, with missing text fields as empty strings. 1015 posts a message, 22008 to 22010
     * go to the unsupported-code stream, and every other code gets the error-code manager's item
     * with the server message.
     */
    private fun handleAbnormalCode(model: CarStatusInfo, c: ExportCarStatus?, carInfo: CarInfo, carControlDetailViewModel: CarControlDetailViewModel) {
        val code = model.code
        LogUtils2.logDebug(VIEW_MODEL_TAG, "updateAbnormalStatusView:code=" + code + " isActive=" + c?.isActive + " currentStatus?.code: " + c?.currentStatus?.code)
        when (code) {
            0 -> {
                if (c != null) {
                    if (!c.isActive) {
                        if (!CarControlUtils.isActivating(c)) {
                            carControlDetailViewModel.abnormalInfoLiveData.postValue(
                                CarStatusUtils.getStatusActionItem(2037, ErrorCodeManager.getInstance(), null)
                            )
                        } else {
                            carControlDetailViewModel.abnormalInfoLiveData.postValue(
                                CarStatusUtils.getStatusActionItem(22200, ErrorCodeManager.getInstance(), null)
                            )
                        }
                        return
                    }
                    val currentStatus = c.currentStatus
                    if (currentStatus != null && currentStatus.code != 0) {
                        carControlDetailViewModel.abnormalInfoLiveData.postValue(
                            StatusActionItem(
                                currentStatus.code,
                                currentStatus.subInfo ?: "",
                                currentStatus.operation ?: "",
                                currentStatus.jumpUrl ?: "",
                                null
                            )
                        )
                        return
                    }
                } else {
                    LogUtils2.logError(VIEW_MODEL_TAG, "Error, response code is success, but status is null.")
                }
            }
            1015 -> carControlDetailViewModel.messageLiveData.postValue(
                CarStatusUtils.applicationContext.getString(R.string.the_vehicle_has_been_started_and_the_bluetooth_car_control_is_temporarily_unavailable)
            )
            22008, 22009, 22010 -> carControlDetailViewModel.unsupportedCodeLiveData.postValue(code)
            else -> carControlDetailViewModel.abnormalInfoLiveData.postValue(
                CarStatusUtils.getStatusActionItem(code, ErrorCodeManager.getInstance(), model.msg)
            )
        }
        LogUtils2.logDebug(VIEW_MODEL_TAG, "code " + model.code)
    }

    /**
     * Maps bluetooth connection states. 0 clears the bluetooth flags and forces a status refresh.
     * 2 is ignored. 3, 4 and 5 show abnormal codes, and 4 also disables the controls. 6 shows the
     * disconnected prompt with a connect action. Any other state is only logged.
     */
    fun observeBluetoothConnectState(state: Int) {
        LogUtils2.logInfo(TAG, "detail bluetooth connect state:$state")
        when (state) {
            0 -> {
                updateBluetoothFlags(false)
                val car = carDetailViewModel.getCarId2()
                if (car != null) {
                    carDetailViewModel.updateCarStatus(car, true)
                }
            }
            2 -> {}
            3 -> abnormalStatusViewWrapper.showAbnormalStatus(22005)
            4 -> {
                abnormalStatusViewWrapper.showAbnormalStatus(22006)
                setCarControlViewEnabledState(false)
            }
            5 -> abnormalStatusViewWrapper.showAbnormalStatus(22101)
            // State 6 sets abnormalStatus to 22200 and builds the prompt directly, and it marks
            // bluetooth tips as shown. The action only hides the abnormal view.
            6 -> abnormalStatusViewWrapper.apply {
                abnormalStatus = 22200
                val bluetoothStr = this.context?.getString(R.string.bluetooth_is_not_connected_please_approach_the_vehicle)
                val connectStr = this.context?.getString(R.string.connect)
                carControlViewModel?.statusInfoHolder?.bluetoothTipsShown?.set(true)
                statusView?.showAbnormalView(bluetoothStr, connectStr, R.drawable.ic_abnormal_bluetooth_disconnected) { hideAbnormalView() }
            }
            else -> LogUtils2.logInfo(TAG, "Don't handle this state")
        }
    }

    /**
     * Only failed results that carry a message are handled. Codes 22004 to 22006 and 22020
     * overwrite the stored event's code without redrawing, and any other code posts its message as
     * a toast.
     */
    fun observeControlResult(model: ControlResultInfo) {
        val code = model.code
        val msg = model.msg
        LogUtils2.logDebug(TAG, "Control result code $code, message $msg")
        if (code != 0 && !msg.isNullOrEmpty()) {
            when (code) {
                22004, 22005, 22006, 22020 -> {
                    carStatusEvent?.code = code
                }
                else -> if (!TextUtils.isEmpty(msg)) {
                    val carInfo = carDetailViewModel.carInfo
                    // For TORDEREN cars, codes listed in ERROR_CODES_IGNORED produce no toast. All
                    // other cars always get the toast.
                    if (carInfo == null || !carInfo.isTORDERENType || !ERROR_CODES_IGNORED.contains(code)) {
                        carDetailViewModel.messageLiveData.postValue(msg)
                    }
                }
            }
        }
    }

    /**
     * Showing is delayed 500 ms and claims the tips for SEE_ALL_SKILLS. Hiding clears them only if
     * that source still owns them.
     */
    fun observeSeeAllSkillsModel(seeAll: Boolean) {
        LogUtils2.logDebug(TAG, "observeSeeAllSkillsModel:$seeAll")
        if (seeAll) {
            getAlertTipsView().postDelayed({
                alertTipsSource = SEE_ALL_SKILLS
                carDetailViewModel.statusInfoHolder.alertTipsVisible.set(true)
            }, 500)
        } else {
            if (alertTipsSource == SEE_ALL_SKILLS) {
                alertTipsSource = NONE
                carDetailViewModel.statusInfoHolder.alertTipsVisible.set(false)
            }
        }
    }

    /**
     * Result 2 claims the tips for SUBSCRIBED_CARD after 500 ms. Any other result hides them only
     * if this source owns them.
     */
    fun observeSubscribedCardModel(result: Int) {
        if (result == 2) {
            getAlertTipsView().postDelayed({
                alertTipsSource = SUBSCRIBED_CARD
                carDetailViewModel.statusInfoHolder.alertTipsVisible.set(true)
            }, 500)
        } else {
            if (alertTipsSource == SUBSCRIBED_CARD) {
                alertTipsSource = NONE
                carDetailViewModel.statusInfoHolder.alertTipsVisible.set(false)
            }
        }
        LogUtils2.logDebug(TAG, "mSubscribedCardModel result = $result")
    }

    /**
     * A lighter update than observeCarFusion. It renames the car and re-runs the flow init, but
     * does not reload car info or the general settings.
     */
    fun observeUpdateCarFusion(carFusionData: CarFusionData?) {
        synchronized(fusionLock) {
            LogUtils2.logDebug(TAG, "observeUpdateCarFusion:$carFusionData")
            if (carFusionData != null) {
                val newCarName = carFusionData.carName
                carDetailViewModel.statusInfoHolder.carName.set(newCarName)
                carFusionFlow.tryEmit(carFusionData)
            }
        }
    }

    /**
     * Reloads car info for the device, renames the car, emits to the init flow, and builds the
     * general settings in the background. If getDataTypeFlag finds no companyId, the settings are
     * not built.
     */
    fun observeCarFusion(carFusionData: CarFusionData?) {
        synchronized(fusionLock) {
            if (carFusionData != null) {
                carDetailViewModel.loadCarInfo(carFusionData.deviceId)
                carDetailViewModel.statusInfoHolder.carName.set(carFusionData.carName)
                carFusionFlow.tryEmit(carFusionData)
                scope.launch {
                    getDataTypeFlag(carFusionData) { dataTypeFlag, companies ->
                        if (AppUtils.isOCarEnabled()) {
                            initGeneralSettingsV2(carFusionData, dataTypeFlag)
                        } else {
                            initGeneralSettings(carFusionData, dataTypeFlag, companies)
                        }
                    }
                }
                carControlView.updateTitleAndOptionMenu()
            }
        }
    }

    /**
     * 按钮点击事件
     */
    fun onViewClicked(view: View) {
        // With no kept status, a refresh click takes the reload branch, because the activation
        // branch needs a status that is inactive and not activating.
        when {
            view.id == R.id.car_status_refresh_layout -> {
                val isActive = carStatus?.isActive
                val isActivating = carStatus?.let { CarControlUtils.isActivating(it) }
                LogUtils2.logDebug(TAG, "isActive = $isActive isActivating = $isActivating")
                val status = carStatus
                if (status != null && !status.isActive && !CarControlUtils.isActivating(status)) {
                    carDetailViewModel.loadingLiveData.postValue(true)
                    carDetailViewModel.activeCar()
                } else {
                    val car = carDetailViewModel.getCarId2()
                    if (car != null) {
                        // Reloads car info, forces a status refresh and asks for subscribed cards,
                        // all for the current car id.
                        carDetailViewModel.updateCarInfo(car)
                        carDetailViewModel.updateCarStatus(car, true)
                        carDetailViewModel.requestSubscribedCards()
                    }
                }
            }
            // Ignored without fusion data. Otherwise it starts the spin and reloads the image if
            // car info exists, or the car info itself.
            view.id == R.id.car_image_loading -> {
                val dataStatus = carDetailViewModel.carFusionData
                dataStatus?.let {
                    getCarImageAnimator().start()
                    val carInfo = carDetailViewModel.carInfo
                    if (carInfo != null) {
                        val image = carInfo.image
                        carDetailViewModel.getCarInfoImage(image)
                    } else {
                        carDetailViewModel.loadCarInfo(dataStatus.deviceId)
                    }
                }
            }
            // Both car images open the skill editor, but only once car info is known.
            view.id == R.id.car_image || view.id == R.id.car_image_bluetooth -> {
                val carInfo = carDetailViewModel.carInfo
                if (carInfo != null) {
                    val carId = carInfo.carId
                    carControlView.goCarSkillEditActivity(carId)
                }
            }
        }
    }

    /**
     * Clears the handler and state, drops the flow's replay value, unregisters the shared
     * bluetooth receiver from the application context, and detaches its listener. It then cancels
     * the collector and the scope, so pending IO work ends.
     */
    fun onDestroy() {
        LogUtils2.logDebug(TAG, "onDestroy.")
        handler.removeCallbacksAndMessages(null)
        carStatus = null
        carStatusEvent = null
        isConnectedFlag = false
        isResumed = false
        isBluetoothOn = false
        carFusionFlow.resetReplayCache()
        val monitorManager = BluetoothMonitorManager.instance
        LogUtils2.logInfo("BluetoothMonitorManager", "unregisterBluetoothStateReceiver")
        val receiver = monitorManager.receiver
        if (receiver != null) {
            CarStatusUtils.applicationContext.unregisterReceiver(receiver)
            monitorManager.receiver = null
            monitorManager.listener = null
        }
        initJob.cancel(null)
        scope.cancel()
    }

    fun onResume() {
        LogUtils2.logDebug(TAG, "onResume")
        isResumed = true
        // While events are queued, they are drained only if bluetooth was turned on. The early
        // return skips the data refresh entirely.
        if (pendingEvents.isNotEmpty()) {
            // 页面已恢复，并且已经打开蓝牙
            if (isBluetoothOn) {
                LogUtils2.logInfo(TAG, "handle event when onResume")
                isBluetoothOn = false
                handleEventAfterOpenBluetooth()
            }
            return
        }
        isBluetoothOn = false
        LogUtils2.logInfo(TAG, "refresh data when onResume")
        // A requested refresh first resets the current car. Without a request, data is refreshed
        // on every resume except the first.
        if (carDetailViewModel.needRefreshOnResume) {
            carDetailViewModel.needRefreshOnResume = false
            carDetailViewModel.updateCurrentCar(null)
            carDetailViewModel.refreshCarData()
        } else if (!isFirstLoad) {
            carDetailViewModel.refreshCarData()
        }
        isFirstLoad = false
    }

    /**
     * Does nothing without an adapter. When logged in it toggles the buttons. When logged out it
     * ignores the flag and redraws the adapter after 500 ms.
     */
    private fun setCarControlViewEnabledState(viewEnabled: Boolean) {
        LogUtils2.logDebug(TAG, "setCarControlViewEnabledState:$viewEnabled,${carDetailViewModel.loginState}")
        val adapter = bannerAdapter
        if (adapter == null) {
        } else if (carDetailViewModel.loginState) {
            adapter.setViewEnabled(viewEnabled)
        } else {
            getBanner().postDelayed({ adapter.notifyDataSetChanged() }, 500)
        }
    }

    fun setLoginState(isLogin: Boolean) {
        carDetailViewModel.statusInfoHolder.commonFunctionsVisible.set(isLogin)
    }

    /**
     * In dark mode the tips background depends on whether the host is CarControlDetailActivity. In
     * light mode both hosts use the same drawable.
     */
    fun updateTopTipsBackground() {
        if (carControlView is CarControlDetailActivity) {
            if (AppUtils.isDarkMode(context)) {
                getAlertTipsView().setBackgroundResource(R.drawable.top_tips_background)
            } else {
                getAlertTipsView().setBackgroundResource(R.drawable.abnormal_background)
            }
        } else {
            if (AppUtils.isDarkMode(context)) {
                getAlertTipsView().setBackgroundResource(R.drawable.toptips_background)
            } else {
                getAlertTipsView().setBackgroundResource(R.drawable.abnormal_background)
            }
        }
    }

    /**
     * Updates the connect button. When the fusion data has no car-control part, this method also
     * marks the status loaded, since no status event will, and shows the common functions only for
     * a logged-in account with OCar enabled.
     */
    fun showCarPlusConnectStatus(connectionStatus: ConnectionStatus) {
        LogUtils2.logDebug(TAG, "showCarPlusConnectStatus:$connectionStatus")
        commonFunctionsFragment.refreshConnectButton(connectionStatus.connected)
        val carFusionData = carDetailViewModel.carFusionData
        if (carFusionData != null && carFusionData.carControlData == null) {
            carDetailViewModel.statusInfoHolder.statusLoaded.set(true)
            setLoginState(AccountManager.getInstance().isLogin() && AppUtils.isOCarEnabled())
        }
    }

    /**
     * Connected state both enables the online abilities and sets the CarPlus connect label.
     */
    fun showCarPlusConnectStatusV2(connectionStatus: ConnectionStatus) {
        LogUtils2.logDebug(TAG, "showCarPlusConnectStatusV2:$connectionStatus")
        carPlusFragment.setOnlineAbilitiesEnable(connectionStatus.connected)
        carPlusFragment.updateCarPlusConnectStatus(connectionStatus.connected)
    }

    fun setConnectedVisible(visible: Boolean) {
        carDetailViewModel.statusInfoHolder.instructionsVisible.set(visible)
    }

    /**
     * 车辆插头插入状态
     */
    private fun updateBatteryCharge(carStatus: ExportCarStatus) {
        LogUtils2.logDebug(TAG, "updateBatteryCharge " + carStatus.charging)
        // Not charging hides the charging row and leaves its text unchanged.
        if (!carStatus.charging) {
            carDetailViewModel.statusInfoHolder.chargingVisible.set(false)
            return
        }
        carDetailViewModel.statusInfoHolder.chargingVisible.set(true)
        // Default text is the charged percentage. Example: batteryLeftPercent 0.876 gives 88.
        var detailText = context.getString(
            R.string.car_status_state_charging,
            context.getString(
                R.string.car_status_scale_percent,
                (carStatus.batteryLeftPercent * 100).roundToInt()
            )
        )
        // A finish time of 0 or more wins over the remaining time. Example: finish -1 with remain
        // 30 uses the remaining-time text. With both negative, the percentage text stays.
        if (carStatus.remainChargingTime >= 0L || carStatus.finishChargingTime >= 0L) {
            detailText = if (carStatus.finishChargingTime >= 0L) {
                androidx.core.util.getFinishChargingTimeText(context, carStatus.finishChargingTime)
            } else if (carStatus.remainChargingTime > 0L) {
                androidx.core.util.getRemainChargingTimeText(context, carStatus.remainChargingTime)
            } else {
                androidx.core.util.getRemainChargingTimeText(context, carStatus.remainChargingTime)
            }
        }
        carDetailViewModel.statusInfoHolder.chargingText.set(detailText)
    }

    /**
     * Logged in, the instructions come from the kept status; otherwise they come from this event's
     * status. A missing status or list hides the instruction area.
     */
    fun updateInstructions(carStatusInfo: CarStatusInfo) {
        synchronized(instructionLock) {
            if (carDetailViewModel.loginState) {
                val carStatus = carStatus
                if (carStatus == null) {
                    setConnectedVisible(false)
                    LogUtils2.logDebug(TAG, "Status is null.")
                    return
                }
                val instructionList = carStatus.availableInstructions
                if (instructionList == null) {
                    LogUtils2.logError(TAG, "Instuction list is null.")
                    setConnectedVisible(false)
                    return
                }
                setConnectedVisible(true)
                submitInstructions(instructionList)
                return
            }
            val carStatusFromResult = carStatusInfo.exportCarStatus
            val instructionList = carStatusFromResult?.availableInstructions
            if (carStatusFromResult == null || instructionList == null) {
                setConnectedVisible(false)
                return
            }
            setConnectedVisible(true)
            submitInstructions(instructionList)
        }
    }

    /**
     * RKE cars load into the car_image_bluetooth view. An empty URL, missing car info or a non-RKE
     * car loads into the main car image.
     */
    fun updateCarImageView(carImage: String) {
        val carInfo = carDetailViewModel.carInfo
        LogUtils2.logDebug(TAG, "updateCarImageView:" + carInfo?.carId + "," + carImage)
        if (carInfo == null || carImage.isEmpty()) {
            loadCarImage(getCarImageView(), carImage)
        } else {
            if (carInfo.isRke) {
                loadCarImage(getCarImageLoadingRke(), carImage)
            } else {
                loadCarImage(getCarImageView(), carImage)
            }
        }
    }

    /**
     * 已绑定车,更新电量相关ui信息
     *
     * @param carStatus 车辆状态内容
     */
    fun updateConnectedStatusView(carInfo: CarInfo, carStatus: ExportCarStatus) {
        // Sets the endurance and mileage texts by power type. It runs inside runCatching, so a
        // failing setter skips the rest of that block but charging is still updated.
        LogUtils2.logDebug(TAG, "updateConnectedStatusView")
        LogUtils2.logInfo(TAG, "carInfo controlType:" + carInfo.controlType)
        // && binds tighter than ||, so endurance is hidden for every RKE car, and for TORDEREN cars
        // only when they support nothing but RKE.
        if (carInfo.isRke || carInfo.isTORDERENType && carStatus.isOnlySupportRke) {
            carDetailViewModel.statusInfoHolder.enduranceVisible.set(false)
        } else {
            carDetailViewModel.statusInfoHolder.enduranceVisible.set(true)
            // Anything that does not parse as pure electric or hybrid is shown as a fuel car with
            // one oil mileage.
            val powerType = PowerType.parse(carInfo.powerType)
            when (powerType) {
                PowerType.PURE_ELECTRIC -> {
                    LogUtils2.logDebug(TAG, "updatePureElectronicStatusView")
                    val info = carDetailViewModel.carInfo
                    if (info != null) {
                        runCatching {
                            carDetailViewModel.statusInfoHolder.electricMileageText.set("%s km".format(ExportCarStatus.formatMileage(carStatus.totalEnduranceMileage)))
                            carDetailViewModel.statusInfoHolder.powerType.set(PowerType.parse(info.powerType))
                            val batteryLeftPercent = carStatus.batteryLeftPercent
                            // The percentage is clamped to 0 to 100. Example: -0.1 gives 0, 1.2
                            // gives 100 and 0.456 gives 46.
                            carDetailViewModel.statusInfoHolder.batteryPercent.set(
                                Integer.parseInt(
                                    if (batteryLeftPercent < 0f) "0"
                                    else if (batteryLeftPercent > 1f) "100"
                                    else (batteryLeftPercent * 100).roundToInt().toString()
                                )
                            )
                        }
                    }
                    // Only pure electric and hybrid cars update the charging row.
                    updateBatteryCharge(carStatus)
                }
                PowerType.OIL_ELECTRIC_HYBRID -> {
                    LogUtils2.logDebug(TAG, "updateOilElectronicHybridStatusView")
                    val info = carDetailViewModel.carInfo
                    if (info != null) {
                        runCatching {
                            carDetailViewModel.statusInfoHolder.oilMileageText.set("%s km".format(ExportCarStatus.formatMileage(carStatus.oilEnduranceMileage)))
                            carDetailViewModel.statusInfoHolder.electricMileageText.set("%s km".format(ExportCarStatus.formatMileage(carStatus.batteryEnduranceMileage)))
                            carDetailViewModel.statusInfoHolder.powerType.set(PowerType.parse(info.powerType))
                        }
                    }
                    updateBatteryCharge(carStatus)
                }
                else -> {
                    LogUtils2.logDebug(TAG, "updateFuelOilStatusView")
                    val info = carDetailViewModel.carInfo
                    if (info != null) {
                        runCatching {
                            carDetailViewModel.statusInfoHolder.oilMileageText.set("%s km".format(ExportCarStatus.formatMileage(carStatus.totalEnduranceMileage)))
                            carDetailViewModel.statusInfoHolder.powerType.set(PowerType.parse(info.powerType))
                        }
                    }
                }
            }
        }
    }

    fun submitInstructions(list: MutableList<ExportInstruction>) {
        // The list is copied, not changed (the kept status's list is shared by every page and panel). The
        // "more" item is appended at most once, so it always ends up last on the final page.
        val list = if (list.none { it.instruction == moreInstructionLazy.value.instruction }) {
            list + moreInstructionLazy.value
        } else {
            list
        }
        // Splits the items into pages of ITEM_COUNT_PER_PAGE. Example: 6 instructions plus "more"
        // make 7 items, in page 0 with items 0 to 3 and page 1 with items 4 to 6, so there are two
        // groups and two indicator dots.
        val groupList = ArrayList<CarControlGroup>()
        var group = ArrayList<ControlModeItem>()
        for (i in list.indices) {
            val controllerInstruction = list.get(i)
            val item = ControlModeItem(controllerInstruction)
            item.initItem(context)
            // 每页显示 ITEM_COUNT_PER_PAGE 个按钮
            if (i % ITEM_COUNT_PER_PAGE == 0) {
                group = ArrayList()
                groupList.add(CarControlGroup(i / ITEM_COUNT_PER_PAGE, group))
            }
            group.add(item)
        }
        if (group.size > 0) {
            setConnectedVisible(true)
            val carBanner = getBanner()
            // Until the banner has been measured and an adapter exists, the groups are built but
            // not shown. The banner's build submits them again.
            if (bannerAdapter != null) {
                // A single page hides the indicator and uses the one-page height. Layout is
                // requested only when the height actually changes.
                if (groupList.size <= 1) {
                    carBanner.getIndicator().setVisibility(View.GONE)
                    val height = CarStatusUtils.applicationContext.resources
                        .getDimension(R.dimen.card_control_onepage_widget_height_normal).toInt()
                    // 重新设置布局参数时才刷新
                    if (height != carBanner.layoutParams.height) {
                        carBanner.layoutParams.height = height
                        carBanner.setIndicatorMargin(0)
                        carBanner.requestLayout()
                    }
                } else {
                    // Several pages show one dot per group and use the taller multi-page height
                    // with an indicator margin of 3.
                    carBanner.getIndicator().setVisibility(View.VISIBLE)
                    carBanner.getIndicator().setDotsCount(groupList.size)
                    val height = CarStatusUtils.applicationContext.resources
                        .getDimension(R.dimen.card_control_morepage_widget_height_normal).toInt()
                    // 重新设置布局参数时才刷新
                    if (height != carBanner.layoutParams.height) {
                        carBanner.layoutParams.height = height
                        carBanner.setIndicatorMargin(3)
                        carBanner.requestLayout()
                    }
                }
                val adapter = bannerAdapter
                if (adapter != null) {
                    // Under the adapter's lock, the diff is computed against the old list and the
                    // list is swapped before the updates are dispatched, so adapter callbacks read
                    // the new groups.
                    synchronized(adapter.lock) {
                        val diffResult = DiffUtil.calculateDiff(
                            ModeGroupDiffCallback(adapter.dataList ?: emptyList(), groupList)
                        )
                        adapter.dataList = groupList
                        diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(adapter))
                    }
                }
                LogUtils2.logDebug(TAG, "submitBannerList:$groupList")
            }
        } else {
            LogUtils2.logWarning(TAG, "Instruction is null, should not show control view.")
            setConnectedVisible(false)
        }
    }

    fun getCarImageView(): AppCompatImageView {
        return carImage
    }

    /**
     * Returns the car_image_bluetooth view, which updateCarImageView uses for RKE cars.
     */
    fun getCarImageLoadingRke(): AppCompatImageView {
        return carImageLoading
    }

    fun getCarImageAnimator(): ObjectAnimator {
        return carImageAnimatorLazy
    }

    fun getAlertTipsView(): COUIDefaultTopTipsView {
        return alertTipsLazy
    }

    fun getBluetoothConnectionView(): ImageView {
        return bluetoothConnectionLazy
    }

    fun getCarStatusRefreshView(): ImageView {
        return carStatusRefreshLazy
    }

    fun getBanner(): CunstomBanner {
        return bannerLazy
    }

    fun bluetoothTurnOn() {
        LogUtils2.logInfo(TAG, "bluetoothTurnOn:$isResumed")
        // The event is queued even while paused; onResume then handles it, as the flag is set.
        isBluetoothOn = true
        // Locked because the drain and the failure clear in observeBluetoothStateModel also touch
        // the queue.
        synchronized(pendingEvents) {
            pendingEvents.add(EVENT_OPEN_BLUETOOTH)
        }
        if (isResumed) {
            handleEventAfterOpenBluetooth()
        }
    }

    /**
     * The code is only logged. The pair dialog is shown for the current car with an empty
     * callback.
     */
    fun handleBluetoothOpenEvent(code: Int) {
        LogUtils2.logInfo(TAG, "handleBluetoothOpenEvent:$code")
        val car = carDetailViewModel.getCarId2()
        bluetoothPairViewModel.showBluetoothDialog(context, car) { }
    }

    /**
     * Hides the abnormal view for MSG_HIDE_ABNORMAL_VIEW. It returns false, so under the
     * Handler.Callback contract the message is not marked as fully handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        LogUtils2.logInfo(TAG, "msg.what = " + msg.what)
        if (msg.what == MSG_HIDE_ABNORMAL_VIEW) {
            abnormalStatusViewWrapper.hideAbnormalView()
        }
        return false
    }

    /**
     * Drains the queue in FIFO order under its lock. Permission checks and bluetooth opening start
     * pairing with true and false respectively. Connecting hides the abnormal view and forces a
     * status refresh. In this class, only bluetoothTurnOn adds events.
     */
    fun handleEventAfterOpenBluetooth() {
        synchronized(pendingEvents) {
            while (true) {
                val event = pendingEvents.poll()
                LogUtils2.logInfo(TAG, "handleEventAfterOpenBluetooth:$event")
                if (event == null) {
                    break
                }
                when (event) {
                    EVENT_CHECK_BLUETOOTH_PERMISSION -> {
                        bluetoothPairViewModel.startBluetoothPair(carDetailViewModel.getCarId2(), true)
                    }
                    EVENT_OPEN_BLUETOOTH -> {
                        bluetoothPairViewModel.startBluetoothPair(carDetailViewModel.getCarId2(), false)
                    }
                    EVENT_CONNECT_CAR -> {
                        abnormalStatusViewWrapper.hideAbnormalView()
                        val car = carDetailViewModel.getCarId2()
                        if (car != null) {
                            carDetailViewModel.updateCarStatus(car, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * States -2 and -1 drop all queued events and show a toast for unauthorised bluetooth or for a
     * failed opening. State 0 only logs and leaves the queue for onResume or the next turn-on.
     */
    fun observeBluetoothStateModel(state: Int) {
        LogUtils2.logDebug(TAG, "bluetoothStateModel state:$state")
        when (state) {
            -2 -> {
                synchronized(pendingEvents) {
                    pendingEvents.clear()
                }
                CarStatusUtils.showToastResId(R.string.control_result_msg_code_22011_error_bluetooth_unauthorized)
            }
            -1 -> {
                synchronized(pendingEvents) {
                    pendingEvents.clear()
                }
                CarStatusUtils.showToast(context.getString(R.string.bluetooth_open_fail))
            }
            0 -> LogUtils2.logInfo(TAG, "open bluetooth success")
        }
    }

    /**
     * If status 22101 is showing, it switches to status 0 and hides it after 1 s, replacing any
     * pending hide. Otherwise fresh data hides the abnormal view, except for an RKE car whose
     * abnormal status is 0.
     */
    fun updateBluetoothFlags(isCacheData: Boolean) {
        val wrapper = abnormalStatusViewWrapper
        LogUtils2.logDebug(TAG, "handleRkeConnnectedSuccessStatus:" + wrapper.abnormalStatus)
        if (wrapper.abnormalStatus == 22101) {
            wrapper.showAbnormalStatus(0)
            val message = Message.obtain()
            message.what = MSG_HIDE_ABNORMAL_VIEW
            message.obj = true
            handler.removeMessages(MSG_HIDE_ABNORMAL_VIEW)
            handler.sendMessageDelayed(message, 1000L)
        } else if (!isCacheData) {
            val carInfo = carDetailViewModel.carInfo
            if (carInfo != null) {
                if (!carInfo.isRke || wrapper.abnormalStatus != 0) {
                    wrapper.hideAbnormalView()
                }
            } else {
                wrapper.hideAbnormalView()
            }
        }
    }

    /**
     * NFC-type keys show a loading dialog first. The migration and the reload run on IO, and the
     * callback gets the reloaded data, which may be null, on Main.
     */
    fun migrateCarKey(
        deviceId: Int,
        dataTypeFlag: Flags<FusionFlag>,
        callback: (CarFusionData?) -> Unit
    ) {
        if (dataTypeFlag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag)
            || dataTypeFlag.containsFlag(FusionFlag.NfcCarKeyFlag)
        ) {
            carControlView.showLoadingDialog(false)
        }
        scope.launch {
            carDetailViewModel.carFusionDataUseCase.migrated(dataTypeFlag)
            val carFusionData = carDetailViewModel.carFusionDataUseCase.getCarFusionData(deviceId)
            withContext(Dispatchers.Main) {
                callback(carFusionData)
            }
        }
    }

    /**
     * Coil request whose target sets the placeholder on start, the error drawable on failure and
     * the result on success. The failure is logged with the URL.
     */
    private fun loadCarImage(carImageView: AppCompatImageView, carImage: String) {
        carImageView.load(carImage) {
            target(
                onStart = { placeholder -> carImageView.setImageDrawable(placeholder) },
                onError = { error ->
                    LogUtils2.logError(TAG, "load car image failed:$carImage")
                    carImageView.setImageDrawable(error)
                },
                onSuccess = { result -> carImageView.setImageDrawable(result) }
            )
        }
    }

    /**
     * Asks for confirmation in a bottom dialog. Confirming reports the last event's code, if there
     * is one, and deletes the car. Cancelling only closes the dialog.
     */
    fun deleteCar() {
        val listener = {
            val event = carStatusEvent
            if (event != null) {
                carDetailViewModel.reportDeleteCar(event.code)
            }
            LogUtils2.logInfo(TAG, "deleteCar")
            carDetailViewModel.deleteCar()
        }
        val builder = CoUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
        builder.setTitle(context.getString(R.string.remove_device_title))
        builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
        builder.setMessage(context.getString(R.string.remove_device_hint_info))
        builder.setPositiveButton(context.getString(R.string.car_detail_menu_title_delete_v2)) { _, _ ->
            listener()
        }
        builder.setNegativeButton(R.string.unbind_car_cancel) { _, _ -> }
        builder.show()
    }

    /**
     * 获取车辆功能版本，成功结果会被缓存，获取失败时返回0
     */
    suspend fun getFeatureVersion(): Int {
        // A cached success returns at once. Otherwise the caller that wins compareAndSet fetches
        // and emits the Result, while other callers suspend in first() until a value exists.
        // Example: a failure yields 0 now and a new fetch on the next call.
        val cached = featureVersionFlow.replayCache.firstOrNull()
        if (!(cached != null && cached.isSuccess) && fetchingFlag.compareAndSet(false, true)) {
            val result = runCatching { carDetailViewModel.getFeatureVersion() }
            featureVersionFlow.emit(result)
            fetchingFlag.set(false)
        }
        return featureVersionFlow.first().getOrDefault(0)
    }

    /**
     * Pages opened for NFC or bluetooth keys just finish, and all others also remove the task. The
     * context must be a BaseActivity or the cast throws.
     */
    fun finishCarPage(carFusionData: CarFusionData?) {
        if (carFusionData?.nfcCarKeyData != null || carFusionData?.privateNfcCarKeyData != null || carFusionData?.bluetoothCarKeyData != null) {
            (context as BaseActivity).finish()
        } else {
            (context as BaseActivity).finishAndRemoveTask()
        }
    }

    /**
     * 跳转到车辆技能编辑页
     */
    fun getCarPlusRedirect(carId: String?) {
        // Uses the live-data status rather than the kept carStatus, and returns silently when it
        // or its instruction list is missing.
        val carStatus = carDetailViewModel.carStatusLiveData.value?.exportCarStatus
        if (null == carStatus) return
        val instructionList = carStatus.availableInstructions
        if (null == instructionList) return
        // Flags the banner so initBanner re-lays it out on return. The reset position maps the
        // current item to a real page through realPosition, using the group count and the loop
        // mode.
        getBanner().needResetAdapter = true
        val adapter = bannerAdapter
        var resetPosition = 0
        if (adapter != null) {
            val currentItem = getBanner().getCurrentItem()
            val isInfiniteLoop = adapter.isInfiniteLoop()
            resetPosition = CunstomBanner.realPosition(currentItem, adapter.dataList?.size ?: 0, isInfiniteLoop)
        }
        getBanner().setResetPosition(resetPosition)
        LogUtils2.logDebug(TAG, "currentItem:" + getBanner().getResetPosition())
        // Stores that the vehicle was clicked under vehicle_clicked in the common preferences.
        SpUtils.putBoolean(CarStatusUtils.applicationContext, true, "sp_common_name", "vehicle_clicked")
        LogUtils2.logDebug(VIEW_MODEL_TAG, "onVehicleClicked: vehicle clicked")
        val intent = Intent(context, CarSkillEditActivity::class.java)
        val realCarSkillBeans = ArrayList<CarSkillBean>()
        // Each instruction becomes a skill bean carrying its quick flag, and the list is sent
        // together with the car id.
        for (exportInstruction in instructionList) {
            val carSkillBean = exportInstruction.toCarSkillBean()
            carSkillBean.isQuickFeatures = exportInstruction.quickFlag
            realCarSkillBeans.add(carSkillBean)
        }

        intent.putParcelableArrayListExtra("carSkills", realCarSkillBeans)

        intent.putExtra("carId", carId)
        LogUtils2.logDebug("CarSkillEditActivity", "skipCarSkillEdit: $realCarSkillBeans")
        ComponentUtils.startActivitySafely(context, intent)
    }

    companion object {
        private const val TAG = "DetailCarControlPresenter"
        private const val VIEW_MODEL_TAG = "CarControlDetailViewModel"

        /**
         * Owners of the top tips, as stored in alertTipsSource.
         */
        const val NONE = 0
        const val COMMON_ALERT = 1
        const val SEE_ALL_SKILLS = 2
        const val SUBSCRIBED_CARD = 3

        private const val EVENT_CHECK_BLUETOOTH_PERMISSION = 1
        private const val EVENT_OPEN_BLUETOOTH = 2
        private const val EVENT_CONNECT_CAR = 3

        /**
         * Message id that handleMessage answers by hiding the abnormal view.
         */
        private const val MSG_HIDE_ABNORMAL_VIEW = 4

        /**
         * Buttons per banner page. Changing it changes the group count, the number of indicator
         * dots and the chosen banner height.
         */
        private const val ITEM_COUNT_PER_PAGE = 4

        /**
         * Codes suppressed from control-result toasts for TORDEREN cars.
         */
        @JvmField
        val ERROR_CODES_IGNORED = arrayListOf(22004, 22006, 22005, 22209, 6003)

        /**
         * Bottom confirmation dialog. Only the positive button runs onConfirm, and the negative
         * button just closes the dialog.
         */
        @JvmStatic
        fun showDisconnectDialog(context: Context, onConfirm: () -> Unit) {
            val builder = CoUIAlertDialogBuilder(context, R.style.COUIAlertDialog_Bottom)
            builder.setTitle(context.getString(R.string.disconnect_dialog_title))
            builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
            builder.setMessage(context.getString(R.string.disconnect_dialog_content))
            builder.setPositiveButton(context.getString(R.string.disconnected)) { _, _ -> onConfirm() }
            builder.setNegativeButton(R.string.cancel) { _, _ -> }
            builder.show()
        }
    }
}
