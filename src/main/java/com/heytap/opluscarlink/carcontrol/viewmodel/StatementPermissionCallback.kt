/*
 * Handles the outcome of a digital key permission request for StatementViewModel. A failure posts
 * the error message and closes the statement screen. A success releases car control, closes the
 * screen and opens the Bluetooth pairing activity with the key and company identifiers. State
 * changes go through the view model's LiveData with postValue, so the callback may run on any
 * thread.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.heytap.opluscarlink.carcontrol.view.BluetoothPairActivity
import com.heytap.opluscarlink.carcontrol.view.StatementActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2

class StatementPermissionCallback(val viewModel: StatementViewModel, val param: ChannelStatementParam?, val context: Context, val digitalKeyId: String?) :
    ResultCallback<Any?> {
    override fun onError(e: Throwable?) {
        LogUtils2.logErrorLong("StatementViewModel", "requestPermissions onError:${e?.message}")
        viewModel.resultLiveData.postValue(e?.message)
        viewModel.uiStateLiveData.postValue(StatementActivity.UIState.FINISH)
    }

    override fun onResult(t: Any?) {
        var callbackResult = t as Void?
        LogUtils2.logDebugLong("StatementViewModel", "requestPermissions onResult")
        viewModel.releaseCarControl(param, true)
        viewModel.uiStateLiveData.postValue(StatementActivity.UIState.FINISH)
        val intent = Intent()
        intent.setComponent(ComponentName(context, BluetoothPairActivity::class.java))
        intent.putExtra("digitalKeyId", digitalKeyId)
        intent.putExtra("companyId", param?.companyId)
        // Required because the context may be the Application rather than an Activity, and
        // starting an activity from a non-Activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("key_car_name", "")
        intent.putExtra("key_type", "")
        com.heytap.opluscarlink.commonlayer.utils.ComponentUtils.startActivitySafely(context, intent)
    }
}
