/*
 * Runs the car-control detail screen: it inflates a data-bound layout, builds a presenter around
 * that binding and two view models from one shared factory, and passes clicks, Bluetooth
 * callbacks, menu actions and LiveData values on to the presenter. Setup order matters: car info
 * is loaded from the intent, views are inflated, observers are registered, and only then is the
 * presenter built on the current binding. The data observers are attached once, on the first
 * emission of the loaded flag. Switching cars rebuilds the binding and presenter in place instead
 * of restarting the activity. A saved-state flag lets a recreated instance replay onResume once
 * its presenter exists.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import adapter.SingleChoiceListAdapter
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.databinding.CarControlDetailNewBinding
import com.heytap.opluscarlink.carcontrol.rke.view.VerifySettingActivity
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.utils.BluetoothMonitorManager
import com.heytap.opluscarlink.carcontrol.view.utils.BluetoothMonitorManager.BluetoothStateListener
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.control.ControlServiceManager
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import nightmode.DarkModeUtil
import dialog.CoUIAlertDialogBuilder
import holder.CarStatusInfoHolder
import app.cache.JsonCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.heytap.opluscarlink.commonlayer.utils.OplusSystemUtils
import pagetrack.PageTracker
import app.CarStatusUtils
import java.util.concurrent.atomic.AtomicBoolean

class CarControlDetailActivity : BaseActivity(), View.OnClickListener, BluetoothStateListener, CarControlDetailView {
    /**
     * Both view models come from this one provider, so they share the activity's ViewModelStore
     * and keep their state across recreation.
     */
    private val viewModelProvider: ViewModelProvider by lazy {
        val application: Application = this.application
        ViewModelProvider(this, CarControlModelFactory.getInstance(application))
    }
    internal val carDetailViewModel: CarControlDetailViewModel by lazy {
        viewModelProvider[CarControlDetailViewModel::class.java]
    }
    private val bluetoothPairViewModel: BluetoothPairViewModel by lazy {
        viewModelProvider[BluetoothPairViewModel::class.java]
    }
    /**
     * Declared as a var so that initViews can replace the binding each time the views are rebuilt.
     * The delegate's lambda inflates the same layout without attaching it.
     */
    private var binding: CarControlDetailNewBinding by LazyDelegate { bindingProvider() }
    /**
     * Replaced by initPresenter on every rebuild, so the presenter always wraps the binding that
     * is currently set as the content view.
     */
    private var presenter: DetailCarControlPresenter by LazyDelegate {
        DetailCarControlPresenter(
            this,
            this,
            carDetailViewModel,
            bluetoothPairViewModel,
            binding
        )
    }
    /**
     * Together with lastToastTime, this suppresses repeats of the same toast. A start time of 0
     * means the first message always passes the time check.
     */
    private var lastToastMessage: String = ""
    private var lastToastTime: Long = 0
    /**
     * Set in onCreate when the saved state carries the recreation flag. initPresenter clears it
     * with compareAndSet, so the onResume replay happens at most once for each time it is set.
     */
    private val isRecreating = AtomicBoolean(false)
    /**
     * Guards observer registration. loadedLiveData may emit many times, and observeData runs again
     * from onNewIntent, but the data observers must be attached only once.
     */
    private val dataObserved = AtomicBoolean(false)
    /**
     * initPresenter runs on create, on a new intent and on a car change, yet the page-enter event
     * is sent only once for each activity instance.
     */
    private var pageTracked = false
    val enableImmersive: Boolean
        get() = true

    private fun initPresenter() {
        presenter =
            DetailCarControlPresenter(
                this,
                this,
                carDetailViewModel,
                bluetoothPairViewModel,
                binding
            )
        // The presenter's views hang off the detail content of the binding, so initViews must have
        // run before this line.
        presenter.initPresenterViews(binding.detailContent.root)

        if (!pageTracked) {
            PageTracker.onPageEnter(this, "carControlDetail")
            pageTracked = true
        }

        // activity 重建后补调一次 onResume
        if (isRecreating.compareAndSet(true, false)) {
            // The call goes through the activity's own onResume, so both super.onResume and
            // presenter.onResume run against the new presenter.
            onResume()
        }

        ErrorCodeManager.getInstance().loadErrorCode()
    }

    private fun initViews() {
        // Each call inflates a new binding and makes it the content view. The binding takes
        // statusInfoHolder as it is at this moment, which is why handleChangeCar replaces the
        // holder before calling here.
        binding = DataBindingUtil.inflate<CarControlDetailNewBinding>(
            layoutInflater,
            R.layout.car_control_detail_new,
            null,
            false
        ).also {
            setContentView(it.getRoot())
            it.bindViewModel(carDetailViewModel.statusInfoHolder)
        }
        val window = this.window
        val decorView = this.window.decorView
        // This assignment replaces any earlier flags with LAYOUT_FULLSCREEN alone. Content then
        // draws under the status bar, which is why the bar is made transparent and the root gets
        // top padding below.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        var systemUiVisibility = decorView.systemUiVisibility
        val sdkInt = OplusSystemUtils.getValbeRenVersion()
        val isStateWhite = resources.getBoolean(R.bool.is_status_white)
        // The extra system-bar styling runs only when the reported value is 0 or at least 6. For
        // example, 7 and 0 both enter the branch, while 5 skips it and keeps only the fullscreen
        // flag.
        if ((sdkInt >= 6 || sdkInt == 0)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Night mode is checked first, so it wins over the resource flag. It clears both
            // light-bar flags, giving light icons on a dark background. Otherwise a non-white
            // resource flag asks for a light status bar, and a white one only adds LAYOUT_STABLE.
            systemUiVisibility = when {
                DarkModeUtil.isNightMode(this) -> {
                    systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
                !isStateWhite -> {
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                else -> {
                    systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
            }
            decorView.setSystemUiVisibility(systemUiVisibility)
        }
        // The top padding is set to the system status_bar_height dimension. getIdentifier returns
        // 0 when that resource is missing, and then the padding is 0. The value replaces the
        // existing top padding rather than adding to it.
        val root = findViewById<CoordinatorLayout>(R.id.mRootView)
        if (root != null) {
            val view = root
            view.setPadding(
                view.getPaddingLeft(),
                view.getResources().getIdentifier("status_bar_height", "dimen", "android").let { if (it > 0) view.getResources().getDimensionPixelOffset(it) else 0 },
                view.getPaddingRight(),
                view.getPaddingBottom()
            )
        }
        // The toolbar becomes the support action bar, so invalidateOptionsMenu then drives
        // onPrepareOptionsMenu for this toolbar.
        with(binding.toolbar) {
            titleMarginStart = 0
            setIsTitleCenterStyle(false)
            this@CarControlDetailActivity.setSupportActionBar(this)
        }
        binding.appBarLayout.apply {
            setExpanded(true)
            setBackgroundColor(this@CarControlDetailActivity.getResources().getColor(R.color.coui_color_background_with_card))
        }
        // All four views send their clicks to onClick, which hands them to
        // presenter.onViewClicked.
        binding.backIcon.setOnClickListener(this)
        binding.titleIcon.setOnClickListener(this)
        binding.coverImage.setOnClickListener(this)
        binding.headerLayout.setOnClickListener(this)
    }

    private fun observeData() {
        carDetailViewModel.loadedLiveData.observe(this) {
            LogUtils2.logDebug("CarControlDetailActivity", "mIsLoadCacheDataFinished:$it")
            // The first emission opens the guard whatever value it carries; that value is only
            // logged. Every later emission skips the block.
            if (dataObserved.compareAndSet(false, true)) {
                carDetailViewModel.carInfoLiveData.observe(this) {
                    // These observers use !!, so the view model must post non-null values on these
                    // LiveData.
                    presenter.observeCarInfoModel(it!!)
                }
                carDetailViewModel.carStatusLiveData.observe(this) {
                    presenter.observeCarStatusEventModel(it!!)
                }
                carDetailViewModel.controlResultLiveData.observe(this) {
                    presenter.observeControlResult(it!!)
                }
                carDetailViewModel.loadingLiveData.observe(this) {
                    presenter.updateStatusInfoView(it!!)
                }
                // The emitted value is ignored. Any change of the active state re-renders the
                // instructions from the latest car status, and nothing happens while no status has
                // arrived yet.
                carDetailViewModel.activeState.observe(this) {
                    carDetailViewModel.carStatusLiveData.value?.let { status -> presenter.updateInstructions(status) }
                }
                carDetailViewModel.carFusionDataLiveData.observe(this) {
                    presenter.observeUpdateCarFusion(it)
                }
                bluetoothPairViewModel.openResult.observe(this) {
                    presenter.observeBluetoothStateModel(it!!)
                }
                bluetoothPairViewModel.pairStatus.observe(this) {
                    presenter.observeBluetoothConnectState(it!!)
                }
                carDetailViewModel.abnormalInfoLiveData.observe(this) { data ->
                    if (data != null) {
                        presenter.abnormalStatusViewWrapper.showAbnormalView(data)
                    }
                }
                // The code is stored on the wrapper before it is shown. shouldRefreshMenu becomes
                // false only for 22009 and true for any other code, and it is left unchanged when
                // the wrapper has no view model. For example, 22009 gives false and 22010 gives
                // true.
                carDetailViewModel.unsupportedCodeLiveData.observe(this) {
                    val code = it!!
                    val wrapper = presenter.abnormalStatusViewWrapper
                    wrapper.abnormalStatus = code
                    val viewModel = wrapper.carControlViewModel
                    if (viewModel != null) {
                        viewModel.shouldRefreshMenu = code != 22009
                    }
                    wrapper.showAbnormalStatus(code)
                }
                // These methods are called inside the guard, so their observers are also
                // registered only once.
                observeMoreModelOfOne()
                observeMoreModelOfTwo()
            }
        }
    }

    private fun observeMoreModelOfOne() {
        // 相同提示 3.5 秒内不重复弹出
        carDetailViewModel.messageLiveData.observe(this) {
            // A different message shows at once. The same message shows again only after 3500 ms:
            // shown at 1000, a repeat at 4000 is dropped because 4000 < 4500, while a repeat at
            // 4500 is shown.
            if (it != lastToastMessage || System.currentTimeMillis() >= lastToastTime + 3500L) {
                lastToastMessage = it!!
                lastToastTime = System.currentTimeMillis()
                CarStatusUtils.showToast(lastToastMessage)
            }
        }
        carDetailViewModel.bluetoothOpenLiveData.observe(this) {
            presenter.handleBluetoothOpenEvent(it!!)
        }
        carDetailViewModel.querySubscribedLiveData.observe(this) {
            presenter.observeSubscribedCardModel(it!!)
        }
        carDetailViewModel.activeResultLiveData.observe(this) {
            LogUtils2.logDebug("CarControlDetailActivity", "mActiveCarResultModel receive data : $it")
            // A null or non-zero result posts false to activeState. A result of 0 refreshes the
            // car status with false, but only when a car id is known.
            if (it == null || it != 0) {
                carDetailViewModel.activeState.postValue(false)
            } else {
                carDetailViewModel.getCarId2()?.let { carId ->
                    carDetailViewModel.updateCarStatus(carId, false)
                }
            }
        }
        // Only true reacts, by showing abnormal status 22101. onRestart posts true for RKE cars.
        carDetailViewModel.autoConnectState.observe(this) {
            if (it!!) {
                presenter.abnormalStatusViewWrapper.showAbnormalStatus(22101)
            }
        }
        carDetailViewModel.carFusionLiveData.observe(this) {
            LogUtils2.logDebug("CarControlDetailActivity", "carFusionData:$it")
            presenter.observeCarFusion(it)
        }
        // This LiveData and carFusionDataLiveData both lead to observeUpdateCarFusion.
        carDetailViewModel.updateCarFusionDataLiveData.observe(this) {
            LogUtils2.logDebug("CarControlDetailActivity", "mUpdateCarFusionData:$it")
            presenter.observeUpdateCarFusion(it)
        }
        carDetailViewModel.connectionStatusLiveData.observe(this) { mConnectionStatus ->
            this.lifecycleScope.launch {
                if (presenter.getFeatureVersion() >= 2) {
                    mConnectionStatus?.let { presenter.showCarPlusConnectStatusV2(it) }
                } else {
                    mConnectionStatus?.let { presenter.showCarPlusConnectStatus(it) }
                }
            }
        }
    }

    private fun observeMoreModelOfTwo() {
        carDetailViewModel.changeCarFusionListLiveData.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                val detailPresenter = presenter
                // Any dialog that is already open is dismissed first, so only one car picker is on
                // screen at a time.
                val dialog = detailPresenter.dialog
                if (dialog != null) {
                    dialog.dismiss()
                    detailPresenter.dialog = null
                }
                ControlServiceManager.bind(ControlServiceManager.instance)
                val carNames = list.map { it.carName }.toTypedArray()
                LogUtils2.logDebug("DetailCarControlPresenter", "showChangeCarDialog:${carNames.toList()}")
                val checkedItems = BooleanArray(list.size) { false }
                val disabledItems = BooleanArray(list.size) { false }
                val currentData = detailPresenter.carDetailViewModel.carFusionData
                // Gives -1 when there is no current fusion data or no device id matches, and then
                // no row is pre-checked. For example, with three cars and a match on the second,
                // index 1 is checked.
                val selectedIndex = list.indexOfFirst { currentData != null && it.deviceId == currentData.deviceId }
                if (selectedIndex >= 0) {
                    checkedItems[selectedIndex] = true
                }
                val adapter = SingleChoiceListAdapter(
                    detailPresenter.context,
                    R.layout.coui_select_dialog_singlechoice,
                    carNames,
                    null,
                    checkedItems,
                    disabledItems,
                    false
                )
                val listener = CarChangeClickListener(detailPresenter, list)
                val builder = CoUIAlertDialogBuilder(detailPresenter.context, R.style.COUIAlertDialog_BottomAssignment)
                builder.setTitle(R.string.please_select_the_change_car)
                builder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                builder.setAdapter(adapter, listener)
                builder.setNegativeButton(R.string.cancel, DismissClickListener())
                detailPresenter.dialog = builder.show()
                // Clearing the value keeps a re-attached observer from getting the old list again.
                // LiveData replays its latest value to new observers, so without this the dialog
                // would reopen.
                carDetailViewModel.changeCarFusionListLiveData.value = null
            }
        }
        // onPrepareOptionsMenu reads both of these values, so a change in either one rebuilds the
        // menu.
        carDetailViewModel.carFusionListLiveData.observe(this) {
            updateTitleAndOptionMenu()
        }
        carDetailViewModel.uaSettingLiveData.observe(this) {
            updateTitleAndOptionMenu()
        }
    }

    private fun toWalletCarBrandListActivity() {
        LogUtils2.logDebug("CarControlDetailActivity", "toWalletCarBrandListActivity")
        val intent = Intent()
        intent.data = Uri.parse("wallet://fintech/entrance/carBrandList?returnToWalletIndex=false")
        ComponentUtils.startActivitySafely(this, intent)
    }

    /**
     * invalidateOptionsMenu makes onPrepareOptionsMenu run again, and that rebuilds the items from
     * the current view-model state.
     */
    override fun updateTitleAndOptionMenu() {
        LogUtils2.logInfo("CarControlDetailActivity", "updateTitleAndOptionMenu")
        invalidateOptionsMenu()
    }

    /**
     * When Bluetooth goes off and a car id is known, the car info is reloaded and the status is
     * refreshed with true.
     */
    override fun bluetoothTurnOff() {
        presenter.carDetailViewModel.let { viewModel: CarControlDetailViewModel ->
            viewModel.getCarId2()?.let {
                viewModel.updateCarInfo(it)
                viewModel.updateCarStatus(it, true)
            }
        }
    }

    /**
     * The pairing dialog is dismissed only while it is showing, and the reference is cleared so
     * that it is not dismissed again later.
     */
    override fun bluetoothTurningOn() {
        val viewModel = presenter.bluetoothPairViewModel
        val dialog: Dialog? = viewModel.dialog
        if (dialog != null && dialog.isShowing) {
            viewModel.dialog?.dismiss()
            viewModel.dialog = null
        }
    }

    override fun bluetoothTurnOn() {
        presenter.bluetoothTurnOn()
    }

    override fun onClick(view: View) {
        presenter.onViewClicked(view)
    }
    override fun toWalletNfcKeyDetailActivity(carId: String?) {
        val info = carDetailViewModel.carInfo
        // Navigation happens only when the id matches the car currently loaded. A mismatch or
        // missing info does nothing.
        if (info != null && info.carId == carId) {
            CarControlDetailViewModel.goWalletDigitalKey(this, info)
        }
    }

    override fun toWalletWelvoFenDetailActivity(carId: String?) {
        carDetailViewModel.needRefreshOnResume = true
        CarControlDetailViewModel.goWalletCardEdit(this, carId)
    }

    override fun goToWalletPrivateNfcDetailActivity(carId: String?) {
        // carId must hold at least three parts joined by "&". For example, "A&B&C" gives realCarId
        // A, envType B and appCode C, and any further parts are ignored. A null value or fewer
        // parts throws.
        val carIds = carId!!.split("&").toTypedArray()
        val realCarId = carIds[0]
        val envType = carIds[1]
        val appCode = carIds[2]
        // The second part is sent as KEY_APP_CODE and the third as KEY_CARD_AID.
        val uriString = "wallet://fintech/entrance/detail?KEY_CAR_ID=$realCarId&CARD_TYPE=5&KEY_ACTION=edit&KEY_APP_CODE=$envType&KEY_CARD_AID=$appCode"
        LogUtils2.logDebug("CarControlDetailActivity", "uriString:$uriString")
        val intent = Intent()
        intent.data = Uri.parse(uriString)
        ComponentUtils.startActivitySafely(this, intent)
    }

    override fun goCalnoMexDetailActivity(carInfo: CarInfo?) {
        CarControlDetailViewModel.goCalnoMexDetailActivity(this, carInfo)
    }
    override fun goCarControlDetailActivity() {}

    override fun goCarSkillEditActivity(carId: String) {
        presenter.getCarPlusRedirect(carId)
    }

    override fun migrateCarKey(carId: Int, type: FlagValue<FusionFlag>?, onSuccess: (CarFusionData?) -> Unit) {
        // A null type or a null flag value becomes Flags(0).
        presenter.migrateCarKey(carId, Flags(type?.value ?: 0), onSuccess)
    }
    override fun handleChangeCar(carFusionData: CarFusionData?, carInfo: CarInfo?) {
        // The status holder must be replaced before initViews, because initViews binds whatever
        // holder is set. The device id falls back to 0 when there is no fusion data, and the
        // current car falls back to a null car id.
        with(carDetailViewModel) {
            shouldRefreshMenu = false
            statusInfoHolder = CarStatusInfoHolder()
            val commonAggregationData: CommonAggregationData? = carFusionData?.carControlData
            updateCurrentCar(commonAggregationData?.carId)
            val deviceId = carFusionData?.deviceId ?: 0
            statusInfoHolder.deviceId = deviceId
        }
        // observeData is not called again here. The existing observers read the presenter property
        // when they fire, so they reach the rebuilt presenter.
        initViews()
        initPresenter()
    }

    override fun initPreferenceFragments() {
        LogUtils2.logDebug("CarControlDetailActivity", "initPreferenceFragments: called")
        // The transaction runs in lifecycleScope after the feature version is read. A version of 2
        // or more installs the newer pair of fragments into both containers, and any other version
        // installs the older pair.
        this.lifecycleScope.launch {
            try {
                val featureVersion = presenter.getFeatureVersion()
                LogUtils2.logDebug("CarControlDetailActivity", "initPreferenceFragments: mFeatureVersion $featureVersion")

                // Zero animation resources switch off the fragment transition animations. The
                // commit may come after state has been saved, so it allows state loss.
                supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(0, 0, 0, 0)
                    if (featureVersion >= 2) {
                        replace(R.id.fl_common_functions, presenter.carPlusFragment)
                        replace(R.id.fl_general_settings, presenter.carControlDetailFragmentNew)
                    } else {
                        replace(R.id.fl_common_functions, presenter.commonFunctionsFragment)
                        replace(R.id.fl_general_settings, presenter.carControlDetailFragment)
                    }
                    commitAllowingStateLoss()
                }
                LogUtils2.logDebug("CarControlDetailActivity", "transaction.commit() completed, fragments added")
            } catch (e: IllegalStateException) {
                LogUtils2.logException("CarControlDetailActivity", "initPreferenceFragments: transaction.commit()", e)
            }
        }
    }

    private fun bindingProvider(): CarControlDetailNewBinding {
        return DataBindingUtil.inflate(layoutInflater, R.layout.car_control_detail_new, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils2.logDebug("CarControlDetailActivity", "onCreate.")
        val intent = intent

        // On recreation the slide-in animation is skipped. It applies only on a fresh launch that
        // asks for it, and it is set before super.onCreate.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecreating", false)) {
            isRecreating.set(true)
            savedInstanceState.putBoolean("isRecreating", false)
            LogUtils2.logDebug("CarControlDetailActivity", "handleEnterAnimation activity is recreated")
        } else if (intent != null && intent.getBooleanExtra("activity_enter_from_right", false)) {
            overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        }

        super.onCreate(savedInstanceState)

        // 检查隐私协议授权状态，未授权则跳转到授权页面并关闭当前页面
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            LogUtils2.logWarning("CarControlDetailActivity", "Not agree user statement")
            // The statement parameters are serialised to JSON and passed as a query parameter of
            // the statement page URI.
            val param = ChannelStatementParam("userStatement", true, "handleRequest")
            val uri = Uri.parse("card://carlink.heytap.com/statement").buildUpon()
                .appendQueryParameter("operation", "agree")
                .appendQueryParameter("param", JsonCacheManager.toJson(param))
                .build()
            ComponentUtils.startActivityByUri(this, uri)
            finish()
            finish()
            return
        }

        // The car is loaded from the intent before the views and observers exist. initPresenter
        // comes last because the presenter needs the new binding.
        carDetailViewModel.initCarControl()
        carDetailViewModel.loadCarInfo(getIntent())
        initViews()
        observeData()
        initPresenter()
    }

    override fun onNewIntent(intent: Intent) {
        LogUtils2.logDebug("CarControlDetailActivity", "onNewIntent.")
        super.onNewIntent(intent)
        // The car is reloaded from the new intent and the views are rebuilt. Once dataObserved is
        // set, observeData adds no further data observers.
        carDetailViewModel.loadCarInfo(intent)
        initViews()
        observeData()
        initPresenter()
    }

    override fun onRestart() {
        super.onRestart()
        LogUtils2.logDebug("CarControlDetailActivity", "onRestart.")
        // For RKE cars, coming back to the screen posts true to autoConnectState, and its observer
        // then shows abnormal status 22101.
        if (carDetailViewModel.carInfo?.isRke == true) {
            carDetailViewModel.autoConnectState.postValue(true)
            bluetoothPairViewModel
        }
    }

    override fun toMoreFunctions() {
        // Nothing happens until fusion data is present.
        val carFusionData = carDetailViewModel.carFusionData ?: return
        LogUtils2.logDebug("CarControlDetailActivity", "toMoreFunctions mCarFusionData:$carFusionData")
        LogUtils2.logDebug("CarControlDetailActivity", "toMoreFunctions carInfo:${carDetailViewModel.carInfo}")
        carDetailViewModel.toOCarMoreSettingActivity(this, carFusionData, carDetailViewModel.carInfo)
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logDebug("DetailCarControlPresenter", "onPause()")
        // Together with onResume, this keeps the presenter's own resumed flag in step with the
        // activity.
        presenter.isResumed = false
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated into the toolbar's menu, not into the menu passed in.
        // onPrepareOptionsMenu clears and fills it again anyway.
        binding.toolbar.inflateMenu(R.menu.menu_car_control_detail_page)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) {
            LogUtils2.logError("CarControlDetailActivity", "onPrepareOptionsMenu: menu is null!")
            return super.onPrepareOptionsMenu(menu)
        }
        val currentCarInfo = carDetailViewModel.carInfo
        binding.toolbar.apply {
            // The menu is cleared and inflated again on every preparation, so each item's
            // visibility is worked out from scratch and earlier states never carry over.
            this.menu.clear()
            inflateMenu(R.menu.menu_car_control_detail_page)
            visibility = View.VISIBLE

            this.menu.findItem(R.id.menu_setting).apply {
                // && binds tighter than ||, so this is (isRke or (isTORDERENType and keyInfo is
                // true)) and the car-link check being false. An TORDEREN car with keyInfoLiveData
                // null or false hides the item. An RKE car shows it whatever keyInfo holds.
                val showSettingItem = ((currentCarInfo?.isRke == true || currentCarInfo?.isTORDERENType == true
                        && carDetailViewModel.uaSettingLiveData.value == true)
                        && !AppUtils.isCarLinkSupported(this@CarControlDetailActivity))
                setVisible(showSettingItem)
            }

            this.menu.findItem(R.id.menu_delete_car).apply {
                setVisible(!AppUtils.isCarLinkSupported(this@CarControlDetailActivity))
            }
            // 显示已关联的车才展示删除关联车的选项
            this.menu.findItem(R.id.menu_delete_associated_car).apply {
                setVisible(currentCarInfo?.associatedCarId != null)
            }
            val menuDataList = carDetailViewModel.carFusionListLiveData.value
            if (menuDataList != null) {
                // The change-car item needs more than one car. A list of 1 hides it, a list of 2
                // shows it, and a null list also hides it.
                this.menu.findItem(R.id.menu_change_car).apply {
                    setVisible(menuDataList.size > 1)
                }
            } else {
                this.menu.findItem(R.id.menu_change_car).apply { setVisible(false) }
            }

            // For RKE cars the activity registers as a Bluetooth listener, which feeds
            // bluetoothTurnOff, bluetoothTurningOn and bluetoothTurnOn. This happens on every menu
            // preparation.
            if (currentCarInfo?.isRke == true) {
                BluetoothMonitorManager.instance.register(this@CarControlDetailActivity)
            }
        }

        // The name comes from the fusion data first. Without it, an RKE car gets an empty name and
        // any other car gets its info name. A missing info, or a null info name, falls back to the
        // default card string.
        val carName: String = carDetailViewModel.carFusionData?.carName ?: run {
            val info = carDetailViewModel.carInfo
            val name = if (info != null) {
                if (info.isRke) "" else info.name
            } else {
                null
            }
            name ?: getString(R.string.my_car_card)
        }
        carDetailViewModel.statusInfoHolder.carNickName.set(carName)
        return super.onPrepareOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        LogUtils2.logDebug("CarControlDetailActivity", "onOptionsItemSelected:$item")
        val id = item.itemId
        if (id == R.id.menu_delete_car) {
            presenter.deleteCar()
        } else if (id == R.id.menu_delete_associated_car) {
            // The associated-car deletion runs on the Default dispatcher, and afterwards the menu
            // is refreshed, so the delete-associated item hides once associatedCarId is null.
            this.lifecycleScope.launch(Dispatchers.Default) {
                val carInfoModel: CarControlDetailViewModel.CarInfoModel? = carDetailViewModel.carInfoLiveData.value
                val carInfo: CarInfo? = carInfoModel?.carInfo
                if (carInfo == null) {
                    CarStatusUtils.showToastResId(R.string.toast_delete_associated_car_failed)
                } else {
                    val isDeleteAssociatedCarSuccess: Boolean = CarControlManager.getInstance().deleteAssociatedCar(carInfo.companyId, carInfo.carId, carInfo.associatedCarId)
                    if (isDeleteAssociatedCarSuccess) {
                        // Clears the id on the CarInfo taken from carInfoLiveData.
                        // completeDeletion then clears it on carDetailViewModel.carInfo as well.
                        carInfo.associatedCarId = null
                    }
                    completeDeletion(isDeleteAssociatedCarSuccess)
                }
                updateTitleAndOptionMenu()
            }
        } else if (id == R.id.menu_change_car) {
            // This only asks for the car list. The picker dialog opens when
            // changeCarFusionListLiveData emits a non-empty list.
            carDetailViewModel.getAllCarFusionForChangeCar()
        } else if (id == R.id.menu_setting) {
            carDetailViewModel.carInfo?.apply {
                // A null controlType falls back to the RKE type.
                VerifySettingActivity.Launcher.start(this@CarControlDetailActivity, carId, controlType ?: ControlType.RKE.type)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On success the associated id is cleared on the view model's car info and a success toast is
     * shown; otherwise a failure toast is shown.
     */
    private fun completeDeletion(success: Boolean) {
        if (success) {
            carDetailViewModel.carInfo?.apply { associatedCarId = null }
            CarStatusUtils.showToastResId(R.string.toast_delete_associated_car_success)
        } else {
            CarStatusUtils.showToastResId(R.string.toast_delete_associated_car_failed)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onCreate reads this flag to tell a recreation from a fresh launch.
        outState.putBoolean("isRecreating", true)
    }

    companion object Launcher {
        /**
         * Nothing is launched unless carId or deviceId is non-empty, so both null or empty does
         * nothing. carId is stored under car_info_device_id, and each optional extra is added only
         * when it is non-empty or true.
         */
        fun start(context: Context, carId: String? = null, deviceId: String? = null, title: String? = null, enterFromRight: Boolean = false, next: String? = null, flags: Int = 0) {
            if (!carId.isNullOrEmpty() || !deviceId.isNullOrEmpty()) {
                val intent = Intent().apply {
                    if (!carId.isNullOrEmpty()) {
                        putExtra("car_info_device_id", carId)
                    }
                    if (!deviceId.isNullOrEmpty()) {
                        putExtra("device_id", deviceId)
                    }
                    if (!title.isNullOrEmpty()) {
                        putExtra("device_title", title)
                    }
                    if (enterFromRight) {
                        putExtra("activity_enter_from_right", true)
                    }
                    if (!next.isNullOrEmpty()) {
                        putExtra("next_option", next)
                    }
                    // FLAG_ACTIVITY_CLEAR_TASK is always combined with the caller's flags. The
                    // platform applies it only together with FLAG_ACTIVITY_NEW_TASK, which has to
                    // come in through flags.
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or flags)
                    setComponent(ComponentName(context, CarControlDetailActivity::class.java))
                }
                ComponentUtils.startActivitySafely(context, intent)
            }
        }
    }
}
