package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.utils.LogUtils2
import android.graphics.drawable.Drawable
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
        LogUtils2.logInfo("OpenCarAppDialog", "onResourceReady:" + helper.companyInfo.companyImg)
        helper.dialog?.D = helper.toCircleBitmap(drawable)
        helper.dialog?.t()
    }

    /**
     * Clearing only logs. The dialog keeps its current image.
     */
    override fun f(placeholder: Drawable?) {
        LogUtils2.logInfo("OpenCarAppDialog", "onLoadCleared:" + helper.companyInfo.companyImg)
    }
}
