/*
 * Shows a car's status panel and a two-column grid of quick control buttons, fed by one of two
 * view models chosen in onActivityCreated: a fragment-scoped sell-mode model when AppUtils reports
 * sell mode, otherwise the activity-scoped home model, so at most one of the two fields is ever
 * set. Status updates from LiveData go through playChargingAnimation, updateEnduranceData and
 * parseCarStatusData, which turns quick-flagged instructions into ButtonItems and posts them back
 * to the view model; that list observer then rebinds the header and refreshes the adapter. Button
 * clicks in home mode pass network, service-type, lock-screen and connection checks before a
 * ControlCommand is sent through CarControlManager. Charging animators live in shared
 * AnimationFactory sets, so every new animation cancels the running ones first and onDestroy
 * cancels them too.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.animation.AnimationFactory
import app.battery.FragmentCarControlDetailBinding
import bean.ButtonItem
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.PanelActionClickListener
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.ClickStatus
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.miniapp.viewmodel.ControlDialogHelper
import com.oplus.carlink.miniapp.viewmodel.MiniHomeViewModel
import com.oplus.carlink.miniapp.viewmodel.SellModeViewModel
import refresh.DefaultRefreshHeader
import refresh.EventForwardingHelper
import refresh.ViewScrollEdgeChecker
import app.CarStatusUtils

/**
 * Car control detail page that displays the car status and the quick control buttons.
 */
class CarControlDetailFragment : Fragment() {

    /**
     * Pixel offset read once in onActivityCreated; it is the bounce layout's drag threshold and
     * the base of its maximum drag distance, and stays 0 when there is no context.
     */
    private var pullRefreshPadding = 0
    internal lateinit var binding: FragmentCarControlDetailBinding
    /**
     * Set only outside sell mode and obtained from the activity's ViewModelProvider, so it is
     * shared with anything else using the same activity; the companion helpers read it through
     * this internal field.
     */
    internal var miniHomeViewModel: MiniHomeViewModel? = null
    /**
     * Set only in sell mode; whether it is null is what parseCarStatusData uses to pick the
     * LiveData that receives the built buttons.
     */
    private var sellModeViewModel: SellModeViewModel? = null

    /**
     * Created on first use; its clickListener is replaced in onActivityCreated with the sell-mode
     * or home-mode handler.
     */
    internal val buttonAdapter by lazy { CarControlButtonAdapter() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Inflated without a parent; binding is lateinit, so every method that touches it must run
        // after this point.
        binding = FragmentCarControlDetailBinding.inflate(inflater)
        return binding.root
    }

    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(): Boolean? {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isAvailable
    }

    override fun onDestroy() {
        super.onDestroy()

        // These animator sets are held by AnimationFactory, outside this fragment, so they are
        // cancelled here to stop them driving views of a destroyed fragment.
        AnimationFactory.introSet.cancel()
        AnimationFactory.fadeInSet.cancel()
        AnimationFactory.fadeOutSet.cancel()
    }

    override fun onResume() {
        super.onResume()
        LogUtils2.logErrorWithTag(TAG, "onResume: ")
    }

    // Builds the quick control buttons from the car status, updates the charging times and posts the buttons
    private fun parseCarStatusData(exportCarStatus: ExportCarStatus?, isError: Boolean?) {
        // A fresh list is built on every call; a null status or an empty instruction list still
        // gets posted as an empty list, which also sets minLines to 1.
        val modelItems = arrayListOf<ButtonItem>()
        exportCarStatus?.let {
            // Only instructions with quickFlag become buttons; an item whose status is not 0 to 3
            // gets a null icon and is dropped at the iconUrl check below.
            it.availableInstructions?.forEach { item ->
                if (item.quickFlag) {
                    val instructionLogo = item.iconUrls

                    val iconUrl = when {
                        // Status 1 or 3 -> open icon
                        item.status == 1 || item.status == 3 -> instructionLogo?.secondaryScreenOpenIconUrl
                        // Status 0 or 2 -> close icon
                        item.status == 0 || item.status == 2 -> instructionLogo?.secondaryScreenCloseIconUrl
                        else -> null
                    }
                    // Loading is shown only on normal updates (isError null) for status 2 or 3;
                    // the error paths pass true so cached data never shows a spinner. Example:
                    // status 3 on a normal update gives the open icon, loading true and
                    // btConnected true.
                    val isLoading = if (isError == null) {
                        (item.status == 2) || (item.status == 3)
                    } else {
                        false
                    }
                    // The button is pressable unless clickStatus carries the disable flag checked
                    // by ClickStatus.hasDisableFlag.
                    var disableIsPressed = !ClickStatus.hasDisableFlag(item.clickStatus)
                    var btConnected = item.status == 1 || item.status == 3
                    val serviceType = miniHomeViewModel?.homeModel?.serviceType
                    // For service types 1, 2 and 3 with maxLines 4, both flags are forced false,
                    // so the button is drawn as off and not pressable whatever the instruction's
                    // status.
                    if (serviceType == 1 ||
                        serviceType == 2 ||
                        serviceType == 3) {
                            if (miniHomeViewModel?.homeModel?.maxLines == 4) {
                                btConnected = false
                                disableIsPressed = false
                            }
                    }
                    if (iconUrl != null) {
                        modelItems.add(
                            ButtonItem(
                                iconUrl,
                                btConnected,
                                isLoading,
                                disableIsPressed,
                                exportCarStatus.charging,
                                item
                            ))
                    }

                }

                // Here it is the car status, not the instruction, so the same charging times are
                // written once per instruction; when availableInstructions is null or empty they
                // are not updated at all.
                miniHomeViewModel?.homeModel?.startTime = it.remainChargingTime
                miniHomeViewModel?.homeModel?.endTime = it.finishChargingTime
            }
        }
        // Example: three buttons give minLines 2, while zero, one or two give 1.
        if (modelItems.size <= 2) {
            miniHomeViewModel?.homeModel?.minLines = 1
        } else {
            miniHomeViewModel?.homeModel?.minLines = 2
        }
        // postValue is used, so this may run off the main thread, and if several posts happen
        // before dispatch the observer only gets the last list.
        if (sellModeViewModel == null) {
            miniHomeViewModel?.let {
                LogUtils2.logDebugLong("MiniHomeViewModel", "setBeans Size:${modelItems.size} ")
                it.carInfoListLiveData.postValue(modelItems)
            }
        } else {
            LogUtils2.logDebugLong(TAG, "parseCarStatusData in sell mode")
            sellModeViewModel?.let {
                LogUtils2.logDebugLong("MiniHomeViewModel", "setBeans Size:${modelItems.size} ")
                it.buttonsLiveData.postValue(modelItems)
            }
        }
    }

    /**
     * All observers and listeners are wired here, after onCreateView, so binding is already
     * inflated; every observer uses the fragment itself as lifecycle owner.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val requiredContext: Context = requireContext()
        if (AppUtils.isSellMode(requiredContext)) {
            // Scoped to this fragment, unlike the home view model which is scoped to the activity.
            sellModeViewModel = activity?.let {
                ViewModelProvider(
                    this,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(it.application)
                ).get(SellModeViewModel::class.java)
            }

            sellModeViewModel?.carInfoLiveData?.observe(this, Observer {
                binding.homeModel(sellModeViewModel?.homeModel)
            })

            // Sell-mode status path: no result code is checked and no connection icons or level
            // alerts are updated, and nothing happens when mExportCarStatus is null.
            sellModeViewModel?.carStatusLiveData?.observe(this, Observer {
                LogUtils2.logDebugLong(TAG, "carStatusLiveData observe :" + it.carStatus.mExportCarStatus)
                val result = it.carStatus
                result.mExportCarStatus?.let { status ->
                    playChargingAnimation(status.charging)
                    updateEnduranceData(status)
                    parseCarStatusData(result.mExportCarStatus, null)
                }
            })

            binding.homeModel(sellModeViewModel?.homeModel)
            // Receives the list posted by parseCarStatusData; the value is assumed non-null by the
            // !! below.
            sellModeViewModel?.buttonsLiveData?.observe(this, Observer {
                binding.homeModel(sellModeViewModel?.homeModel)
                updateStatusTitle(this)
                buttonAdapter.updateItems(it!!)
            })

            // Initial sell-mode load is synchronous: loadCarStatus returns the status directly and
            // playChargingAnimation(true) is called whatever the car reports, though it returns
            // early when the model's loading flag is already true. parseCarStatusData runs even
            // when mExportCarStatus is null, which posts an empty list.
            sellModeViewModel?.let { viewModel ->
                val carStatus = viewModel.loadCarStatus()
                playChargingAnimation(true)
                val result = carStatus.carStatus
                result.mExportCarStatus?.let { status ->
                    updateEnduranceData(status)
                }
                parseCarStatusData(result.mExportCarStatus, null)
            }

            // The sell-mode handler only clears the pressed flag and delegates to the view model;
            // none of the home-mode network or connection checks apply.
            buttonAdapter.clickListener = { selected, data ->
                LogUtils2.logInfo(TAG, "onSellModeButtonClick: selected:$selected, button: " +
                        "${data.instruction}")
                sellModeViewModel?.homeModel?.pressed?.set(false)
                sellModeViewModel?.onButtonClick(selected, data, requireContext())
            }

            // In sell mode the entrance animation runs right away; in home mode it is started by
            // loadingLiveData turning true.
            startItemEntranceAnimation()
        } else {
            // Obtained from the activity's ViewModelProvider, so the instance is shared at
            // activity scope.
            miniHomeViewModel =
                activity?.let { it ->
                    ViewModelProvider(it, ViewModelProvider.AndroidViewModelFactory.getInstance(it.application)).get(
                        MiniHomeViewModel::class.java)
                }
            binding.homeModel(miniHomeViewModel?.homeModel)
            binding.headerLayout.setOnClickListener(
                PanelActionClickListener(3, this)
            )

            // Checks run in order: network for cloud control, service type and lock screen when
            // maxLines is 4, then connection state and command dispatch. Each return@clickListener
            // leaves data.selected unchanged.
            buttonAdapter.clickListener = clickListener@{ selected, data ->
                if (isNetworkAvailable() != true) {
                    if (miniHomeViewModel?.currentControlType == ControlType.CLOUD) {
                        context?.let { CarStatusUtils.showToastResIdWithContext(R.string.no_network_connection, it) }
                        return@clickListener
                    }
                }

                // With maxLines 4, service types 1 to 4 show feedback (or nothing for 3) and stop;
                // 5 and 6 start connectVehicle with the title and carry on; any other value goes
                // straight to the lock-screen check.
                if (miniHomeViewModel?.homeModel?.maxLines == 4 ) {
                    when (miniHomeViewModel?.homeModel?.serviceType) {
                        1 -> {
                            CarStatusUtils.showToastResId(R.string.out_of_range)
                            return@clickListener
                        }

                        2 -> {
                            CarStatusUtils.showToastResId(R.string.bluetooth_unopened)
                            return@clickListener
                        }

                        3 -> {
                            return@clickListener
                        }
                        4 -> {
                            context?.let {
                                ControlDialogHelper.getInstance(it).showPermissionSettingDialog(
                                    it, miniHomeViewModel?.homeModel?.title?.get(),
                                    miniHomeViewModel?.homeModel?.subtitle?.get()
                                )
                            }
                            return@clickListener
                        }
                        5, 6 -> {
                            miniHomeViewModel?.homeModel?.title?.let {
                                val titleValue = it.get()
                                if (titleValue != null) {
                                    // The connect call is asynchronous and its result is only
                                    // logged; the click carries on at once without waiting for it.
                                    DigitalKeyFrameworkManager.getInstance().connectVehicle(
                                        titleValue, object : ResultCallback<Void?> {
                                            override fun onResult(t: Void?) {
                                                LogUtils2.logDebugLong(TAG, "connectVehicle ok")
                                            }

                                            override fun onError(th: Throwable?) {
                                                LogUtils2.logErrorWithTag(TAG, "connectVehicle failed: ${th?.message}")
                                            }
                                        })
                                }
                            }
                        }
                    }

                    // A non-null, non-negative rkeExpireTime on a device without a secure lock
                    // screen stops the click with a toast. Example: rkeExpireTime 0 and no lock
                    // screen credential blocks the click; -1 lets it through.
                    val keyguardManager = (context?.getSystemService(Context
                        .KEYGUARD_SERVICE)) as KeyguardManager
                    if (miniHomeViewModel?.rkeExpireTime
                        ?.let { it >= 0 } == true && !keyguardManager.isKeyguardSecure) {
                        CarStatusUtils.showToastMessage(context?.getString(R.string.dialog_verify_setting_title))
                        return@clickListener
                    }
                }

                miniHomeViewModel?.let { mainViewModel ->
                    mainViewModel.homeModel.pressed.set(false)
                    val plateNumber = mainViewModel.homeModel.title.get() ?: return@clickListener
                    val carInfo = mainViewModel.carInfo
                    val carStatus = mainViewModel.cacheCarStatus
                    // A command needs both carInfo and the cached status, and then either a
                    // control type other than CLOUD or APP, a network connection, or Bluetooth
                    // plus isConnected. Example: an APP car with no network, Bluetooth on and
                    // isConnected false gets the not-connected toast.
                    if (carInfo != null && carStatus != null &&
                        ((carInfo.controlType != ControlType.CLOUD.type &&
                                carInfo.controlType != ControlType.APP.type) ||
                                carStatus.isNetConnected ||
                                (carStatus.isBluetoothConnected && carStatus.isConnected))) {
                        val exportInstruction = data.instruction
                        LogUtils2.logDebugLong("MiniHomeViewModel",
                            "exportInstruction $exportInstruction, modeItem $data")
                        // Statuses that show the close icon (0 and 2) send OPEN and every other
                        // status sends CLOSE, so the command asks for the opposite of the state
                        // shown on the button.
                        val controlCommand: ControlCommand? =
                            exportInstruction?.let {
                                // Map instruction status to OPEN/CLOSE
                                val statusStr = when (it.status) {
                                    0 -> "OPEN"
                                    2 -> "OPEN"
                                    else -> "CLOSE"
                                }
                                ControlCommand(plateNumber, listOf(
                                    CommandCode(exportInstruction.instruction, statusStr)))
                            }
                        // A null instruction yields no command, which counts the same as onControl
                        // returning false.
                        val control = controlCommand?.let {
                            CarControlManager.getInstance().onControl(it, CommandSource.SOURCE_MINI.source)
                        } ?: false
                        // When onControl returns true the listener returns without storing the new
                        // selection; after a false result or the not-connected toast the selection
                        // is stored below.
                        if (control) {
                            return@clickListener
                        }
                    } else {
                        CarStatusUtils.showToastMessage(CarStatusUtils.applicationContext.getString(R.string.car_not_connected))
                    }
                    data.selected = selected
                }
            }
        }

        binding.statusText.paint.isFakeBoldText = true

        // Falls back to 0 when the fragment has no context.
        pullRefreshPadding = context?.resources?.getDimensionPixelOffset(R.dimen.item_pull_refresh_padding_tv_height) ?: 0
        binding.bounceLayout.also {
            // The first child becomes the scroll target; the header is padded by dp_11 at the top,
            // attached to refreshContainer and kept from translating when bounce is disallowed,
            // and CarControlRefreshTask receives this fragment as its bounce callback.
            val contentView = it.getChildAt(0)

            it.scrollChecker = ViewScrollEdgeChecker()
            it.targetView = contentView

            it.refreshIndicator = DefaultRefreshHeader(it.context).also { view ->
                view.setPadding(
                    0,
                    it.resources.getDimensionPixelSize(R.dimen.dp_11),
                    0, 0
                )

                view.setParent(binding.refreshContainer)
                if (it.disallowBounce) {
                    view.setCanTranslation(false)
                }
            }

            it.eventForwardingHelper = EventForwardingHelper()
            it.setBounceCallBack(CarControlRefreshTask(this))
        }
        binding.bounceLayout.mDragDistanceThreshold = pullRefreshPadding

        // The maximum drag is 1.15 times the threshold, rounded: a threshold of 100 px gives 115
        // px.
        binding.bounceLayout.mMaxDragDistance = Math.round(pullRefreshPadding * 1.15f)

        binding.buttonList.adapter = buttonAdapter
        // Two-span grid that never scrolls vertically; how many spans each item takes is left to
        // CarControlSpanSizeLookup.
        binding.buttonList.layoutManager = object :GridLayoutManager(context, 2){
            override fun canScrollVertically(): Boolean  = false
        }.apply {
                spanSizeLookup = CarControlSpanSizeLookup(this@CarControlDetailFragment)
        }

        // Home-mode button list observer; it is only registered when miniHomeViewModel was set
        // above, so in sell mode the call is a no-op.
        miniHomeViewModel?.carInfoListLiveData?.observe(this, Observer {
            binding.homeModel(miniHomeViewModel?.homeModel)
            updateStatusTitle(this)
            // While the shared loop animation runs, an empty adapter is filled at once but a
            // non-empty one keeps its old items until the loop ends, so the swap does not happen
            // mid-animation.
            if (AnimationFactory.loopSet.isRunning) {
                LogUtils2.logDebugLong("CarInfoWidget", miniHomeViewModel?.carInfoListLiveData.toString())
                if (buttonAdapter.items.size <= 0) {
                    buttonAdapter.updateItems(it!!)
                }

                // Show the new buttons once the running animation has ended
                AnimationFactory.loopSet.addListener(object :
                    Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // The listener removes itself so each posted list is applied at most once,
                    // even though a listener is added on every post while the loop runs.
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeListener(this)
                        buttonAdapter.updateItems(it)
                    }

                    // On cancel the listener is removed without applying the list, so that update
                    // is dropped until the next post.
                    override fun onAnimationCancel(animation: Animator) {
                        animation.removeListener(this)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }else {
                buttonAdapter.updateItems(it!!)
            }

        })

        // Routes by result code: 0 uses the fresh status; 6003 and 22100 redraw from
        // cacheCarStatus with isError true so no button shows loading. A running pull refresh is
        // ended through a post to the main looper.
        miniHomeViewModel?.carStatusLiveData?.observe(this, Observer {
            if (binding.bounceLayout.refreshIndicator?.isRefreshing == true) {
                Handler(Looper.getMainLooper()).post {
                    binding.bounceLayout.setRefreshCompleted()
                }
            }
            // playChargingAnimation has to come before updateEnduranceData here, because it
            // compares the new charging state with homeModel.loading, which updateEnduranceData
            // overwrites.
            if (it.code == 0) {
                val result = it.carStatus
                result.mExportCarStatus?.let { status ->
                    playChargingAnimation(status.charging)
                    updateEnduranceData(status)

                    parseCarStatusData(result.mExportCarStatus, null)
                    val modelType = miniHomeViewModel?.homeModel?.maxLines
                    // maxLines 1 checks the oil value (marginTop), 2 the battery value (height)
                    // and 3 both. Each check compares the current value with the one saved on the
                    // last update, so a toast appears only when the value crosses the threshold
                    // from above.
                    if (modelType == 1) {
                        context?.let { context ->
                            val spOilValueAlert = SpUtils.getInt(
                                context, Int.MAX_VALUE,
                                "spValueAbnormalBatteryLife", "battery")
                            val oilProgress = miniHomeViewModel?.homeModel?.marginTop?.get()
                            oilProgress?.let {
                                // In this branch the oil value is saved under the "battery" key,
                                // the same key that modes 2 and 3 use for the battery value.
                                SpUtils.putInt(context, it, "spValueAbnormalBatteryLife", "battery")
                            }
                            if (oilProgress != null && oilProgress <= 80 && spOilValueAlert > 80) {
                                CarStatusUtils.showToastResId(R.string.low_oil_hint)
                            }
                        }
                    }else if (modelType == 2){
                        context?.let { context ->
                            val spBatteryValueAlert = SpUtils.getInt(
                                context, Int.MAX_VALUE,
                                "spValueAbnormalBatteryLife", "battery")

                            // height is round(batteryLeftPercent * 100) + 40 as set by
                            // updateEnduranceData, so 0.18 gives 58 and can alert while 0.25 gives
                            // 65 and cannot.
                            val batteryProgress = miniHomeViewModel?.homeModel?.height?.get()
                            val powerAlertState = (batteryProgress != null) && batteryProgress <= 60 && spBatteryValueAlert > 60
                            batteryProgress?.let {
                                SpUtils.putInt(context, it, "spValueAbnormalBatteryLife", "battery")
                            }

                            if (powerAlertState) {
                                // The low-battery toast is suppressed while loading, which
                                // updateEnduranceData sets from the charging flag, is true.
                                if (miniHomeViewModel?.homeModel?.loading?.get() == false) {
                                    CarStatusUtils.showToastResId(R.string.low_battery_hint)
                                }
                            }
                        }
                    }else if (modelType == 3){
                        context?.let { context ->
                            val spBatteryValueAlert = SpUtils.getInt(
                                context, Int.MAX_VALUE,
                                "spValueAbnormalBatteryLife", "battery")
                            val batteryProgress = miniHomeViewModel?.homeModel?.height?.get()
                            val spOilValueAlert = SpUtils.getInt(
                                context, Int.MAX_VALUE,
                                "spValueAbnormalBatteryLife", "oil")
                            val oilProgress = miniHomeViewModel?.homeModel?.marginTop?.get()
                            val powerAlertState = (batteryProgress != null) && batteryProgress <= 60 && spBatteryValueAlert > 60
                            batteryProgress?.let {
                                SpUtils.putInt(context, it, "spValueAbnormalBatteryLife", "battery")
                            }

                            val fuelAlertState = (oilProgress != null) && oilProgress <= 80 && spOilValueAlert > 80
                            oilProgress?.let {
                                SpUtils.putInt(context, it, "spValueAbnormalBatteryLife", "oil")
                            }

                            // Both crossings share one combined toast; the battery-only toast also
                            // requires not charging, while the oil-only toast does not.
                            if (powerAlertState && fuelAlertState) {
                                CarStatusUtils.showToastResId(R.string.low_battery_life_hint)
                            }
                            if (powerAlertState && !fuelAlertState) {
                                if (miniHomeViewModel?.homeModel?.loading?.get() == false) {
                                    CarStatusUtils.showToastResId(R.string.low_battery_hint)
                                }
                            }
                            if (!powerAlertState && fuelAlertState) {
                                CarStatusUtils.showToastResId(R.string.low_oil_hint)
                            }
                        }
                    }
                    // Connection icons are refreshed only on this success path and on the
                    // cached-status paths below.
                    updateConnectionIcons(this, status)
                }
            }

            // If a pull refresh is running it is ended with a refresh-failed toast; otherwise the
            // no-network toast is shown. Either way the screen is redrawn from the cached status
            // when one exists.
            if (it.code == 6003) {
                if (binding.bounceLayout.refreshIndicator?.isRefreshing == true) {
                    CarStatusUtils.showToastResId(R.string.refresh_failed_info)
                    binding.bounceLayout.setRefreshCompleted()
                } else {
                    context?.let { CarStatusUtils.showToastResIdWithContext(R.string.no_network_connection, it) }
                }

                miniHomeViewModel?.let { mainViewModel ->
                    mainViewModel.cacheCarStatus?.let { cacheCarStatus ->
                        playChargingAnimation(cacheCarStatus.charging)
                        updateEnduranceData(cacheCarStatus)
                        parseCarStatusData(cacheCarStatus, true)
                        updateConnectionIcons(this, cacheCarStatus)
                    }
                }
            }
            // Shows its own toast and redraws from the cached status the same way as 6003, but
            // leaves a running pull refresh to the posted completion above.
            if (it.code == 22100) {
                CarStatusUtils.showToastResId(R.string.control_result_msg_code_22100_error_dkf_unknown_code)
                miniHomeViewModel?.let { mainViewModel ->
                    mainViewModel.cacheCarStatus?.let { cacheCarStatus ->
                        playChargingAnimation(cacheCarStatus.charging)
                        updateEnduranceData(cacheCarStatus)
                        parseCarStatusData(cacheCarStatus, true)
                        updateConnectionIcons(this, cacheCarStatus)
                    }
                }
            }
        })

        // Any non-zero result shows the returned message; 1023 also resets the view model and asks
        // it to reload the status of the current plate with updateCarStatus3(plate, true).
        miniHomeViewModel?.controlResultLiveData?.observe(this, Observer {
            LogUtils2.logDebugLong(TAG, "carControlResultData resultCode: ${it.resultCode} ")
            val resultMsg = it.msg
            if (it.resultCode != 0) {
                context?.let { CarStatusUtils.showToastWithContext(it, resultMsg) }
            }
            if (it.resultCode == 1023) {
                miniHomeViewModel?.reset()
                val plateNumber = miniHomeViewModel?.homeModel?.title?.get()
                miniHomeViewModel?.updateCarStatus3(plateNumber, true)
            }
        })

        // Only a true value acts: it replays the entrance animation and pushes homeModel into
        // carInfoWidget; the !! assumes the value is never null.
        miniHomeViewModel?.loadingLiveData?.observe(this, Observer { loading ->
            if (loading!!) {
                startItemEntranceAnimation()
                miniHomeViewModel?.homeModel?.let {
                    binding.carInfoWidget.setModel(it, loading)
                }
            }
        })
    }

    /**
     * Writes the status into whichever view model is set. Mileages are truncated by toInt, and
     * height is round(batteryLeftPercent * 100) + 40, so 0.5 gives 90; only the home model also
     * gets color, with 0.333 giving 33.
     */
    private fun updateEnduranceData(exportCarStatus: ExportCarStatus) {
        sellModeViewModel?.let {
            val modelData = it.homeModel
            modelData?.let {
                it.progress.set(exportCarStatus.totalEnduranceMileage.toInt())
                it.maxProgress.set(exportCarStatus.batteryEnduranceMileage.toInt())
                it.marginTop.set(exportCarStatus.oilEnduranceMileage.toInt())
                it.loading.set(exportCarStatus.charging)
                it.height.set(
                    Math.round(exportCarStatus.batteryLeftPercent * 100)
                    + 40
                )
                it.timestamp.set(exportCarStatus.carStatusUpdateTime)
            }
        }

        miniHomeViewModel?.let {
            val miniModel = it.homeModel
            miniModel?.let {
                it.progress.set(exportCarStatus.totalEnduranceMileage.toInt())
                it.maxProgress.set(exportCarStatus.batteryEnduranceMileage.toInt())
                it.marginTop.set(exportCarStatus.oilEnduranceMileage.toInt())
                it.loading.set(exportCarStatus.charging)
                it.height.set(Math.round(exportCarStatus.batteryLeftPercent * 100)
                        + 40)
                it.color.set(Math.round(exportCarStatus.oilLeftPercent * 100))
                it.timestamp.set(exportCarStatus.carStatusUpdateTime)
            }
        }
    }
    /**
     * Each child starts 0.125 of the animation's duration after the previous one, in normal order;
     * maxLines 4 uses a 1883 ms start offset and rke_space_size spacing, any other value 200 ms
     * and default_space_size.
     */
    private fun startItemEntranceAnimation(){
        var paddingProgressOffset: Int? = null

        val animSet: Animation =
            AnimationUtils.loadAnimation(context, R.anim.item_entrance_anim)
        animSet.interpolator = AnimationFactory.EaseOutInterpolator.EASE_OUT

        val controller = LayoutAnimationController(animSet)
        controller.order = LayoutAnimationController.ORDER_NORMAL
        controller.delay = 0.125f

        if (miniHomeViewModel?.homeModel?.maxLines == 4) {
            controller.animation.startOffset = 1883
            paddingProgressOffset = context?.resources?.getDimensionPixelOffset(R.dimen.rke_space_size)
        }  else {
            controller.animation.startOffset = 200
            paddingProgressOffset = context?.resources?.getDimensionPixelOffset(R.dimen.default_space_size)
        }

        // Without a context the existing spacing decoration is left as it is.
        context?.let {
            val decoration = paddingProgressOffset?.let { paddingProgress ->
                SpacingItemDecoration(it, paddingProgress)
            }
            if (decoration != null) {
                // Walks backward so removing a decoration does not shift the indices still to be
                // visited; only SpacingItemDecoration instances are replaced, and other
                // decorations stay.
                for (i in binding.buttonList.itemDecorationCount - 1 downTo 0) {
                    if (binding.buttonList.getItemDecorationAt(i) is SpacingItemDecoration) {
                        binding.buttonList.removeItemDecorationAt(i)
                    }
                }
                binding.buttonList.addItemDecoration(decoration)
            }
        }

        // The list is made visible before startLayoutAnimation so the children are shown while
        // they animate in.
        binding.buttonList.layoutAnimation = controller
        binding.buttonList.visibility = View.VISIBLE
        binding.buttonList.startLayoutAnimation()
    }
    /**
     * Plays the charging or discharging animation when the charging state changes
     */
    private fun playChargingAnimation(newCharging: Boolean) {
        // Returns early for maxLines 4 and when the new state equals the model's loading flag.
        // Example: loading false and charging true plays the fade-in; the same call again does
        // nothing. Callers must run this before updateEnduranceData, which sets loading to the new
        // state.
        miniHomeViewModel?.let {
            val modelData = it.homeModel
            if (4 == modelData?.maxLines) {
                return
            }
        }

        val oldCharging: Boolean? = miniHomeViewModel?.homeModel?.loading?.get()
        LogUtils2.logDebugLong(TAG, "newCharging: $newCharging, oldCharging: $oldCharging")

        miniHomeViewModel?.let {
            val modelData = it.homeModel
            if (newCharging == modelData?.loading?.get()){
                return
            }
        }
        sellModeViewModel?.let {
            val modelData = it.homeModel
            if (newCharging == modelData?.loading?.get()){
                return
            }
        }
        // All three shared sets are cancelled before the new fade-in is built: both backgrounds
        // fade in, the halo intro and halo loop start after 200 ms, and the set is stored in
        // fadeInSet so later calls and onDestroy can cancel it.
        if (newCharging) {
            AnimationFactory.introSet.cancel()
            AnimationFactory.fadeInSet.cancel()
            AnimationFactory.fadeOutSet.cancel()
            val animatorSet = AnimatorSet()
            val bgTopAnimator = AnimationFactory.createFadeIn(binding.miniHomeBgTop)
            val bgBodyAnimator = AnimationFactory.createFadeIn(binding.miniHomeBgBody)
            val iconsAnimator = AnimationFactory.createHaloIntro(binding).apply {
                startDelay = 200
            }
            val textAnimator = AnimationFactory.createHaloLoop(binding).apply {
                startDelay = 200
            }
            animatorSet.playTogether(bgTopAnimator, bgBodyAnimator, iconsAnimator, textAnimator)
            AnimationFactory.fadeInSet = animatorSet
            AnimationFactory.fadeInSet.start()
        } else {
            // introSet is cancelled here too but is not replaced by either branch.
            AnimationFactory.introSet.cancel()
            AnimationFactory.fadeInSet.cancel()
            AnimationFactory.fadeOutSet.cancel()
            val animatorSet = AnimatorSet()
            val views = AnimationFactory.collectHalos(binding)
            val viewsAnimator = AnimatorSet()
            // Each halo from collectHalos gets a 333 ms rotation from 0 to 97 degrees, a scale
            // from 1.67 to 4.92 and a fade from 1 to 0; play adds every item without ordering, so
            // all halos start together.
            for (view in views) {
                // Rotate and scale each view while fading it out
                val transformAnimator = AnimatorSet().apply {
                    duration = 333
                    interpolator = com.garberex.appcompat.animation.COUIOutEaseInterpolator()
                    startDelay = 0
                    playTogether(
                        ObjectAnimator.ofFloat(view, "rotation", 0.0f, 97.0f),
                        ObjectAnimator.ofFloat(view, "scaleX", 1.67f, 4.92f),
                        ObjectAnimator.ofFloat(view, "scaleY", 1.67f, 4.92f)
                    )
                }
                val alphaAnimator = AnimatorSet().apply {
                    duration = 333
                    interpolator = com.garberex.appcompat.animation.COUIMoveEaseInterpolator()
                    startDelay = 0
                    play(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f))
                }
                val itemAnimator = AnimatorSet()
                itemAnimator.playTogether(transformAnimator, alphaAnimator)
                viewsAnimator.play(itemAnimator)
            }
            // The backgrounds fade out 200 ms after the halos start, and the whole set is stored
            // in fadeOutSet for later cancellation.
            val bgTopAnimator = AnimationFactory.createFadeOut(binding.miniHomeBgTop).apply {
                startDelay = 200
            }
            val bgBodyAnimator = AnimationFactory.createFadeOut(binding.miniHomeBgBody).apply {
                startDelay = 200
            }
            animatorSet.playTogether(viewsAnimator, bgTopAnimator, bgBodyAnimator)
            AnimationFactory.fadeOutSet = animatorSet
            AnimationFactory.fadeOutSet.start()
        }
    }


    companion object {
        private const val TAG = "CarControlDetailFragment"

        /**
         * Shows the error message in the status text for digital key cars, otherwise the subtitle
         */
        private fun updateStatusTitle(baseFragment: CarControlDetailFragment) {
            // homeModel is read from the binding, not from a view model, so the same code serves
            // both modes; a null model leaves the status text null.
            val homeModel = baseFragment.binding.homeModel
            val statusTv = baseFragment.binding.statusText
            // maxLines 4 takes the plain errorMessage property, any other value the observable
            // subtitle.
            statusTv.text = if (homeModel?.maxLines == 4) {
                homeModel.errorMessage
            } else {
                // Use subtitle content
                homeModel?.subtitle?.get()
            }
        }

        private fun updateConnectionIcons(
            baseFragment: CarControlDetailFragment,
            exportCarStatus: ExportCarStatus) {
            // In sell mode miniHomeViewModel is null, so homeModel is null and isCloudType reads
            // as not true, leaving only isSupportBluetoothControl to decide.
            val homeModel = baseFragment.miniHomeViewModel?.let {
                baseFragment.miniHomeViewModel?.homeModel
            }
            // Precedence: maxLines 4 hides both icons, then a cloud-type car hides both, then
            // Bluetooth support shows both; any other case hides both.
            if (baseFragment.miniHomeViewModel != null && homeModel != null &&
                homeModel.maxLines == 4) {
                // Hide network and bluetooth icons
                baseFragment.binding.netStatusIcon.visibility = View.GONE
                baseFragment.binding.bluetoothStatusIcon.visibility = View.GONE
            } else if (baseFragment.miniHomeViewModel?.carInfo?.isCloudType == true) {
                // Hide network and bluetooth icons
                baseFragment.binding.netStatusIcon.visibility = View.GONE
                baseFragment.binding.bluetoothStatusIcon.visibility = View.GONE
            } else if (exportCarStatus.isSupportBluetoothControl) {
                // Show network and bluetooth icons
                baseFragment.binding.netStatusIcon.visibility = View.VISIBLE
                baseFragment.binding.bluetoothStatusIcon.visibility = View.VISIBLE

                // The network icon shows connected only when both isNetConnected and isConnected
                // hold, while the Bluetooth icon depends on isBluetoothConnected alone.
                if (exportCarStatus.isNetConnected && exportCarStatus.isConnected) {
                    baseFragment.binding.netStatusIcon.setImageResource(R.drawable.net_connected_mini)
                } else {
                    baseFragment.binding.netStatusIcon.setImageResource(R.drawable.net_not_connected_mini)
                }

                if (exportCarStatus.isBluetoothConnected) {
                    baseFragment.binding.bluetoothStatusIcon.setImageResource(R.drawable.bluetooth_connected_mini)
                } else {
                    baseFragment.binding.bluetoothStatusIcon.setImageResource(R.drawable.bluetooth_not_connected_mini)
                }
            } else {
                baseFragment.binding.netStatusIcon.visibility = View.GONE
                baseFragment.binding.bluetoothStatusIcon.visibility = View.GONE
            }
        }
    }
}
