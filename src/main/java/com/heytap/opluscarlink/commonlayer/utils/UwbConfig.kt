package com.heytap.opluscarlink.commonlayer.utils

/**
 * Whether the providers that serve the car-connection apps (OCar, digital-key framework) answer
 * their calls. On unless switched off for this process.
 */
object UwbConfig {
    @Volatile
    private var enable = true

    @JvmStatic
    fun getEnable(): Boolean = enable

    @JvmStatic
    fun setEnable(value: Boolean) {
        enable = value
    }
}
