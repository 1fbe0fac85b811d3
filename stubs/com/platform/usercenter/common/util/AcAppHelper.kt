// Stand-in for the account SDK's app helper (com.platform.usercenter.common.util.AcAppHelper): the SDK's
// version name and fresh ids for traces.
package com.platform.usercenter.common.util

import java.util.UUID

object AcAppHelper {
    private const val SDK_VERSION_NAME = "local-1.0"

    @JvmStatic
    fun getSdkVersionName(): String = SDK_VERSION_NAME

    @JvmStatic
    fun getUuid(): String = UUID.randomUUID().toString().replace("-", "")
}
