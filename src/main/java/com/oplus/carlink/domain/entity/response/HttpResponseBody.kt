package com.oplus.carlink.domain.entity.response

import androidx.annotation.Keep

/**
 * 作用：网络返回的基础响应body
 **/
@Keep
data class HttpResponseBody(
    val code: Int,
    val data: Any,
    val msg: String,
    val traceId: String
)
