package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

/**
 * The in-page loading layer (rl_loading): shown over the page while data loads.
 */
class LoadingDialogHelper(private val loadingLayout: RelativeLayout?) {

    fun show(context: Context) {
        loadingLayout?.visibility = View.VISIBLE
    }

    fun dismiss() {
        loadingLayout?.visibility = View.GONE
    }

    fun hide() = dismiss()
}
