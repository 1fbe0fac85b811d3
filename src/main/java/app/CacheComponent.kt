package app

/**
 * A cache part of the network stack; JsonCacheManager is one.
 */
interface CacheComponent
