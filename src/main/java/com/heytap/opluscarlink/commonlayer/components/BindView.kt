package com.heytap.opluscarlink.commonlayer.components

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

/**
 * Looks the view up on first read, so read it only after the content view is set.
 */
fun <T : View> Activity.bindView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { requireViewById<T>(id) }
