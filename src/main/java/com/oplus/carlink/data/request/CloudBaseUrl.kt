package com.oplus.carlink.data.request

import android.content.Context
import app.CarStatusUtils

/**
 * Where the car cloud API lives. The code names one placeholder host per client; a setting (the
 * system property "carlink.cloud.base_url", else the "cloud_base_url" entry of the
 * "carlink_cloud" SharedPreferences) points every client at another server instead.
 */
object CloudBaseUrl {
    const val PROPERTY = "carlink.cloud.base_url"
    const val SP_NAME = "carlink_cloud"
    const val SP_KEY = "cloud_base_url"

    fun resolve(defaultUrl: String): String {
        val configured = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }
            ?: runCatching {
                CarStatusUtils.applicationContext
                    .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .getString(SP_KEY, null)
            }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: return defaultUrl
        // Retrofit wants the base URL to end with '/'.
        return if (configured.endsWith("/")) configured else "$configured/"
    }
}
