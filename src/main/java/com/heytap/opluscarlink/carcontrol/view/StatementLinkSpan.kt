/*
 * A highlighted clickable text span that, after the base highlight handling, runs the statement
 * action at index; a null list or a null entry makes the click do nothing.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.view.View
import app.textlinks.HighlightClickableSpan

class StatementLinkSpan(context: Context, val statements: ArrayList<StatementActivity.ClickAction?>?, val index: Int) : HighlightClickableSpan(context) {
    override fun onClick(widget: View) {
        super.onClick(widget)
        statements?.get(index)?.execute()
    }
}
