/*
 * Shows one car's control details in a bottom-sheet panel hosted by CarControlDetailPanelActivity,
 * and hands nearly all the logic to a DetailCarControlPresenter. initView sets things up in a
 * fixed order: it gets the activity-scoped view models, lets the detail view model read the
 * launching intent, adds the inflated layout to the panel, arms the observers, then builds the
 * presenter and starts loading car info, status and fusion data. The first emission of
 * loadedLiveData registers every data observer, once, and each observer passes its update to the
 * presenter. Navigation methods mostly dismiss the enclosing bottom sheet first and start the next
 * screen from its completion callback.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.R
import carcontrol.databinding.CarControlDetailBinding
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailView
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.DetailCarControlPresenter
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.LazyDelegate
import com.heytap.opluscarlink.carcontrol.view.utils.BluetoothMonitorManager
import com.heytap.opluscarlink.carcontrol.view.utils.dismissBottomSheetFragment
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import app.CarStatusUtils
import theme.ThemeAttrResolver
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 车控详情 Panel 面板
 */
class CarControlDetailPanelFragment : BaseCarControlFragment()
    , BluetoothMonitorManager.BluetoothStateListener
    , View.OnClickListener
    , CarControlDetailView {

    // The last message shown as a toast and when it was shown; the messageLiveData observer uses
    // them to hide repeats of the same text within 3500 ms.
    private var showToast: String = ""
    private var showToastTime = 0L

    // Inflated on first access with no parent and without attaching, so the root is not in the
    // panel until initPanelView adds it to contentView.
    private val binding: CarControlDetailBinding by LazyDelegate {
        val layoutInflater = layoutInflater
        val inflate: CarControlDetailBinding = CarControlDetailBinding.inflate(layoutInflater, null, false)
        return@LazyDelegate inflate
    }

    // Flipped from false to true by compareAndSet on the first loadedLiveData emission, so the
    // observer set in observeData is registered exactly once even if loading reports again.
    private val isObserved: AtomicBoolean = AtomicBoolean(false)
    // The host panel activity, set in initView; navigation methods return early while it is null.
    private var mContext: CarControlDetailPanelActivity? = null
    private var bluetoothPairViewModel: BluetoothPairViewModel? = null
    private var spaceWidth = 0

    internal var mCarDetailViewModel: CarControlDetailViewModel? = null

    internal var mPresenter: DetailCarControlPresenter? = null

    // Sent as the "source" field of the statistics event in the carInfoLiveData observer, as text;
    // with the default this is "2".
    internal var fromPostion = 2

    // The menu argument is ignored: the inherited toolbar's menu is cleared and rebuilt from
    // menu_panel_cancel. For cars whose carInfo.isRke is true, this fragment is also registered
    // for Bluetooth state callbacks.
    private fun prepareOptionsMenu(menu: Menu?): Boolean {
        LogUtils2.logInfo(TAG, "onPrepareOptionsMenu")
        toolbar?.menu?.clear()
        toolbar?.inflateMenu(R.menu.menu_panel_cancel)
        val carInfo = mCarDetailViewModel?.carInfo
        if (carInfo?.isRke == true) {
            BluetoothMonitorManager.instance.register(this)
        }
        return true
    }

    override fun bluetoothTurnOn() {
        mPresenter?.bluetoothTurnOn()
    }

    // When Bluetooth goes off, car info and car status are reloaded for the current car id.
    // Nothing happens if there is no presenter yet or getCarId2 returns null.
    override fun bluetoothTurnOff() {
        mPresenter?.let { presenter ->
            val viewModel = presenter.carDetailViewModel
            viewModel.getCarId2()?.let { carId ->
                viewModel.updateCarInfo(carId)
                viewModel.updateCarStatus(carId, true)
            }
        }
    }

    // A pairing dialog that is still showing is dismissed and its reference cleared on the pair
    // view model, so a later check of dialog sees null.
    override fun bluetoothTurningOn() {
        mPresenter?.let { presenter ->
            val pairViewModel = presenter.bluetoothPairViewModel
            if (pairViewModel.dialog?.isShowing == true) {
                pairViewModel.dialog?.dismiss()
                pairViewModel.dialog = null
            }
        }
    }

    // If the host is not a CarControlDetailPanelActivity, none of the setup runs and mPresenter
    // stays null, so every callback that delegates to it does nothing. View models must exist
    // before handleIntent, observeData and initData use them.
    override fun initView(view: View?) {
        val panelActivity = activity as? CarControlDetailPanelActivity
        mContext = panelActivity
        panelActivity?.let {
            initViewModel(it)
            mCarDetailViewModel?.handleIntent(it.intent)
            // Bottom padding for the scroll view is only applied on API 30 (R) and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setPaddingBottom(R.id.scrollView)
            }
            initPanelView()
            observeData(it)
            initData(it)
        }
    }

    // Both view models are scoped to the activity through the same factory, so anything else using
    // that activity as owner gets the same instances; initCarControl runs right after the detail
    // view model is obtained.
    private fun initViewModel(it: CarControlDetailPanelActivity) {
        mCarDetailViewModel = ViewModelProvider(it, CarControlModelFactory.getInstance(it.application)).get(
            CarControlDetailViewModel::class.java
        )

        mCarDetailViewModel?.initCarControl()

        bluetoothPairViewModel = ViewModelProvider(it, CarControlModelFactory.getInstance(it.application)).get(
            BluetoothPairViewModel::class.java
        )
    }

    // The presenter is only built when both view models exist, and it receives this fragment as
    // its view plus the shared binding.
    private fun initData(it: CarControlDetailPanelActivity) {
        if (mCarDetailViewModel != null && bluetoothPairViewModel != null) {
            mPresenter = DetailCarControlPresenter(
                it, this, mCarDetailViewModel!!, bluetoothPairViewModel!!, binding
            )

            mPresenter?.initPresenterViews(binding.switchControls.root)

            val carInfo: CarInfo? = mCarDetailViewModel?.carInfo
            // For isRke cars, autoConnectState is posted true before loading starts; its observer
            // turns that into showAbnormalStatus(22101). postValue delivers later on the main
            // thread.
            if (carInfo?.isRke == true) {
                mCarDetailViewModel?.autoConnectState?.postValue(true)
            }
            mCarDetailViewModel?.loadCarInfoAndCarStatusAndFusion()
        }
    }

    override fun initOnBackKeyListener() {
        // Back dismisses the panel only on ACTION_UP, but the listener returns true for every key,
        // so all key events reaching the dialog are consumed, including the back ACTION_DOWN.
        setDialogOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
                dismissPanel()
            }
            return@setDialogOnKeyListener true
        }
    }

    private fun observeData(it: CarControlDetailPanelActivity) {
        // The value of isFinished is only logged: any emission, true or false, triggers the
        // one-time registration below.
        mCarDetailViewModel?.loadedLiveData?.observe(it, Observer { isFinished ->
            LogUtils2.logDebugLong(TAG, "mIsLoadCacheDataFinished:$isFinished,$isObserved")
            if (isObserved.compareAndSet(false, true)) {
                mCarDetailViewModel?.let { carControlViewModel ->
                    observerDataCarDetailViewModel(it, carControlViewModel)
                    observerDataCarDetailViewModelMore(it, carControlViewModel)
                }
                bluetoothPairViewModel?.openResult?.observe(it, Observer { state ->
                    mPresenter?.observeBluetoothStateModel(state)
                })
                bluetoothPairViewModel?.pairStatus?.observe(it, Observer { pairFlag ->
                    mPresenter?.observeBluetoothConnectState(pairFlag)
                })
            }
        })
    }

    private fun observerDataCarDetailViewModel(
        it: CarControlDetailPanelActivity,
        carControlViewModel: CarControlDetailViewModel
    ) {
        carControlViewModel.carInfoLiveData.observe(it, Observer { carInfoModel ->
            val carInfo: CarInfo? = carControlViewModel.carInfo
            // The statistics event is sent only while the view model has no carInfo yet. Example:
            // model carId "A" with companyId null gives company_id "", car_id "A", source "2".
            if (carInfo == null) {
                val companyId = carInfoModel.carInfo?.companyId ?: ""
                val carId = carInfoModel.carInfo?.carId ?: ""
                val map = HashMap<String, String>()
                map["company_id"] = companyId
                map["car_id"] = carId
                map["source"] = fromPostion.toString()
                StatisticsUtils.upload("3039607", "303960705", map)
            }
            mPresenter?.observeCarInfoModel(carInfoModel)
        })

        carControlViewModel.controlResultLiveData.observe(it, Observer { modelType ->
            mPresenter?.observeControlResult(modelType)
        })

        // This observer uses the fragment as lifecycle owner while most others use the activity,
        // so it stops when the fragment is destroyed rather than the activity.
        carControlViewModel.carStatusLiveData.observe(this, Observer { carStatus ->
            mPresenter?.observeCarStatusEventModel(carStatus)
        })

        // The emitted value is ignored; the presenter's login state is recomputed from
        // isLoginOrLoading on each emission.
        carControlViewModel.loadingLiveData.observe(it, Observer {
            mPresenter?.setLoginState(carControlViewModel.isLoginOrLoading())
        })

        carControlViewModel.carFusionDataLiveData.observe(it, Observer { carFusionData ->
            mPresenter?.observeUpdateCarFusion(carFusionData)
        })

        carControlViewModel.abnormalInfoLiveData.observe(it, Observer { statusAction ->
            mPresenter?.abnormalStatusViewWrapper?.showAbnormalView(statusAction)
        })

        carControlViewModel.unsupportedCodeLiveData.observe(it, Observer { connectStatus ->
            mPresenter?.let { presenter ->
                val statusViewWrapper = presenter.abnormalStatusViewWrapper
                // The code is stored on the wrapper before showAbnormalStatus is called with the
                // same code.
                statusViewWrapper.abnormalStatus = connectStatus
                // Setting shouldRefreshMenu here makes a later NFC key request open the brand list
                // instead.
                statusViewWrapper.carControlViewModel?.shouldRefreshMenu = connectStatus != 22009
                statusViewWrapper.showAbnormalStatus(connectStatus)
            }
        })

    }

    private fun observerDataCarDetailViewModelMore(
        it: CarControlDetailPanelActivity,
        carControlViewModel: CarControlDetailViewModel
    ) {
        carControlViewModel.messageLiveData.observe(it, Observer { str ->
            if (str != showToast || System.currentTimeMillis() >= showToastTime + 3500) {
                showToast = str
                showToastTime = System.currentTimeMillis()
                CarStatusUtils.showToastMessage(showToast)
            }
        })
        carControlViewModel.autoConnectState.observe(it, Observer { isShow ->
            if (isShow) {
                mPresenter?.abnormalStatusViewWrapper?.showAbnormalStatus(22101)
            }
        })

        carControlViewModel.bluetoothOpenLiveData.observe(it, Observer { type ->
            mPresenter?.handleBluetoothOpenEvent(type)
        })

        carControlViewModel.activeResultLiveData.observe(it, Observer { result ->
            LogUtils2.logDebugLong(TAG, "mActiveCarResultModel receive data : $result")
            // Only result 0 refreshes the car status, passing false where bluetoothTurnOff passes
            // true; any other result is just logged.
            if (result == 0) {
                carControlViewModel.getCarId2()?.let { carId ->
                    carControlViewModel.updateCarStatus(carId, false)
                }
            }
        })

        carControlViewModel.carFusionLiveData.observe(it, Observer { carFusionData ->
            LogUtils2.logDebugLong(TAG, "carFusionData:$carFusionData")
            mPresenter?.observeCarFusion(carFusionData)
        })

        carControlViewModel.updateCarFusionDataLiveData.observe(this, Observer { carFusionData ->
            LogUtils2.logDebugLong(TAG, "mUpdateCarFusionData:$carFusionData")
            mPresenter?.observeUpdateCarFusion(carFusionData)
        })

        carControlViewModel.carFusionDataForDeleteLiveData.observe(this, Observer { _ ->
            (parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(it) {
                it.finish()
            }
        })
    }

    // Width measurement and scrolling are posted so they run after the first layout pass, when the
    // views have real sizes.
    private fun initPanelView() {
        initToolbar()
        setPanelOnClickListener()
        val viewGroup1: ViewGroup = contentView as ViewGroup
        viewGroup1.addView(binding.root)
        hideDragView()

        binding.root.post {
            updateSpaceWidth()
        }
        binding.scrollView?.post {
            scrollToTop()
        }
    }

    private fun scrollToTop() {
        val scrollView: StretchScrollView = binding.scrollView!!
        scrollView.fullScroll(View.FOCUS_UP)
    }

    private fun updateSpaceWidth() {
        val context = CarStatusUtils.applicationContext
        // Takes the measured width of scrollViewAlt when that view exists in the layout, otherwise
        // the negative of dp_32 in pixels; for example, dp_32 resolving to 96 px gives -96.
        spaceWidth = binding.scrollViewAlt?.width ?: -context.resources.getDimension(R.dimen.dp_32).toInt()
    }

    private fun initToolbar() {
        // The inherited toolbar is hidden and the binding's own toolbar is shown instead; its
        // cancel item dismisses the panel and its unbind item asks the presenter to delete the
        // car.
        toolbar.visibility = View.GONE

        with(binding.toolbar) {
            visibility = View.VISIBLE
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.menu_panel_cancel)
            menu.findItem(R.id.cancel).setOnMenuItemClickListener {
                dismissPanel()
                true
            }
            menu.findItem(R.id.menu_unbind).setOnMenuItemClickListener {
                mPresenter?.deleteCar()
                true
            }
        }
    }

    private fun setPanelOnClickListener() {
        // These four views route taps to onClick, which hands the view to the presenter.
        with(binding) {
            hintText.setOnClickListener(this@CarControlDetailPanelFragment)
            actionImage.setOnClickListener(this@CarControlDetailPanelFragment)
            backImage.setOnClickListener(this@CarControlDetailPanelFragment)
            avatarImage.setOnClickListener(this@CarControlDetailPanelFragment)
        }
        initOutSideViewClickListener()
        initOnBackKeyListener()
    }

    // The brand list opens through a URI intent after the sheet is dismissed, and only if the
    // detail view model is still set at that point.
    private fun toWalletCarBrandListActivity() {
        val context = mContext ?: return
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismissBottomSheetFragment(context) {
            if (mCarDetailViewModel != null) {
                LogUtils2.logDebugLong("CarControlDetailViewModel", "toWalletCarBrandListActivity")
                val intent = Intent()
                intent.data = Uri.parse("wallet://fintech/entrance/carBrandList?returnToWalletIndex=false")
                ComponentUtils.startActivitySafely(context, intent)
            }
        }
    }

    // The card edit screen is opened by the view model's static helper once the sheet has closed.
    override fun toWalletWelvoFenDetailActivity(carId: String?) {
        val context = mContext ?: return
        (parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(context) {
            if (mCarDetailViewModel != null) {
                CarControlDetailViewModel.goWalletCardEdit(context, carId)
            }
        }
    }

    override fun toWalletNfcKeyDetailActivity(carId: String?) {
        val context = mContext ?: return
        // When shouldRefreshMenu is set, the brand list opens instead of the key detail.
        if (mCarDetailViewModel?.shouldRefreshMenu == true) {
            toWalletCarBrandListActivity()
        } else {
            (parentFragment as? COUIBottomSheetDialogFragment)?.dismissBottomSheetFragment(context) {
                if (mCarDetailViewModel != null) {
                    val carInfo: CarInfo? = mCarDetailViewModel?.carInfo
                    if (carInfo != null && carInfo.carId == carId && mCarDetailViewModel != null) {
                        CarControlDetailViewModel.goWalletDigitalKey(context, carInfo)
                    }
                }
            }

        }
    }

    override fun goToWalletPrivateNfcDetailActivity(carId: String?) {
        val context = mContext ?: return
        // carId holds the car id, the app code and the card AID joined by '&'
        val parts = carId!!.split("&")
        // Example: "c1&a2&k3" gives KEY_CAR_ID=c1, KEY_APP_CODE=a2 and KEY_CARD_AID=k3, with
        // CARD_TYPE=5 and KEY_ACTION=edit fixed.
        val uriString = "wallet://fintech/entrance/detail?KEY_CAR_ID=" + parts[0] +
            "&CARD_TYPE=5&KEY_ACTION=edit&KEY_APP_CODE=" + parts[1] + "&KEY_CARD_AID=" + parts[2]
        LogUtils2.logDebugLong(TAG, "uriString:$uriString")
        val intent = Intent()
        intent.data = Uri.parse(uriString)
        // Unlike the other navigation methods, this one pins the intent to the package from
        // getWalletPackageName and starts it without dismissing the sheet.
        intent.setPackage(AppUtils.getWalletPackageName(context))
        ComponentUtils.startActivitySafely(context, intent)
    }

    // Reads carInfo from the view model when the sheet has closed, so the helper may receive null
    // if no car info is loaded.
    private fun goCalnoMexDetailActivity() {
        val context = mContext ?: return
        (parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(context) {
            if (mCarDetailViewModel != null) {

                var carInfo: CarInfo? = null
                mCarDetailViewModel?.carInfo?.let {
                    carInfo = it
                }
                CarControlDetailViewModel.goCalnoMexDetailActivity(context, carInfo)
            }
        }

    }

    override fun goCalnoMexDetailActivity(carInfo: CarInfo?) {
        val context = mContext ?: return
        (parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(context) {
            if (mCarDetailViewModel != null) {
                CarControlDetailViewModel.goCalnoMexDetailActivity(context, carInfo)
            }
        }
    }

    private fun goCarSkillEditActivity() {
        mCarDetailViewModel?.carInfo?.let {
            goCarSkillEditActivity(it.carId)
        }
    }

    // Does nothing, not even dismissing, unless the current car status has a non-null
    // availableInstructions. After dismissal, the redirect uses the view model's carInfo.carId
    // rather than the carId parameter.
    override fun goCarSkillEditActivity(carId: String) {
        val context = mContext ?: return
        val carModeStatus = mCarDetailViewModel?.carStatusLiveData?.value ?: return
        if (carModeStatus.exportCarStatus?.availableInstructions == null) {
            return
        }
        (parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(context) {
            val carInfo: CarInfo? = mCarDetailViewModel?.carInfo
            if (carInfo != null) {
                mPresenter?.getCarPlusRedirect(carInfo.carId)
            }
        }
    }

    // Opens the full detail screen with the current car id, device id and car name, then finishes
    // the panel activity, applying the slide transition both before and after finish.
    override fun goCarControlDetailActivity() {
        val currentActivity = activity ?: return
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismissBottomSheetFragment(currentActivity) {
            val carId = mCarDetailViewModel?.carInfo?.carId
            val deviceId = mCarDetailViewModel?.carFusionData?.deviceId?.toString()
            val carName = mCarDetailViewModel?.carFusionData?.carName
            CarControlDetailActivity.start(currentActivity, carId, deviceId, carName, true)
            currentActivity.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
            currentActivity.finish()
            currentActivity.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        }
    }

    // More settings opens only when fusion data is loaded at the time the sheet finishes closing.
    override fun toMoreFunctions() {
        val context = mContext ?: return
        (parentFragment as COUIBottomSheetDialogFragment)
            .dismissBottomSheetFragment(context) {
                val carFusionData: CarFusionData? = mCarDetailViewModel?.carFusionData
                if (carFusionData != null) {
                    mCarDetailViewModel?.toOCarMoreSettingActivity(
                        context, carFusionData, mCarDetailViewModel?.carInfo
                    )
                }
            }
    }

    // Marks the presenter as not resumed; onResume lets the presenter restore its own state.
    override fun onPause() {
        super.onPause()
        mPresenter?.let { presenter ->
            LogUtils2.logDebugLong("DetailCarControlPresenter", "onPause()")
            presenter.isResumed = false
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.onResume()
    }

    // Once the sheet is shown, its panel background is tinted with the theme's elevated card
    // colour, if the parent holds a COUIBottomSheetDialog.
    override fun onShow(canFullScreenDrag: Boolean?) {
        super.onShow(canFullScreenDrag)
        val part = (parentFragment as? COUIBottomSheetDialogFragment)?.dialog as? COUIBottomSheetDialog
        part?.setPanelBackgroundTintColor(
            ThemeAttrResolver.resolveColor(R.attr.couiColorBackgroundElevatedWithCard, context)
        )
    }

    // Loading dialogs belong to the host activity, so nothing shows before initView has set
    // mContext.
    override fun showLoadingDialog(isCenterLoading: Boolean) {
        mContext?.showLoadingDialog(isCenterLoading)
    }

    override fun hideLoadingDialog(isCenterLoading: Boolean, action: (() -> Unit)?) {
        mContext?.hideLoadingDialog(isCenterLoading, action)
    }

    override fun handleChangeCar(carFusionData: CarFusionData?, carInfo: CarInfo?) {
    }

    // A null flag becomes Flags(0) before it reaches the presenter.
    override fun migrateCarKey(
        cardListSize: Int,
        dataTypeFlag: FlagValue<FusionFlag>?,
        callback: (CarFusionData?) -> Unit
    ) {
        mPresenter?.migrateCarKey(
            cardListSize, Flags(dataTypeFlag?.value ?: 0), callback
        )
    }

    override fun onClick(view: View) {
        mPresenter?.onViewClicked(view)
    }

    override fun updateTitleAndOptionMenu() {
        LogUtils2.logInfo(TAG, "updateTitleAndOptionMenu")
        prepareOptionsMenu(null)
    }

    override fun initPreferenceFragments() {
        // The transactions run from a coroutine and may commit after state has been saved, so
        // they commit allowing state loss.
        this.lifecycleScope.launch {
            // The presenter is captured once at launch; if initData never built it, no fragments
            // are added.
            val presenter = mPresenter ?: return@launch
            try {
                val version = presenter.getFeatureVersion()
                LogUtils2.logDebugLong(TAG, "initPreferenceFragments: mFeatureVersion $version")
                // Feature version 2 or above fills the two containers with carPlusFragment and
                // carControlDetailFragmentNew; lower versions use commonFunctionsFragment and
                // carControlDetailFragment. A null fragment leaves its container empty.
                if (version >= 2) {
                    mPresenter?.carPlusFragment?.let { moreFragment ->
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_common_functions, moreFragment)
                            .commitAllowingStateLoss()
                    }
                    mPresenter?.carControlDetailFragmentNew?.let { settingsFragment ->
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_general_settings, settingsFragment)
                            .commitAllowingStateLoss()
                    }
                } else {
                    mPresenter?.commonFunctionsFragment?.let { morePreferenceFragment2 ->
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_common_functions, morePreferenceFragment2)
                            .commitAllowingStateLoss()
                    }
                    mPresenter?.carControlDetailFragment?.let { settingsPreferenceFragment ->
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_general_settings, settingsPreferenceFragment)
                            .commitAllowingStateLoss()
                    }
                }

                LogUtils2.logDebugLong(TAG, "transaction.commit() completed, fragments added")
            } catch (e: IllegalStateException) {
                LogUtils2.logErrorWithThrowable(TAG, "initPreferenceFragments: transaction.commit() failed", e)
            }
        }
    }

    fun showNoCarBindView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.onDestroy()
    }

    // View models created with this fragment as owner receive no default creation extras; the ones
    // in initViewModel use the activity as owner and are not affected.
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    fun updateTitle(carFusionData: CarFusionData?) {
    }

    companion object {

        private val TAG: String = "CarControlDetailPanelFragment"
    }
}
