/*
 * Makes a text span run the ClickAction stored at its index in a shared list, after the base
 * HighlightClickableSpan handles the click.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.view.View
import app.textlinks.HighlightClickableSpan
import java.util.ArrayList

class StatementClickableSpan : HighlightClickableSpan {

    val items: List<StatementActivity.ClickAction?>?
    val index: Int

    constructor(
        context: Context,
        items: ArrayList<StatementActivity.ClickAction?>?,
        index: Int
    ) : super(context) {
        this.items = items
        this.index = index
    }


    override fun onClick(widget: View) {
        // The base click runs first, then the action; a null list or null entry skips the action,
        // but index must lie within the list.
        super.onClick(widget)
        //执行对应位置的点击事件
        items?.get(this.index)?.execute()
    }
}
