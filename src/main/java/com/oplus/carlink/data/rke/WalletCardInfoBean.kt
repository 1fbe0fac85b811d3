package com.oplus.carlink.data.rke

import androidx.annotation.Keep

/**
 * 数字车钥匙卡片信息
 */
@Keep
data class WalletCardInfoBean(
    val cardImg: String = "",
    val cardMode: String = "",
    val digitalKeyId: String = "",
    val displayName: String = "",
)
