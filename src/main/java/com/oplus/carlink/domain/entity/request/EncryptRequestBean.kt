package com.oplus.carlink.domain.entity.request

import androidx.annotation.Keep

/**
 * 加密请求条件
 * @param content 内容
 */
@Keep
data class EncryptRequestBean(
    val key: String,
    val content: String
)
