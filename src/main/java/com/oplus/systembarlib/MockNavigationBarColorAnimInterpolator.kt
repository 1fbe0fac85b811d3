/*
 * Lazily builds one easing curve with control points (0.33, 0) and (0.67, 1), shared module-wide.
 */
package com.oplus.systembarlib

import android.view.animation.PathInterpolator

internal val MockNavigationBarColorAnimInterpolator =
    lazy { PathInterpolator(0.33f, 0f, 0.67f, 1f) }
