package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

/**
 * The envelope of a reply: a code, its message and the data it carries.
 */
@Keep
data class Response<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
