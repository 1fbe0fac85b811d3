/*
 * Holds one captured value that each callback casts to a different type: an account callback for
 * the service ticket response, a car management fragment for the click, or a string for the log
 * line. Only the method whose cast matches the stored value can run without a cast failure.
 */
package com.heytap.msp.sdk.core

import android.content.Intent
import androidx.preference.Preference
import com.heytap.msp.sdk.base.common.log.MspLog
import com.heytap.opluscarlink.carcontrol.view.AddCarActivity
import com.heytap.opluscarlink.carcontrol.view.ManageCarFragment
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.common.net.AcNetworkBase
import com.platform.usercenter.movehome.ams.api.AcAccountBackupManager

/**
 * Shared callback holding one captured value: opens the add-car screen on click,
 * forwards a network response and logs a response body.
 */
class CarSettingsHandler constructor(o: Any?) : MspLog.LogInfoCallBack,
    AcNetworkBase.RequestCallBack, Preference.OnPreferenceClickListener {
    val target: Any?
    override fun call(acApiResponse: AcApiResponse?) {
        AcAccountBackupManager.onServiceTicketResponse((target as AcCallback?), acApiResponse)
    }

    /**
     * Opens the add-car screen from the fragment's activity and tags the source extra. It uses
     * request code 10 so the result comes back to this fragment. Returning true marks the click as
     * handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val manageCarFragment: ManageCarFragment = target as ManageCarFragment
        val intent: Intent =
            Intent(manageCarFragment.activity, AddCarActivity::class.java)
        intent.putExtra(
            "source",
            "assistant_screen_settings"
        )
        manageCarFragment.startActivityForResult(intent, 10)
        return true
    }

    override fun toLogStr(): String {
        return "reqBizComp.onResponse body:" + (target as String?)
    }

    init {
        target = o
    }
}
