/*
 * Turns a status code into a StatusActionItem, shows it in the abnormal-status view or hides it,
 * and handles a tap on that view with a recovery action chosen by status code. The owner sets
 * context, statusView, both view models and bluetoothAdapter; each is nullable, and when one is
 * missing the branches that need it do nothing. A tap reaches handleAbnormalStatusClickEvent,
 * which uses a when on the code to pick an action. Actions that need Bluetooth go through
 * handleBluetoothOpenEvent, which runs them at once or asks the detail view model to open
 * Bluetooth. Many branches end by refreshing the car status or by posting a follow-up
 * StatusActionItem to abnormalInfoLiveData.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.heytap.msp.sdk.core.BleStatusTask
import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.heytap.opluscarlink.ConnectRequestAdapter
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import controltask.DelayedCarControlTask
import app.CarStatusUtils
import app.status.StatusActionItem
import com.heytap.opluscarlink.R

/**
 * Wrapper for handling abnormal status views and actions
 */
class AbnormalStatusViewWrapper {
    /**
     * Needed to start activities; when it is null, the settings, add-car, URL, market and rebind
     * branches do nothing.
     */
    var context: Context? = null
    var statusView: AbnormalStatusViewOneSpaceImpl? = null
    var bluetoothPairViewModel: BluetoothPairViewModel? = null
    var carControlViewModel: CarControlDetailViewModel? = null

    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * The status code shown last; it is set only for codes other than 0 and 22200.
     */
    var abnormalStatus = 0

    /**
     * Builds the item with an empty string as the last argument and shows it, so status 0 ends in
     * hideAbnormalView.
     */
    fun showAbnormalStatus(status: Int) {
        showAbnormalView(CarStatusUtils.getStatusActionItem(status, ErrorCodeManager.getInstance(), ""))
    }

    fun showAbnormalView(statusAction: StatusActionItem) {
        // 0 and 22200 mean there is nothing abnormal to show
        if (statusAction.status == 0 || statusAction.status == 22200) {
            hideAbnormalView()
            return
        }
        // This is stored before the statusView check, so the code is kept even when no view is
        // attached.
        abnormalStatus = statusAction.status
        LogUtils2.logInfo(TAG, "showAbnormalView:$abnormalStatus")
        // With no view attached the method returns here, before abnormalVisible is set, so the
        // view model flag keeps its old value.
        val abnormalView = statusView ?: return
        if (abnormalStatus == 0 && abnormalView != null) {
            abnormalView.view?.visibility = View.GONE
        }
        // Mirrors the view's visibility into the view model; hideAbnormalView sets the flag back
        // to false.
        carControlViewModel?.statusInfoHolder?.abnormalVisible?.set(true)
        // The listener is built with the item and with this wrapper, so it can reach the click
        // handling below.
        val listener = MultiActionClickListener(0, statusAction, this)
        val shownView = abnormalView!!
        LogUtils2.logDebugLong("AbnormalStatusViewOneSpaceImpl", "showAbnormalView statusAction=$statusAction")
        // The item's title and desc are shown with one fixed abnormal-status icon for every code.
        shownView.showAbnormalView(
            statusAction.title,
            statusAction.desc,
            R.drawable.ic_abnormal_status,
            listener
        )
    }

    /**
     * Clears both the view and the view model flag; it runs for codes 0 and 22200 and before some
     * recovery actions.
     */
    fun hideAbnormalView() {
        statusView?.view?.visibility = View.GONE
        carControlViewModel?.statusInfoHolder?.abnormalVisible?.set(false)
    }

    /**
     * Codes that need Bluetooth pass a type (3, 1 or 2) to handleBluetoothOpenEvent, and their
     * block runs only if the adapter is already on. Codes not listed go to else, which refreshes
     * the car status and posts the item for 22201.
     */
    fun handleAbnormalStatusClickEvent(status: Int, statusAction: StatusActionItem) {
        LogUtils2.logInfo(TAG, "handleAbnormalStatusClickEvent:$status")
        when (status) {
            22004 -> {
                handleBluetoothOpenEvent(3) {
                    hideAbnormalView()
                    carControlViewModel?.getCarId2()?.let { carControlViewModel?.updateCarStatus(it, true) }
                }
            }

            22005,
            22020 -> {
                // Starts pairing with true and posts the 22021 item as the next abnormal state
                // right away, without waiting for the pairing result.
                handleBluetoothOpenEvent(1) {
                    bluetoothPairViewModel?.startBluetoothPair(carControlViewModel?.getCarId2(), true)
                    carControlViewModel?.apply {
                        abnormalInfoLiveData.postValue(
                            CarStatusUtils.getStatusActionItem(22021, ErrorCodeManager.getInstance(), "")
                        )
                    }
                }
            }

            22018,
            22019 -> {
                // Same pairing call as the non-RKE path of 22000/22006/22011, with false as the
                // second argument.
                handleBluetoothOpenEvent(2) {
                    bluetoothPairViewModel?.startBluetoothPair(carControlViewModel?.getCarId2(), false)
                }
            }

            // Hides the view and refreshes the status; only if a pairing view model is set does it
            // open the system app-details settings page for a fixed package.
            22012 -> {
                hideAbnormalView()
                context?.let { ctx ->
                    carControlViewModel?.apply {
                        getCarId2()?.let { updateCarStatus(it, true) }
                    }
                    if (bluetoothPairViewModel != null) {
                        val intent = Intent().apply {
                            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            data = Uri.parse("package:com.oplus.cardigitalkey")
                        }
                        ctx.startActivity(intent)
                    }
                }
            }

            22000,
            22006,
            22011 -> {
                // Cars that only support RKE go through the car control center instead of Bluetooth pairing
                val exportCarStatus = carControlViewModel?.carStatusLiveData?.value?.exportCarStatus
                if (exportCarStatus != null && exportCarStatus.isOnlySupportRke) {
                    // Without a car id the handler ends with no action.
                    val carId = carControlViewModel?.getCarId2() ?: return
                    // Here the status is one of 22000, 22006 or 22011: 22011 sends
                    // DelayedCarControlTask with 2, and the other two send ConnectRequestAdapter
                    // with 0.
                    if (status != 22000 && status != 22006) {
                        if (status != 22011) {
                            return
                        }
                        // Success and error both refresh the car status, so the screen is checked
                        // again whatever the outcome.
                        val callback = object : CarControlCallback<Void> {
                            override fun onResult(result: Void?) {
                                carControlViewModel?.updateCarStatus(carId, true)
                            }

                            override fun onError(
                                errorCode: Int,
                                errorMsg: String,
                                additionalInfo: String
                            ) {
                                carControlViewModel?.updateCarStatus(carId, true)
                            }
                        }
                        CarLinkCarControlCenter.safeCall(callback, DelayedCarControlTask(carId, callback, 2))
                        return
                    }
                    val callback = object : CarControlCallback<Void> {
                        override fun onResult(result: Void?) {
                            carControlViewModel?.updateCarStatus(carId, true)
                        }

                        override fun onError(
                            errorCode: Int,
                            errorMsg: String,
                            additionalInfo: String
                        ) {
                            carControlViewModel?.updateCarStatus(carId, true)
                        }
                    }
                    CarLinkCarControlCenter.safeCall(callback, ConnectRequestAdapter(0, carId, callback))
                    return
                }
                // Reached when the car is not RKE-only or its status is not loaded; pairing starts
                // with false once Bluetooth is on.
                handleBluetoothOpenEvent(2) {
                    bluetoothPairViewModel?.startBluetoothPair(carControlViewModel?.getCarId2(), false)
                }
            }

            // Runs a BleStatusTask for the current car; success and error both refresh the status.
            // Nothing happens without a car id.
            22209 -> {
                carControlViewModel?.getCarId2()?.let { carId ->
                    val callback = object : CarControlCallback<Void> {
                        override fun onResult(result: Void?) {
                            carControlViewModel?.updateCarStatus(carId, true)
                        }

                        override fun onError(
                            errorCode: Int,
                            errorMsg: String,
                            additionalInfo: String
                        ) {
                            carControlViewModel?.updateCarStatus(carId, true)
                        }
                    }
                    CarLinkCarControlCenter.safeCall(callback, BleStatusTask(carId, callback))
                }
            }

            // The error report is sent only when a view model is set, and the rebind uses that
            // same view model; with no context neither happens.
            6005 -> {
                context?.let { ctx ->
                    if (carControlViewModel != null) {
                        CarControlDetailViewModel.reportCarErrorDcs(status, true)
                    }
                    carControlViewModel?.reBindCar(ctx)
                }
            }

            5001,
            5200 -> {
                context?.let { ctx ->
                    if (carControlViewModel != null) {
                        CarControlDetailViewModel.reportCarErrorDcs(status, true)
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP means an add-car screen already in the task is
                    // brought forward and the activities above it are closed, instead of a new
                    // copy being stacked.
                    if (carControlViewModel != null) {
                        val intent = Intent().apply {
                            putExtra("source", "car_app")
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            component = ComponentName(ctx, AddCarActivity::class.java)
                        }
                        ComponentUtils.startActivitySafely(ctx, intent)
                    }
                }
            }

            // Handled the same way as 6005: report the error, then rebind.
            1004,
            5201 -> {
                context?.let { ctx ->
                    if (carControlViewModel != null) {
                        CarControlDetailViewModel.reportCarErrorDcs(status, true)
                    }
                    carControlViewModel?.reBindCar(ctx)
                }
            }

            // Only starts login; the car status is not refreshed here.
            10002 -> {
                carControlViewModel?.login()
            }

            // Needs a context, a non-null action URL and a view model; if any is missing it
            // returns without a word.
            7001 -> {
                val ctx = context ?: return
                val url = statusAction.action ?: return
                val viewModel = carControlViewModel ?: return
                try {
                    val intent = Intent()
                    intent.data = Uri.parse(url)
                    // NEW_TASK lets the start work even when context is not an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ctx.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    LogUtils2.logError("CarControlDetailViewModel", "url is wrong, just goto carApp!!")
                    viewModel.reBindCar(ctx)
                }
            }

            6001 -> {
                // extraData is used as the package name for the half-screen market detail page.
                val packageName = statusAction.extraData
                LogUtils2.logInfo(TAG, "showInstallApp:$packageName")
                context?.let { ComponentUtils.openMarketDetail(it, packageName, MarketDisplayType.HALF_SCREEN) }
            }

            // Same as the else branch: refresh the status and post the 22201 item.
            6003 -> {
                carControlViewModel?.apply {
                    getCarId2()?.let { updateCarStatus(it, true) }
                    abnormalInfoLiveData.postValue(
                        CarStatusUtils.getStatusActionItem(22201, ErrorCodeManager.getInstance(), "")
                    )
                }
            }

            22206 -> {
                // The context is cast to Activity, so this branch needs the wrapper's context to
                // be an Activity.
                context?.let { ctx ->
                    TORDERENDigitalKeyManager.showUserAgreement(ctx as Activity, 0)
                }
            }

            else -> {
                carControlViewModel?.apply {
                    getCarId2()?.let { updateCarStatus(it, true) }
                    abnormalInfoLiveData.postValue(
                        CarStatusUtils.getStatusActionItem(22201, ErrorCodeManager.getInstance(), "")
                    )
                }
            }
        }
    }

    /**
     * With no adapter it only logs. When Bluetooth is off it posts type to bluetoothOpenLiveData;
     * callback is not stored, so it never runs later from here.
     */
    fun handleBluetoothOpenEvent(type: Int, callback: () -> Unit) {
        val adapter = bluetoothAdapter ?: run {
            LogUtils2.logError(TAG, "not support bluetooth")
            return
        }
        if (adapter.isEnabled) {
            callback.invoke()
        } else {
            LogUtils2.logInfo(TAG, "handleBluetoothOpenEvent:$type")
            carControlViewModel?.bluetoothOpenLiveData?.postValue(type)
        }
    }

    companion object {
        const val TAG = "AbnormalStatusViewWrapper"
    }
}
