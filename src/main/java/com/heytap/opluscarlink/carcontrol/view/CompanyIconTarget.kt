package com.heytap.opluscarlink.carcontrol.view

import android.graphics.drawable.Drawable
import com.garberex.appcompat.preference.COUIJumpPreference

class CompanyIconTarget : d2.c_2<Drawable> {

    val preference: COUIJumpPreference
    val fragment: AddCarPreferenceFragment

    /**
     * size is used as both width and height.
     */
    constructor(size: Int, preference: COUIJumpPreference, fragment: AddCarPreferenceFragment) : super(
        size,
        size
    ) {
        this.preference = preference
        this.fragment = fragment
    }

    override fun c(errorDrawable: Drawable?) {
        // On error and on clear the preference shows the fragment's default icon, which may be
        // null.
        preference.L(fragment.defaultIconDrawable.value as Drawable?)
    }

    override fun g(resource: Any) {
        val drawable = resource as Drawable
        // The loaded drawable replaces the icon directly.
        preference.L(drawable)
    }

    override fun f(placeholder: Drawable?) {
        preference.L(fragment.defaultIconDrawable.value as Drawable?)
    }
}
