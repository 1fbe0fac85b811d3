/*
 * Receives a drawable from the image loader and pushes it into a dialog builder: a ready resource
 * is stored as the builder's imageDrawable and updateImage is called, while a clear only logs and
 * leaves the current image in place.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.CoUIAlertDialogBuilder
import imageloader.ImageLoadTarget

/**
 * Target for loading a drawable.
 *
 **/
class DrawableLoadTarget(private val host: CoUIAlertDialogBuilder) :
    ImageLoadTarget<Drawable>() {
    override fun onLoadCleared(placeholder: Drawable?) {
        LogUtils2.logDebugLong("CommonDialogActivity", "Image load cleared")
    }

    override fun onResourceReady(resource: Any?) {
        host.imageDrawable = resource as Drawable?
        host.updateImage()
    }
}
