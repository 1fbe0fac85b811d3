// Stand-in for the system-bar library's per-screen state (com.oplus.systembarlib.SystemBarState):
// the window whose bars are driven, the log tag and the editor of the bars' behaviour.
package com.oplus.systembarlib

import android.view.Window
import androidx.core.view.WindowCompat

class SystemBarState {
    var window: Window? = null
    var logTag: String = "SystemBarController."
    val editor = Editor()

    inner class Editor {
        /** Behaviour of the bars (WindowInsetsControllerCompat.BEHAVIOR_*). */
        fun setBehavior(behavior: Int) {
            val w = window ?: return
            WindowCompat.getInsetsController(w, w.decorView).systemBarsBehavior = behavior
        }
    }
}
