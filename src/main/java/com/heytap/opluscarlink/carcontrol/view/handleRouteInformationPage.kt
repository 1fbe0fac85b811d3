/*
 * Opens ManageCarActivity with the given source and finishes this activity. When the user is not
 * logged in, a statistics event carrying the source is uploaded first.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

suspend fun ControlRouterActivity.handleRouteInformationPage(
    source: String,
) {
    if (!isLogin()) {
        val map = HashMap<String, String>()
        map["source"] = source
        StatisticsUtils.upload(
            "3039605",
            "303960503",
            map
        )
    }
    // withContext suspends the caller until the start call and finish have run on Main.
    withContext(Dispatchers.Main) {
        val intent = Intent()
        intent.putExtra("source", source)
        // CLEAR_TOP reuses an existing ManageCarActivity in the task by clearing the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.setComponent(
            ComponentName(
                this@handleRouteInformationPage,
                ManageCarActivity::class.java
            )
        )
        ComponentUtils.startActivitySafely(this@handleRouteInformationPage, intent)
        this@handleRouteInformationPage.finish()
    }
}
