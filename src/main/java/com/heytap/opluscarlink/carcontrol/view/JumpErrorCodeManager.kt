package com.heytap.opluscarlink.carcontrol.view

import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.common.JumpErrorCode

/** Reports what the user did with an error code's page. */
object JumpErrorCodeManager {
    @JvmStatic
    fun onResult(errorCode: JumpErrorCode, result: Map<String, String>) {
        StatisticsUtils.uploadError("JumpErrorCodeActivity", null, null, "${errorCode.actionType}:${errorCode.redirectData.deepLink} $result")
    }
}
