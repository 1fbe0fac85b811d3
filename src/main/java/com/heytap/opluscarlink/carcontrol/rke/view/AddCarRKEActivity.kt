/*
 * Runs an add-car flow behind a non-cancellable loading dialog, driven by the bind view model's
 * status codes. The company info list must arrive before the car info model is registered as a
 * control callback and asked for car info. Statuses 5 and 10 start binding, 11 reports success and
 * requests car info again, and 3 reports failure and closes. Each car info result either ends the
 * screen with a toast or opens the control detail screen, depending on whether the bind status is
 * 11. Both extras are read once from the intent and reused by every step.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.rke.viewmodel.RKEBindCarViewModel
import com.heytap.opluscarlink.carcontrol.rke.viewmodel.RKECarInfoViewModel
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.CompanyInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.ProgressDialogHelper
import java.util.concurrent.atomic.AtomicBoolean

class AddCarRKEActivity : BaseTransparentActivity(){

    private var digitalKeyId: String? = null
    private var companyId: String? = null
    internal var loadingDialog2: AlertDialog? = null
    /**
     * Flips to true on the first launchCarControlDetail call, so the detail screen opens at most
     * once even though status 2 and the car info observer can both reach it.
     */
    private val isProcessing = AtomicBoolean(false)
    private val isTransparent = true
    private var bindCarViewModel: RKEBindCarViewModel? = null
    private var carInfoViewModel: RKECarInfoViewModel? = null
    private var companyInfoViewModel: CompanyInfoViewModel? = null

    companion object {
        /**
         * Result code sent with a successful bind notification; the failure branch sends -1
         * instead.
         */
        const val INITIAL_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo("AddCarRKEActivity", "onCreate.")
        val application: Application = this.application
        companyInfoViewModel =
            ViewModelProvider(this, CarControlModelFactory.getInstance(application)).get(
                CompanyInfoViewModel::class.java
            )
        val application2: Application = this.application
        bindCarViewModel =
            ViewModelProvider(this, CarControlModelFactory.getInstance(application2)).get(
                RKEBindCarViewModel::class.java
            )
        val application3: Application = this.application
        carInfoViewModel =
            ViewModelProvider(this, CarControlModelFactory.getInstance(application3)).get(
                RKECarInfoViewModel::class.java
            )
        // Because setCancelable(false) is set, the dialog stays up until it is dismissed in code.
        // Key events go to AddCarRkeKeyListener.
        loadingDialog2 = ProgressDialogHelper(
            this,
            getString(R.string.loading)
        ).show().apply {
            setOnKeyListener(AddCarRkeKeyListener(this@AddCarRKEActivity))
            setCancelable(false)
        }
        // Either extra may be null. A null digitalKeyId is still passed to bindCar and refreshCar,
        // and only the status 2 branch checks for it.
        digitalKeyId = intent.getStringExtra("digitalKeyId")
        companyId = intent.getStringExtra("companyId")
        LogUtils2.logDebugLong("AddCarRKEActivity", "digitalKeyId : $digitalKeyId ,companyId=$companyId")
        companyInfoViewModel?.loadCompanyInfoList()
        // Any toast message from the company info model aborts the whole flow: the dialog closes,
        // the message shows and the activity finishes.
        companyInfoViewModel?.toastMessage?.observe(this) { msg ->
            loadingDialog2?.dismiss()
            CarStatusUtils.showToast(msg)
            finish()
        }
        bindCarViewModel?.loadData()
        // A null list is ignored, so car info is never requested until a non-null list arrives.
        companyInfoViewModel?.companyInfoList?.observe(this){
            it?.let {
                carInfoViewModel?.let { it1 -> CarControlManager.getInstance().addControlCallback(it1) }
                carInfoViewModel?.updateCarInfo()
            }
        }
        bindCarViewModel?.statusLiveData?.observe(this) {
            LogUtils2.logDebugLong("AddCarRKEActivity", "pageStatus:$it")
            when (it) {
                // Statuses 5 and 10 both start binding with the same key.
                5 -> {
                    bindCarViewModel?.bindCar(digitalKeyId)
                }

                2 -> {
                    val carId = digitalKeyId
                    LogUtils2.logDebugLong("AddCarRKEActivity", "handleChangeCarInfo,carId:$carId")
                    if (carId != null) {
                        launchCarControlDetail()
                    }
                }

                10 -> {
                    bindCarViewModel?.bindCar(digitalKeyId)
                }

                // car bound successfully
                11 -> {
                    LogUtils2.logDebugLong("AddCarRKEActivity", "BIND_CAR_SUCCESS")
                    // The bind event is reported before car info is requested, so the car info
                    // observer below sees status 11 when the update returns.
                    CarControlManager.getInstance()
                        .notifyCarBindOrUnbindEvent(true, INITIAL_CODE, companyId, digitalKeyId)
                    carInfoViewModel?.updateCarInfo()
                }

                // binding the car failed
                3 -> {
                    CarControlManager.getInstance()
                        .notifyCarBindOrUnbindEvent(true,
                            -1,
                            companyId,
                            digitalKeyId
                        )
                    CarStatusUtils.showToastResId(R.string.toast_bind_car_fail)
                    finish()
                    LogUtils2.logDebugLong("AddCarRKEActivity", "BIND_CAR_FAIL")
                }
            }
        }

        carInfoViewModel?.let { model ->
            model.carInfoLiveData.observe(this) {
                // This reads the bind status when car info arrives. For example, car info arriving
                // with status 5 leads to refreshCar rather than navigation.
                val status = bindCarViewModel?.statusLiveData?.value
                if (status == 11) {
                    // The second element of the pair is shown as the toast when the first is
                    // false.
                    if (!it.first) {
                        CarStatusUtils.showToastMessage(it.second)
                        loadingDialog2?.dismiss()
                        finish()
                    } else {
                        // The callback is removed before leaving, so later control events no
                        // longer reach this model.
                        carInfoViewModel?.let { it1 -> CarControlManager.getInstance().removeControlCallback(it1) }
                        launchCarControlDetail()
                        finish()
                    }
                } else {
                    bindCarViewModel?.refreshCar(digitalKeyId)
                }
            }
        }
    }


    /**
     * This always returns true, because isTransparent never changes.
     */
    override fun hasCardBackground(): Boolean {
        return isTransparent
    }


    private fun launchCarControlDetail() {
        // Only the caller that changes the flag from false to true starts the detail screen; later
        // calls do nothing.
        if (isProcessing.compareAndSet(false, true)) {
            CarControlDetailActivity.Launcher.start(
                this,
                carId = digitalKeyId
            )
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed here so it does not outlive the activity's window, and the
        // reference is dropped.
        loadingDialog2?.dismiss()
        loadingDialog2 = null
    }
}
