package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import functions.Action

internal class CheckDkfConnectAction : Action {

    /**
     * Only logs; it performs no connection check.
     */
    override fun invoke() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "checkDkfConnect")
    }
}
