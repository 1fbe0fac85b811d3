package com.oplus.carlink.domain.entity.request

/**
 * Ordinals follow declaration order, so reordering entries changes any stored ordinal.
 */
enum class DataRequestType {
    HTTPS,      // https请求
    DATABASE,   // 数据库
    CACHED,     // 缓存
    OTHER       // 其他
}
