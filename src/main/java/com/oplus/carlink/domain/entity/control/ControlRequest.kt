package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

/**
 *  控车请求
 *
 * @property companyId companyId
 * @property link link
 * @property source 请求的来源
 */
@Keep
data class ControlRequest(
    val companyId: String,
    val link: String,
    val source: CommandSource
)
