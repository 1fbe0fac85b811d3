/*
 * Takes the company image loaded by Glide, rounds it through the helper's toCircleBitmap and hands
 * it to the helper's dialog, calling updateImage so the dialog redraws. With no dialog the result
 * is only logged, and a cleared load is only logged, leaving the last image in place.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.oplus.carlink.domain.utils.LogUtils2

class CompanyImageTarget : CustomTarget<Drawable> {
    val helper: OpenCarAppDialogHelper

    constructor(helper: OpenCarAppDialogHelper) : super() {
        this.helper = helper
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val drawable = resource
        val helper = this.helper
        LogUtils2.logInfo("OpenCarAppDialog", "onResourceReady:" + helper.companyInfo.companyImg)
        helper.dialog?.imageDrawable = helper.toCircleBitmap(drawable)
        helper.dialog?.updateImage()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        LogUtils2.logInfo("OpenCarAppDialog", "onLoadCleared:" + helper.companyInfo.companyImg)
    }
}
