/*
 * Confirms an unbind from a dialog: the URI's param query value is read, an empty or absent value
 * logs a warning and finishes the activity, and otherwise handleRouteUnbindPage runs with it on
 * the Default dispatcher inside the activity's lifecycleScope.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 点击确认解绑
 *
 **/
class RouteUnbindClickListener(private val activity: ControlRouterActivity, private val data: Uri) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val param = data?.getQueryParameter("param")
        if (TextUtils.isEmpty(param)) {
            LogUtils2.logWarning("ControlRouterActivity", "param is empty")
            activity.finish()
            return
        }
        activity.lifecycleScope.launch(Dispatchers.Default) { activity.handleRouteUnbindPage(param) }
    }
}
