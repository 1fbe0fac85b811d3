/*
 * Opens DisclaimersActivity when the statement screen's agreement action runs, building an
 * explicit intent with the StatementActivity as context and starting it through
 * ComponentUtils.startActivitySafely.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils

class AgreementClickAction : StatementActivity.ClickAction {

    val activity: StatementActivity

    constructor(activity: StatementActivity) {
        this.activity = activity
    }

    override fun execute() {
        val statementActivity = activity
        val intent = Intent()
        intent.component = ComponentName(statementActivity, DisclaimersActivity::class.java)
        ComponentUtils.startActivitySafely(statementActivity, intent)
    }
}
