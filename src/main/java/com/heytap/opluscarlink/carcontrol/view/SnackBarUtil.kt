package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.garberex.appcompat.snackbar.COUISnackBar

/** Builds the screens' snack bars. */
object SnackBarUtil {
    /**
     * A bar under [view] with [message] and the action [actionName], kept until dismissed; the
     * action runs [listener]. Not shown yet.
     */
    @JvmStatic
    fun getSnackBarDigitalIn(
        view: View,
        message: String?,
        actionName: String?,
        listener: View.OnClickListener
    ): COUISnackBar = COUISnackBar.make(view, message.orEmpty(), 0).apply {
        setOnAction(actionName, listener)
    }
}
