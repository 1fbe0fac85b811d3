/*
 * Receives a Glide load and puts the result on a COUIJumpPreference as its icon. Failed and
 * cleared loads both fall back to the fragment's defaultIconDrawable, so the row does not keep a
 * drawable that Glide has released.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garberex.appcompat.preference.COUIJumpPreference

class CompanyIconTarget : CustomTarget<Drawable> {

    val preference: COUIJumpPreference
    val fragment: AddCarPreferenceFragment

    /**
     * size is used for both width and height of the requested image.
     */
    constructor(size: Int, preference: COUIJumpPreference, fragment: AddCarPreferenceFragment) : super(
        size,
        size
    ) {
        this.preference = preference
        this.fragment = fragment
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        preference.setIcon(fragment.defaultIconDrawable.value)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        preference.setIcon(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        preference.setIcon(fragment.defaultIconDrawable.value)
    }
}
