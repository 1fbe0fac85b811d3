/*
 * Sets up the application process: on creation it runs the app initializer, starts watching the
 * log_switch_type system setting through LogLevelObserver, and logs the build info; on a
 * configuration change it refreshes a theme flag from resources.
 */
package com.heytap.opluscarlink

import android.app.Application
import android.content.res.Configuration
import android.provider.Settings
import app.clientid.ClientIdHelper
import com.oplus.carlink.domain.utils.LogLevelObserver
import com.oplus.carlink.domain.utils.LogUtils2

class CarLinkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.init2(this)
        // Follow changes of the log switch setting
        contentResolver.registerContentObserver(
            Settings.System.getUriFor("log_switch_type"),
            true,
            LogLevelObserver()
        )
        LogUtils2.logInfo("CarLinkApplication", "application version = 1701000; test_env = false")
    }

    /**
     * Reads the immersive-theme boolean for the new configuration into ClientIdHelper.initialized
     * before handing the change to the superclass.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        //自动检测状态栏颜色
        ClientIdHelper.initialized = resources.getBoolean(R.bool.is_immersive_theme)
        val statusbarColor = resources.getBoolean(R.bool.is_status_white)
        super.onConfigurationChanged(newConfig)
    }
}
