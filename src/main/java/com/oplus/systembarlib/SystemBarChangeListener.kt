package com.oplus.systembarlib

import androidx.core.view.WindowInsetsCompat

/**
 * System bar change listener
 */
interface SystemBarChangeListener {
    /**
     * System bar changed
     */
    fun onWindowInsetsChanged(insets: WindowInsetsCompat)
}
