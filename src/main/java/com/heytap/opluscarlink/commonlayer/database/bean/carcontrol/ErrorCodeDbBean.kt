/*
 * Holds one stored error entry: type, numeric code, description, remark and two tip texts, each
 * string required before it is read.
 */
package com.heytap.opluscarlink.commonlayer.database.bean.carcontrol

import androidx.annotation.Keep

@Keep
class ErrorCodeDbBean {
    /**
     * 错误类型
     */
    lateinit var type: String

    /**
     * 错误码
     */
    var code = 0

    /**
     * 错误描述
     */
    lateinit var desc: String

    lateinit var remark: String

    /**
     * 具体提示语
     */
    lateinit var tips: String

    lateinit var breenoTips: String
}
