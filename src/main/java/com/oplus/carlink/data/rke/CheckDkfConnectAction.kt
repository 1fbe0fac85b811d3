/*
 * A no-argument action whose only effect is logging checkDkfConnect at debug level.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2

internal class CheckDkfConnectAction : () -> Unit {

    override fun invoke() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "checkDkfConnect")
    }
}
