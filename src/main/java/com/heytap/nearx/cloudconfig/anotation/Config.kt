package com.heytap.nearx.cloudconfig.anotation

/**
 * Read at runtime from the class; an empty configCode and type 0 are the defaults.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Config(
    /**
     * configuration item code
     */
    val configCode: String = "",
    /**
     *  the type of config
     */
    val type: Int = 0
)
