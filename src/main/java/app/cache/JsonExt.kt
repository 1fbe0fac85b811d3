package app.cache

/**
 * The receiver as JSON, through JsonCacheManager.toJson: null gives "".
 */
fun Any?.toJson(): String = JsonCacheManager.toJson(this)
