package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData

/**
 * 自动绑定车辆的参数
 * @param dataTypeFlag 数据类型标记
 * @param carName 车名
 * @param carImage 车辆图片
 * @param commonAggregationData 融合数据
 * @param onlineAbilities 在线能力数据，默认为null
 */
@Keep
data class AutoBindParam(
    val dataTypeFlag: Int,
    val ssoId : String?,
    val carName: String,
    val carImage: String,
    val commonAggregationData: CommonAggregationData,
    val onlineAbilities: List<AbilityData>? = null,
)
