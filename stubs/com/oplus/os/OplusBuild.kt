// Stand-in for the phone OS's build-info class com.oplus.os.OplusBuild (system framework, no registry serves it).
// Reads the OS version numbers from system properties; a plain Android host has none and reports 0.
package com.oplus.os

import android.os.SystemProperties

object OplusBuild {
    object VERSION {
        @JvmField
        val SDK_VERSION: Int = SystemProperties.getInt("ro.build.version.oplus.api", 0)
    }

    @JvmStatic
    fun getOplusOSVERSION(): Int = SystemProperties.getInt("ro.build.version.oplusrom.code", 0)
}
