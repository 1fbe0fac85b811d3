package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

/**
 * 声明参数，可根据OP码自定义处理逻辑。
 *
 * @property targetOp 当前事件的OP码
 * @property isInitCarControl 是否初始化车控
 * @property nextOp 下一个事件的OP码
 * @property digitalKeyId 钥匙的id
 * @property companyId 车企的id
 */
@Keep
data class ChannelStatementParam(
    val targetOp: String,
    val isInitCarControl: Boolean,
    val nextOp: String,
    val digitalKeyId: String? = null,
    val companyId: String? = null
)
