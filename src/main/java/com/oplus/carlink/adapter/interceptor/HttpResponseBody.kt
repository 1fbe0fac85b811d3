package com.oplus.carlink.adapter.interceptor

import androidx.annotation.Keep

@Keep
data class HttpResponseBody(
    val code: Int,          // API 状态码
    val data: Any,     // Body部分 data 数据
    val msg: String,        // Body 部分 message 数据
    val traceId: String,
)
