/*
 * Acts as a statement click action that opens DisclaimersActivity with an explicit component
 * intent built from the permission description activity, starting it through
 * ComponentUtils.startActivitySafely.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils

class DisclaimersNavigator(val activity: PermissionDescriptionActivity) : StatementActivity.ClickAction {
    override fun execute() {
        val disclaimersIntent = Intent()
        disclaimersIntent.setComponent(ComponentName(activity, DisclaimersActivity::class.java))
        ComponentUtils.startActivitySafely(activity, disclaimersIntent)
    }
}
