/*
 * Looks up a child view by id lazily on first use, unsynchronized.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.view.View
import androidx.annotation.IdRes

fun <T : View> View.bindView(@IdRes id: Int) =
    lazy(LazyThreadSafetyMode.NONE) { requireViewById<T>(id) }
