/*
 * Routes the capability value returned for a car: a null value or a clear bit 0 sends the user to
 * the unsupported-model screen, and otherwise bit 1 decides between requesting digital key
 * permissions and that same screen.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.app.Application
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2

class SupportCapacityCallback(val viewModel: StatementViewModel, application: Application, val param: ChannelStatementParam) :
    ResultCallback<Any?> {

    private val context = application

    override fun onError(e: Throwable?) {
    }

    override fun onResult(t: Any?) {
        var capacity = t as Int?

        LogUtils2.logDebugLong("StatementViewModel", "getSupportCapacity:$capacity")
        // Both capability bits 0 and 1 must be set to continue
        if (capacity == null || capacity and (0x1 shl 0) != (0x1 shl 0)) {
            viewModel.startNotSupportCarModelActivity(2, context)
        } else if (capacity and (0x1 shl 1) == (0x1 shl 1)) {
            viewModel.requestDigitalKeyPermissions(context, param)
        } else {
            viewModel.startNotSupportCarModelActivity(2, context)
        }
    }
}
