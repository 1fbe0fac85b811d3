package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.CarInfo

@Keep
data class ExportInstruction(
    // 指令
    var instruction: String,
    // 按压状态
    var clickStatus: Int,
    // 实时状态
    var status: Int,
    // 名字
    var name: String,
    // 样式？
    var style: String,
    // 范围 最大 最小 属性名称
    var range: CarInfo.Range?,
    // 车况图标
    var iconUrls: CarInfo.IconUrls?,
    // 是否快捷推荐
    var quickFlag: Boolean = false,
    var openResultName: String? = null,
    var closeResultName: String? = null,
    //调用地址
    var link: String? = null,
    val confirmType: Int = 0
) {

}
