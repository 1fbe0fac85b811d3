package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import androidx.preference.Preference
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide target of an ability row's icon: the loaded drawable becomes the preference's icon.
 */
class IconTarget(private val preference: Preference) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        preference.icon = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        preference.icon = placeholder
    }
}
