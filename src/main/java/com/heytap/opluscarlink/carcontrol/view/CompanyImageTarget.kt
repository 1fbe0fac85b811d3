package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import androidx.activity.b_2
import d2.c_2

class CompanyImageTarget : c_2<Drawable> {
    val helper: OpenCarAppDialogHelper

    constructor(helper: OpenCarAppDialogHelper) : super() {
        this.helper = helper
    }

    /**
     * The image is made round, set on the dialog and redrawn. If no dialog has been built, the
     * result is dropped.
     */
    override fun g(resource: Any) {
        val drawable = resource as Drawable
        val helper = this.helper
        b_2.g("onResourceReady:", helper.companyInfo.companyImg, "OpenCarAppDialog")
        helper.dialog?.D = helper.toCircleBitmap(drawable)
        helper.dialog?.t()
    }

    /**
     * Clearing only logs. The dialog keeps its current image.
     */
    override fun f(placeholder: Drawable?) {
        b_2.g("onLoadCleared:", helper.companyInfo.companyImg, "OpenCarAppDialog")
    }
}
