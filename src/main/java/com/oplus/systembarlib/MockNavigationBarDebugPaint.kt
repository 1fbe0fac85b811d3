/*
 * Lazily creates a single default Paint that is shared within this module.
 */
package com.oplus.systembarlib

import android.graphics.Paint

internal val MockNavigationBarDebugPaint =
    lazy { Paint() }
