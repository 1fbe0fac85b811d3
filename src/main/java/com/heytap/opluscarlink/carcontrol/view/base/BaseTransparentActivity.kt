/*
 * Activity base class that uses a system bar reset style and a fixed transparent layout, and plays
 * a push-down and zoom-fade transition when it finishes.
 */
package com.heytap.opluscarlink.carcontrol.view.base

import android.os.Bundle
import com.heytap.opluscarlink.R
import com.oplus.systembarlib.SystemBarStyle
import systembar.style.SystemBarResetTask

abstract class BaseTransparentActivity : BaseActivity() {

    override fun createSystemBarStyle(): SystemBarStyle {
        return SystemBarResetTask(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transparent)
    }

    override fun finish() {
        super.finish()
        // The transition is set right after super.finish() so that it applies to this closing.
        overridePendingTransition(R.anim.push_down_enter, R.anim.zoom_fade_exit)
    }
}
