package com.oplus.carlink.domain.entity.rke

import androidx.annotation.Keep

/**
 * 作用：钱包卡片信息
 **/
@Keep
data class WalletCardInfoBean(
    val cardImg: String = "",
    val cardMode: String = "",
    val digitalKeyId: String = "",
    val displayName: String = ""
)
