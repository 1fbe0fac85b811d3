/*
 * Drives the small-screen car home page, in normal mode or in a sell mode fed with fixed demo car
 * data. onCreate builds the view models and observers, and the integer held in transitionLiveData
 * selects what is shown: 1 loads car info, 2 shows the controls or the icon animation, 3 finishes
 * the page, and -1 shows the error layout. Failing codes from car status or car info go to
 * handleErrorCode, which fills the shared homeModel with a label, a description and an iconRes
 * value. The error action button later switches on that iconRes value. The user-statement flow
 * suspends a coroutine in requestStatement, and onResume resumes it.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.data.notice.BluetoothMonitorManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.miniapp.view.base.BaseUncommonMiniActivity
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import com.oplus.carlink.miniapp.viewmodel.ControlDialogHelper
import com.oplus.carlink.miniapp.viewmodel.MiniHomeViewModel
import com.oplus.carlink.miniapp.viewmodel.SellModeViewModel
import app.CarStatusUtils
import app.animation.AnimationFactory
import app.battery.FragmentCarControlDetailBinding
import app.battery.MiniHomeBinding
import dialog.CoUIAlertDialogBuilder
import sellmode.CarDataHolder
import theme.ThemeAttrResolver
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Result code that the observers treat as success; any other code goes to handleErrorCode.
 */
const val DEFAULT_CODE = 0

/**
 * Also listens for Bluetooth state; it registers in onResume and unregisters in onPause.
 */
class MiniHomeActivity : BaseUncommonMiniActivity(), BluetoothMonitorManager.BluetoothStateListener {
    /**
     * Set once in onCreate; it picks the sell-mode model for binding and for the status load after
     * the car icon animation.
     */
    private var sellModeActive = false
    internal var sellModeViewModel: SellModeViewModel? = null
    /**
     * Starts true, so a state 3 that arrives before the first onResume still finishes the page;
     * onPause sets it false.
     */
    private var resumed = true
    /**
     * Limits activeCar3 from the status observer to one call per resume; onResume clears it.
     */
    private var offRequestSent = false
    private var statementContinuation: CancellableContinuation<Unit>? = null //挂起隐私声明结果等待
    /**
     * Cancelled before each new statement request, so only one wait loop runs at a time.
     */
    private var statementJob: Job? = null//更新隐私声明Job
    internal lateinit var miniHomeViewModel: MiniHomeViewModel
    internal lateinit var binding: MiniHomeBinding
    private lateinit var bluetoothPairViewModel: BluetoothPairViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logDebugLong(TAG, "onCreate")
        binding = MiniHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // In sell mode, button states a click left half-way are settled first: 3 becomes 0, and 2
        // becomes 0 for horn-and-flash and 1 for every other button, as onButtonClick ends them.
        if (AppUtils.isSellMode(this)) {
            // 出厂模式添加模拟第一个界面
            sellModeActive = true
            CarDataHolder.activity = this
            CarDataHolder.sellModeButtonKeys.forEach {
                // Both checks read this one value, so a button is rewritten at most once per
                // onCreate.
                val buttonStatus = SpUtils.getInt(this, 0, "sp_name_sell_mode_button_status", it)
                if (buttonStatus == 3) {
                    SpUtils.putInt(this, 0, "sp_name_sell_mode_button_status", it)
                }
                if (buttonStatus == 2) {
                    if (it == InstructionType.CAR_HORN_AND_FLASH.instructionName) {
                        SpUtils.putInt(this, 0, "sp_name_sell_mode_button_status", it)
                    } else {
                        SpUtils.putInt(this, 1, "sp_name_sell_mode_button_status", it)
                    }
                }
            }
            // Fixed demo car and status are stored in CarDataHolder next to the activity reference
            // for the sell-mode view model.
            val carInfo = CarInfo("123456789", "carId", "我的爱车")
            carInfo.typeName = "ONE"
            carInfo.image = "https://images.example/uploads/png/car.png"
            carInfo.powerType = "3"
            carInfo.typeCode = "SA123"
            carInfo.license = "粤B1214235"
            carInfo.vin = "1234"
            carInfo.engineNumber = "进口引擎"
            carInfo.tankCapacity = "123"
            carInfo.bluetoothName = "Demo蓝牙"
            carInfo.controlType = "local"
            carInfo.companyId = "100000"
            carInfo.isCurrentCar = true
            CarDataHolder.carInfo = carInfo
            val carStatus = CarStatus("carId")
            carStatus.address = "Guangdong Province."
            carStatus.batteryVoltage = 50F
            carStatus.airConditionerStatus = 1
            carStatus.isAllDoorStatus = true
            carStatus.isCharging = true
            carStatus.totalEnduranceMileage = 500F
            carStatus.oilEnduranceMileage = 200F
            carStatus.batteryLeftPercent = 0.7F
            carStatus.batteryEnduranceMileage = 300F
            CarDataHolder.carStatus = carStatus
            LogUtils2.logDebugLong(TAG, "initSellModeViewModel ")
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            sellModeViewModel = ViewModelProvider(this, factory).get(SellModeViewModel::class.java)
            // Any emission reloads the sell-mode car info and plays the icon bounce; the listener
            // is added after start() but is still attached before the animation runs.
            sellModeViewModel?.transitionState?.observe(this) {
                sellModeViewModel?.loadCarInfo(this)
                val animatorSet = AnimationFactory.createIconBounce(binding)
                animatorSet.start()
                animatorSet.addListener(MiniHomeAnimListener(this))
            }
        }
        // The home view model is created in both modes, because the error paths and the action
        // button always use it.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        miniHomeViewModel = ViewModelProvider(this, factory).get(MiniHomeViewModel::class.java)
        // The car control service is bound once for each created activity.
        bluetoothPairViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(BluetoothPairViewModel::class.java)
        bluetoothPairViewModel.bindCarControlService()
        if (!sellModeActive) {
            // The layout binds the home model normally and the sell-mode model in sell mode;
            // showControlView later rebinds the home model.
            binding.setModel(miniHomeViewModel.homeModel)
        } else {
            binding.setModel(sellModeViewModel?.homeModel)
        }
        miniHomeViewModel.transitionLiveData.observe(this) {
            when (it) {
                1 -> {
                    // State 1 loads car info, passing the model's title as the argument.
                    miniHomeViewModel.loadCarInfo(binding.model?.title?.get(), this)
                }

                3 -> {
                    // State 3 closes the page only while the activity is between onResume and
                    // onPause.
                    if (resumed) {
                        LogUtils2.logErrorWithTag(TAG, "PAGE_STEP_FINISH AND activity IS ACTIVE")
                        finish()
                    }
                }

                2 -> {
                    // With maxLines 4 the controls appear at once; otherwise the icon bounce plays
                    // and its end listener continues the flow.
                    if (miniHomeViewModel.homeModel.maxLines == 4) {
                        showControlView()
                        StatisticsUtils.CardExposureStatistics.uploadTinyScreen(3)
                    } else {
                        val animatorSet = AnimationFactory.createIconBounce(binding)
                        animatorSet.start()
                        animatorSet.addListener(MiniHomeAnimationEndListener(this))
                    }
                }

                -1 -> {
                    //出错界面
                    binding.abnormalLayout.root.visibility = View.VISIBLE
                    binding.abnormalLayout.emptyEav.playAnimation()
                    binding.abnormalLayout.abnormalTitleTv.paint.isFakeBoldText = true
                    // The error state hides both car icons, the fragment container and the title,
                    // so only the abnormal layout stays visible.
                    binding.intoCarIcon.visibility = View.GONE
                    binding.bmwCarIcon.visibility = View.GONE
                    binding.contentFl.visibility = View.GONE
                    binding.titleLayout.visibility = View.GONE
                    binding.titleTv.visibility = View.GONE
                    // handleErrorCode sets iconRes to 2 right after posting -1 for codes 5001 and
                    // 5200, and it has already uploaded exposure 1 for them. The posted value
                    // reaches this observer after that set, so those codes skip this second
                    // upload.
                    if (miniHomeViewModel.homeModel.iconRes.get() != 2) {
                        StatisticsUtils.CardExposureStatistics.uploadTinyScreen(2)
                    }
                }

                else -> {
                    // Any other state hides the abnormal layout, both icons and the content,
                    // leaving only the title parts.
                    LogUtils2.logErrorWithTag(TAG, "initViewModel else ")
                    binding.abnormalLayout.root.visibility = View.GONE
                    binding.intoCarIcon.visibility = View.GONE
                    binding.bmwCarIcon.visibility = View.GONE
                    binding.contentFl.visibility = View.GONE
                }
            }
        }
        miniHomeViewModel.carStatusLiveData.observe(this) {
            val code = it.code
            if (code == DEFAULT_CODE) {
                LogUtils2.logDebugLong(
                    TAG,
                    "bluetoothFailedStatusFlag:"
                            + miniHomeViewModel.rkeAbnormal +
                            ", bluetoothStatus: " + miniHomeViewModel.homeModel.serviceType
                )
                // The RKE settings check and the connect toast apply only on the maxLines 4
                // layout.
                if (miniHomeViewModel.homeModel.maxLines == 4) {
                    miniHomeViewModel.homeModel.title.get()?.let { it1 ->
                        miniHomeViewModel.getRkeVerifySetting(
                            it1
                        )
                    }
                    // When rkeAbnormal is set, this pass only clears the flag. Otherwise,
                    // serviceType 3 gives a success toast and serviceType is reset to 0, so the
                    // toast shows once.
                    if (!miniHomeViewModel.rkeAbnormal) {
                        when (miniHomeViewModel.homeModel.serviceType) {
                            3 -> {
                                // If the loop animation is still running, the toast waits for
                                // ConnectSuccessListener instead of showing over it.
                                if (AnimationFactory.loopSet.isRunning) {
                                    AnimationFactory.loopSet.addListener(
                                        ConnectSuccessListener()
                                    )
                                } else {
                                    CarStatusUtils.showToastResId(R.string.rke_connect_success)
                                }
                            }
                        }
                        miniHomeViewModel.homeModel.serviceType = 0
                    } else {
                        miniHomeViewModel.rkeAbnormal = false
                    }
                }
                val carStatus = it.carStatus
                if (carStatus.mExportCarStatus != null) {
                    // Posting 2 only when the state is not already 2 stops repeated status updates
                    // from replaying the icon animation or rebinding the controls.
                    if (miniHomeViewModel.transitionLiveData.value != 2) {
                        miniHomeViewModel.transitionLiveData.postValue(2)
                    }
                } else {
                    LogUtils2.logErrorWithTag(TAG, "carStatus.mExportCarStatus is null ")
                    showRefreshError()
                }
                val exportCarStatus = carStatus.mExportCarStatus
                // Activation is requested when the car is not active and bit 0 of state is clear.
                // For example, state 2 (binary 10) triggers it and state 3 (binary 11) does not.
                // offRequestSent keeps this to once per resume.
                if (exportCarStatus != null && !offRequestSent && !exportCarStatus.isActive && (exportCarStatus.state and 0x01) != 0x01) {
                    offRequestSent = true
                    miniHomeViewModel.activeCar3()
                }
            } else {
                handleErrorCode(code)
            }
        }
        miniHomeViewModel.carInfoLiveData.observe(this) { model ->
            val carInfo = model.carInfo
            LogUtils2.logInfo(TAG, "carInfoLiveData: " + carInfo?.controlType)
            val code = model.code
            // On success only currentControlType is updated, and only when the info carries a
            // controlType string.
            if (code == DEFAULT_CODE) {
                model.carInfo?.controlType?.let {
                    miniHomeViewModel.currentControlType = ControlType.parse(it)
                }
            } else {
                handleErrorCode(code)
            }
        }
        bluetoothPairViewModel.pairStatus.observe(this) {
            LogUtils2.logInfo(TAG, "mini bluetooth connect state:$it")
            // Pair state 0 forces a status refresh, 5 sets RKE abnormal type 3, and 3, 4 and 6 go
            // to type 1 through showInitialState.
            when (it) {
                0 -> {
                    miniHomeViewModel.updateCarStatus3(null, true)
                }

                2 -> {
                    // no action for this state
                }

                5 -> {
                    miniHomeViewModel.setRkeAbnormalType(3)
                }

                4, 3, 6 -> {
                    showInitialState()
                }

                else -> {
                    LogUtils2.logInfo(TAG, "Don't handle this state")
                }
            }
        }
        binding.titleTv.paint.isFakeBoldText = true
        binding.abnormalLayout.actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
        binding.abnormalLayout.emptyEav.setAnimation("empty_content_night.json")
        // A recreated activity gets its fragment back from the FragmentManager, so the fragment is
        // added only on first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.content_fl, CarControlDetailFragment()).commit()
        }
        binding.abnormalLayout.actionBtn.setOnClickListener {
            // the action depends on the error state shown
            when (miniHomeViewModel.homeModel.iconRes.get()) {
                1 -> {
                    ControlDialogHelper.getInstance(this).startPage(
                        Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=login")),
                        null
                    )
                }

                3 -> {
                    // The earlier wait is cancelled first; requestStatement also cancels any
                    // continuation that is still active, so two waits never compete for onResume.
                    statementJob?.cancel()
                    statementJob = lifecycleScope.launch {
                        // A failure anywhere in the statement request or the reload is logged and
                        // not thrown out of the coroutine.
                        runCatching {
                            requestStatement()
                            if (MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
                                // The reload and the statementAgreed flag run on the Default
                                // dispatcher, off the main thread.
                                withContext(Dispatchers.Default) {
                                    miniHomeViewModel.loadCarInfo(binding.model?.title?.get(), this@MiniHomeActivity)
                                    miniHomeViewModel.homeModel.statementAgreed = true
                                }
                            } else {
                                LogUtils2.logErrorWithTag(TAG, "Not Agree User Notice")
                            }
                        }.exceptionOrNull()?.let { e ->
                            LogUtils2.logError(TAG, "requestStatement error", e)
                        }
                    }
                }

                7 -> {
                    val jumpPageManager = ControlDialogHelper.getInstance(this)
                    jumpPageManager.toInnerScreen(
                        miniHomeViewModel.homeModel.title.get(),
                        miniHomeViewModel.homeModel.subtitle.get()
                    )
                }

                8 -> {
                    // The button is disabled and the label changes to connecting before
                    // activeCar3, so repeated taps do not send more requests.
                    val actionButton = binding.abnormalLayout.actionBtn
                    actionButton.setDisabledColor(getColor(R.color.coui_color_disabled_neutral_dark))
                    actionButton.isEnabled = false
                    miniHomeViewModel.homeModel.label.set(getString(R.string.connecting))
                    miniHomeViewModel.activeCar3()
                }

                9 -> {
                    // The unbind runs only from the dialog's positive button; the negative button
                    // just dismisses it.
                    val unbindCar = {
                        LogUtils2.logInfo(TAG, "unbind car")
                        CarControlManager.getInstance().unBindCar(miniHomeViewModel.homeModel.title.get())
                    }
                    val dialogBuilder = CoUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
                    dialogBuilder.setMessage(R.string.unbind_car_tip)
                    dialogBuilder.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
                    dialogBuilder.setPositiveButton(R.string.unbind_car_ok) { _, _ -> unbindCar() }
                    dialogBuilder.setNegativeButton(R.string.unbind_car_cancel) { dialog, _ -> dialog.dismiss() }
                    dialogBuilder.show()
                }

                4 -> {
                    miniHomeViewModel.goToCarApp(this)
                }

                2, 5, 6 -> {
                    // Codes 5001/5200 (iconRes 2) and 5201 (iconRes 6) end here and open the bind
                    // page.
                    val jumpPageManager = ControlDialogHelper.getInstance(this)
                    LogUtils2.logErrorWithTag("CarKey.JumpPageManager", "toBindCar")
                    val jsonObject = JSONObject()
                    jsonObject.put("targetOp", "rkeUserStatement")
                    jsonObject.put("isInitCarControl", true)
                    jsonObject.put("nextOp", "bindCar")
                    jsonObject.toString()
                    jumpPageManager.startPage(
                        Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=bind")),
                        null
                    )
                }

                10 -> {
                    CarStatusUtils.showToastResId(R.string.network_check_set)
                }

                11 -> {
                    miniHomeViewModel.loadCarInfo(binding.model?.title?.get(), this)
                }

                12 -> {
                    val jumpPageManager = ControlDialogHelper.getInstance(this)
                    jumpPageManager.toReconnectCar(
                        this,
                        miniHomeViewModel.homeModel.title.get(),
                        miniHomeViewModel.homeModel.subtitle.get()
                    )
                }

                else -> {
                    // Any other iconRes value retries loading car info.
                    miniHomeViewModel.loadCarInfo(binding.model?.title?.get(), this)
                }
            }
        }
        // When sellModeViewModel is null, the elvis falls through and the home model starts the
        // transition instead.
        sellModeViewModel?.let { sellModeViewModel?.startTransitionAnimation() } ?: miniHomeViewModel.startTransitionAnimation()
        // Loads the code table that getMessageByCode later reads for codes 22006 and 22008–22010.
        ErrorCodeManager.getInstance().loadErrorCode()
    }

    /**
     * Most codes make the action button visible, set its label and description, post -1 and then
     * set iconRes. Some codes only change the RKE abnormal type, fall back to showInitialState or
     * call reloadData. iconRes is set after postValue but before the posted state is delivered, so
     * the -1 observer and later button taps see the new value.
     */
    private fun handleErrorCode(code: Int) {
        binding.abnormalLayout.actionBtn.visibility = View.VISIBLE
        when (code) {
            // For example, 2028 gives iconRes 12, so a tap on the button calls toReconnectCar.
            2028 -> {
                miniHomeViewModel.homeModel.label.set(getString(R.string.car_status_abnormal_action_reconnect))
                miniHomeViewModel.homeModel.description.set(
                    getString(R.string.control_result_msg_code_2028_err_get_car_info)
                )
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(12)
            }
            10002 -> {
                miniHomeViewModel.homeModel.label.set(getString(R.string.mimi_login_account))
                miniHomeViewModel.homeModel.description.set(getString(R.string.abnormal_information))
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(1)
            }

            6005 -> {
                // The error title takes the card subtitle, and the car image appears in the error
                // icon only outside the maxLines 4 layout.
                binding.abnormalLayout.abnormalTitleTv.text = binding.model?.subtitle?.get()
                if (miniHomeViewModel.homeModel.maxLines != 4) {
                    loadCarImage(binding.abnormalLayout.emptyEav)
                }
                miniHomeViewModel.homeModel.label.set(getString(R.string.rebind_dialog_confirm))
                miniHomeViewModel.homeModel.description.set(
                    getString(
                        R.string.account_expired_sub_info,
                        miniHomeViewModel.companyInfo?.appName
                    )
                )
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(4)
            }
            5201 -> {
                miniHomeViewModel.homeModel.label.set(getString(R.string.rebind_dialog_confirm))
                miniHomeViewModel.homeModel.description.set(
                    getString(R.string.other_device_already_bind_the_car)
                )
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(6)
            }
            22018 -> {
                // These codes only pick an RKE abnormal type through the view model: 22018 gives
                // 5, 22019 gives 4, 22004 gives 2 and 22011 gives 6.
                miniHomeViewModel.setRkeAbnormalType(5)
            }

            22019 -> {
                miniHomeViewModel.setRkeAbnormalType(4)
            }

            5001, 5200 -> {
                miniHomeViewModel.homeModel.label.set(getString(R.string.car_status_abnormal_action_bind_v2))
                miniHomeViewModel.homeModel.description.set(getString(R.string.abnormal_information))
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(2)
                StatisticsUtils.CardExposureStatistics.uploadTinyScreen(1)
            }

            22000 -> {
                showInitialState()
            }

            6003 -> {
                // 6003 and any unlisted code go back to state 2 when a cached status exists, and
                // otherwise show the refresh error.
                reloadData()
            }

            6001 -> {
                binding.abnormalLayout.abnormalTitleTv.text = binding.model?.subtitle?.get()
                if (miniHomeViewModel.homeModel.maxLines != 4) {
                    loadCarImage(binding.abnormalLayout.emptyEav)
                }
                // 6001 hides the button again after the top of the method showed it, so this error
                // offers no action.
                binding.abnormalLayout.actionBtn.visibility = View.GONE
                miniHomeViewModel.homeModel.description.set(
                    getString(
                        R.string.error_tip_app_uninstalled,
                        miniHomeViewModel.companyInfo?.appName
                    )
                )
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(5)
            }

            22005, 22012 -> {
                showInitialState()
            }

            22006 -> {
                // The label comes from the action text of the error-code table; a fixed text is
                // used when the action is null.
                val label = CarStatusUtils.getStatusActionItem(22006, ErrorCodeManager.getInstance(), null).action
                label?.let {
                    miniHomeViewModel.homeModel.label.set(label)
                } ?: miniHomeViewModel.homeModel.label.set("请到内屏继续操作")
                miniHomeViewModel.homeModel.description.set(
                    ErrorCodeManager.getInstance().getMessageByCode(
                        22006
                    )
                )
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(7)
            }

            22008, 22009, 22010 -> {
                // 22008, 22009 and 22010 share one layout, with the description looked up by the
                // actual code.
                binding.abnormalLayout.abnormalTitleTv.text = binding.model?.subtitle?.get()
                miniHomeViewModel.homeModel.label.set(getString(R.string.unbind_car_ok))
                miniHomeViewModel.homeModel.description.set(
                    ErrorCodeManager.getInstance().getMessageByCode(
                        code
                    )
                )
                miniHomeViewModel.transitionLiveData.postValue(-1)
                miniHomeViewModel.homeModel.iconRes.set(9)
            }

            22004 -> {
                miniHomeViewModel.setRkeAbnormalType(2)
            }

            22011 -> {
                miniHomeViewModel.setRkeAbnormalType(6)
            }

            else -> {
                reloadData()
            }
        }
    }

    private fun showInitialState() {
        // Shows the initial state as RKE abnormal type 1.
        miniHomeViewModel.setRkeAbnormalType(1)
    }

    /**
     * Halo animations run only when maxLines is not 4 and isHalo is true. Both halos are set to
     * alpha 0 first, then intro and loop play together. The set is stored in
     * AnimationFactory.introSet.
     */
    fun playEntranceAnimation(isHalo: Boolean, binding: FragmentCarControlDetailBinding) {
        if (4 != miniHomeViewModel.homeModel.maxLines) {
            if (isHalo) {
                //隐藏图片的光晕
                binding.halo01.alpha = 0f
                binding.halo02.alpha = 0f
                //播放动画
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    AnimationFactory.createHaloIntro(binding),
                    AnimationFactory.createHaloLoop(binding)
                )
                AnimationFactory.introSet = animatorSet
                animatorSet.start()
            }
        }
    }

    private fun reloadData() {
        // With a cached status the page returns to state 2; without one it shows the refresh
        // error.
        if (miniHomeViewModel.cacheCarStatus == null) {
            showRefreshError()
        } else {
            miniHomeViewModel.transitionLiveData.postValue(2)
        }
    }

    private fun showRefreshError() {
        binding.abnormalLayout.actionBtn.visibility = View.VISIBLE
        miniHomeViewModel.homeModel.label.set(getString(R.string.refresh))
        miniHomeViewModel.homeModel.description.set(getString(R.string.abnormal_data_failed))
        miniHomeViewModel.transitionLiveData.postValue(-1)
        // iconRes 11 makes the action button reload car info.
        miniHomeViewModel.homeModel.iconRes.set(11)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils2.logDebugLong(TAG, "onActivityResult, $requestCode $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        super.onBackPressed()
        LogUtils2.logDebugLong(TAG, "onBackPressed: ")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onStop() {
        super.onStop()
        LogUtils2.logDebugLong(TAG, "onStop: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebugLong(TAG, "onDestroy: ")
    }

    override fun onPause() {
        super.onPause()
        LogUtils2.logDebugLong(TAG, "onPause: ")
        // Clearing resumed here stops a state 3 from finishing the page while it is in the
        // background.
        resumed = false
        BluetoothMonitorManager.BluetoothMonitorAccessor.getInstance().unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        LogUtils2.logDebugLong(TAG, "onResume")
        resumed = true
        // Resetting the flag allows one more activeCar3 call from the status observer after each
        // return.
        offRequestSent = false
        BluetoothMonitorManager.BluetoothMonitorAccessor.getInstance().registerListener(this)
        LogUtils2.logDebugLong(TAG, "resumeWaitStatement " + (statementContinuation != null))
        statementContinuation?.let {
            // The field is cleared before resume, so a second onResume cannot resume the same
            // continuation twice; requestStatement's loop then reads the accepted flag again.
            statementContinuation = null
            it.resume(Unit)
        }
    }

    override fun bluetoothTurnOff() {
        LogUtils2.logInfo(TAG, "bluetoothTurnOff")
        // Bluetooth turning off or on forces a status refresh through updateCarStatus3(null,
        // true).
        miniHomeViewModel.updateCarStatus3(null, true)
    }

    override fun bluetoothTurnOn() {
        LogUtils2.logInfo(TAG, "bluetoothTurnOn")
        miniHomeViewModel.updateCarStatus3(null, true)
    }

    override fun bluetoothTurningOn() {
        LogUtils2.logInfo(TAG, "bluetoothTurningOn ")
        // While Bluetooth is turning on, the page shows RKE abnormal type 3.
        miniHomeViewModel.setRkeAbnormalType(3)
    }

    companion object {
        private const val TAG = "MiniHomeActivity"
    }

    /**
     * Shows one car icon by layout: the maxLines 4 icon or intoCarIcon. The entrance motion is set
     * on intoCarIcon. When the combined animation ends, car status loads from the sell-mode or
     * home view model.
     */
    fun playCarIconAnimation() {
        binding.abnormalLayout.root.visibility = View.GONE
        binding.contentFl.visibility = View.GONE
        if (binding.model?.maxLines == 4) {
            loadCarImage(binding.bmwCarIcon)
            binding.bmwCarIcon.visibility = View.VISIBLE
            binding.intoCarIcon.visibility = View.GONE
        } else {
            loadCarImage(binding.intoCarIcon)
            binding.intoCarIcon.visibility = View.VISIBLE
            binding.bmwCarIcon.visibility = View.GONE
        }

        // 上下平移
        val carIV = binding.intoCarIcon
        // Over 600 ms the icon moves from (23, -15) to (0, 0), scales from about 0.8 to 1 and
        // fades from 0 to 1.
        val translationYAnimator = ObjectAnimator.ofFloat(carIV, "translationY", -15f, 0f)

        // 缩放
        val scaleXAnimator = ObjectAnimator.ofFloat(carIV, "scaleX", 0.79999995f, 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(carIV, "scaleY", 0.79999995f, 1f)

        // 透明度
        val alphaAnimator = ObjectAnimator.ofFloat(carIV, "alpha", 0f, 1f)

        // 左右平移
        val translationXAnimator = ObjectAnimator.ofFloat(carIV, "translationX", 23f, 0f)

        // 创建 AnimatorSet 来组合多个动画
        val animatorSet = AnimatorSet()
        animatorSet.apply {
            duration = 600                  // 动画时长 600毫秒
            interpolator = COUIEaseInterpolator()
            startDelay = 0
            (playTogether(
                translationYAnimator,
                scaleXAnimator,
                scaleYAnimator,
                alphaAnimator,
                translationXAnimator
            ))
        }

        val animatorSet2 = AnimatorSet()
        animatorSet2.apply {
            duration = 600                  // 动画时长 600毫秒
            interpolator = COUIEaseInterpolator()
            // After a 250 ms delay, the title layout slides 30 px upward over 600 ms, so the whole
            // motion ends at 850 ms.
            startDelay = 250
            play(ObjectAnimator.ofFloat(binding.titleLayout, "translationY", 0f, -30f))
        }
        AnimatorSet().apply {
            playTogether(animatorSet, animatorSet2)
        }.also{ animatorSet ->
            animatorSet.start()
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (sellModeActive) {
                        sellModeViewModel?.loadCarStatus()
                    } else {
                        miniHomeViewModel.loadCarStatus(binding.model?.title?.get())
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun loadCarImage(view: ImageView) {
        // The placeholder matches the layout, the corner radius comes from the theme attribute,
        // and the image source is the model's appId.
        val placeholderResId = if (miniHomeViewModel.homeModel.maxLines == 4) R.drawable.car_image_bmw_placeholder else R.drawable.car_image_placeholder
        val radius = ThemeAttrResolver.getAttrDimension(R.attr.couiRoundCornerM, this)
        Glide.with(this).load(binding.model?.appId)
            .transform(RoundedCorners(radius)).placeholder(placeholderResId).into(view)
    }

    internal fun showControlView() {//实时绑定更新首页UI完不播动画直接加载
        // Rebinds the home view model's model, so a page bound to the sell-mode model switches to
        // it here.
        binding.setModel(miniHomeViewModel.homeModel)
        binding.abnormalLayout.root.visibility = View.GONE //错误码显示隐藏视图
        binding.intoCarIcon.visibility = View.GONE
        binding.bmwCarIcon.visibility = View.GONE //车辆图片隐藏
        binding.contentFl.visibility = View.VISIBLE
        LogUtils2.logDebugLong(TAG, "showControlView")
    }

    private suspend fun requestStatement() {
        // Opens the statement page with request code 11. Each loop pass suspends until onResume
        // resumes it, and then checks acceptance again. Returning without accepting suspends it
        // again, and the function returns only after the statement is accepted.
        ControlDialogHelper.getInstance(this).toUserStatement(this, 11)
        while (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault) {
            suspendCancellableCoroutine<Unit> { cancellableContinuation ->
                statementContinuation?.takeIf { it.isActive }?.apply {
                    LogUtils2.logDebugLong(TAG, "statementContinuation cancel")
                    cancel()
                }
                LogUtils2.logDebugLong(TAG, "waitStatementResult")
                statementContinuation = cancellableContinuation
            }
        }
        LogUtils2.logDebugLong(TAG, "requestStatement isAgreeUserStatement " + MultiProcessSpManager.getInstance().isStatementAcceptedDefault)
    }
}
