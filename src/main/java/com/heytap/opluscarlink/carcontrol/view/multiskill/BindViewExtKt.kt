/*
 * Lazily finds a child view by id on first read, then caches it.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.view.View
import kotlin.LazyThreadSafetyMode

/**
 * Unsynchronized lazy, so read it from one thread only.
 */
fun <ViewT : View> View.bindView(idRes: Int) = lazy(LazyThreadSafetyMode.NONE) {
    findViewById<ViewT>(idRes)
}
