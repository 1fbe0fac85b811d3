package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.net.Uri
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Hands a card's request on: the card's info is the link of the page it asks for.
 */
object CardDispatcher {
    private const val TAG = "CardDispatcher"

    fun dispatch(type: Int, info: String?, activity: Activity) {
        LogUtils2.logDebugLong(TAG, "dispatch type:$type, info:$info")
        if (!info.isNullOrEmpty()) {
            ComponentUtils.startActivityByUri(activity, Uri.parse(info))
        }
        activity.finish()
    }
}
