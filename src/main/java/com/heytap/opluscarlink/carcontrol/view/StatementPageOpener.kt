/*
 * Acts as a statement click action that starts whatever activity handles a fixed implicit action
 * string, going through ComponentUtils.startActivitySafely.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils

class StatementPageOpener(val activity: PermissionDescriptionActivity) : StatementActivity.ClickAction {
    override fun execute() {
        val intent = Intent("com.coloros.bootreg.activity.statementpage")
        ComponentUtils.startActivitySafely(activity, intent)
    }
}
