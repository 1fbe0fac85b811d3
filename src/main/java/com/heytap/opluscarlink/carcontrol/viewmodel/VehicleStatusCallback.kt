/*
 * Reacts to the vehicle status query: any result, whatever its value, moves on to requesting
 * digital key permissions. An error is mapped by numeric code to the unsupported-model screen, a
 * Bluetooth toast, or nothing.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2
import app.CarStatusUtils

class VehicleStatusCallback(val viewModel: StatementViewModel, application: Application, val param: ChannelStatementParam):
    ResultCallback<Any?> {

    private val context = application

    override fun onError(e: Throwable?) {
        LogUtils2.logErrorWithThrowable("StatementViewModel", "getVehicleStatus.onError($e)", e)
        // The error message itself carries the code; a null or non-numeric message gives null and
        // falls to the silent else branch, while "30029" parses to 30029 and shows the toast.
        val msg = e?.message?.toIntOrNull()
        when (msg){
            30025 -> {
                viewModel.startNotSupportCarModelActivity(2, context)
            }
            // Bluetooth is off
            30029 -> {
                CarStatusUtils.showToastMessage(context.getString(R.string.bluetooth_is_not_turned_on_car_control_function_is_not_available))
            }
            else -> {

            }
        }
    }

    override fun onResult(t: Any?) {
        var status = t as Int?

        viewModel.requestDigitalKeyPermissions(context, param)
    }
}
