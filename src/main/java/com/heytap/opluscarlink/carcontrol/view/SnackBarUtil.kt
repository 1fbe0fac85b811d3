package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.garberex.appcompat.snackbar.COUISnackBar

/** Builds the screens' snack bars. */
object SnackBarUtil {
    /**
     * A bar under [view] with [message] and the action [actionName], kept until dismissed; the
     * action hands the clicked view, [actionName] and [packageName] to [onAction]. Not shown yet.
     */
    @JvmStatic
    fun getSnackBarDigitalIn(
        view: View,
        message: String?,
        actionName: String?,
        packageName: String,
        onAction: (View, String?, String) -> Unit
    ): COUISnackBar = COUISnackBar.make(view, message.orEmpty(), 0).apply {
        setOnAction(actionName) { onAction(it, actionName, packageName) }
    }
}
