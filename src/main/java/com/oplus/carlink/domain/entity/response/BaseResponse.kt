package com.oplus.carlink.domain.entity.response

import androidx.annotation.Keep

/**
 * 通用响应
 */
@Keep
data class BaseResponse<T>(
    var code: Int = -1,
    var msg: String? = null,
    var data: T? = null,
    var traceId: String = ""
)
