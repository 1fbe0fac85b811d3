package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.oplus.carlink.domain.entity.common.JumpErrorCode

/** Typed reads of the extras the screens are started with (API 33's typed overloads). */
object IntentCompatUtils {
    /** The error code [JumpErrorCodeActivity.ErrorCodeLauncher] puts under "KEY_STANDBY_CAR". */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    @JvmStatic
    fun getJumpErrorCode(intent: Intent): JumpErrorCode? =
        intent.getSerializableExtra("KEY_STANDBY_CAR", JumpErrorCode::class.java)
}
