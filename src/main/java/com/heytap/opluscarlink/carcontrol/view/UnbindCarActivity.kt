/*
 * Shows a loading dialog, asks UnbindCarViewModel to unbind the car named by the "carId" intent
 * extra, and observes unbindResult. When a status arrives, the activity shows a success or failure
 * toast, closes the dialog and finishes. Back press and onDestroy also dismiss the dialog, so it
 * is closed whichever way the activity ends.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.viewmodel.UnbindCarViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.ProgressDialogHelper

class UnbindCarActivity : BaseTransparentActivity() {

    /**
     * Nulled in onDestroy, so every use goes through a safe call.
     */
    private var loadingDialog3: AlertDialog? = null

    override fun onBackPressed() {
        super.onBackPressed()
        loadingDialog3?.dismiss()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog3 = ProgressDialogHelper(this, getString(R.string.loading)).show()

        // May be null when the extra is absent; it is passed to unbindCar unchanged.
        val carId = intent.getStringExtra("carId")
        val viewModel = ViewModelProvider(
            this,
            CarControlModelFactory.getInstance(application)
        ).get(UnbindCarViewModel::class.java)
        // Observing with this activity as owner ties the observer to its lifecycle.
        viewModel.unbindResult.observe(this, Observer { pageStatus: Int? ->
            LogUtils2.logDebugLong("UnbindCarActivity", "unbindCar,pageStatus:$pageStatus")
            // status 1 means the car was unbound successfully
            val strRes: Int = if (pageStatus != null && pageStatus == 1) {
                R.string.toast_unbind_car_success
            } else {
                R.string.toast_unbind_car_fail
            }
            CarStatusUtils.showToastResId(strRes)
            loadingDialog3?.dismiss()
            finish()
        })
        viewModel.unbindCar(carId)
        LogUtils2.logDebugLong("UnbindCarActivity", "unbindCar,carID:$carId")
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog3?.dismiss()
        loadingDialog3 = null
    }
}
