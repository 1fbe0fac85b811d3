package com.heytap.opluscarlink.commonlayer.statement

import android.content.Context
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils

/**
 * The user statement (privacy agreement): which version of it the user agreed to, whether here
 * or in the system's fused statement that other apps (OCar) report through notifyPrivacyResult.
 */
object StatementManager {
    private const val TAG = "StatementManager"
    private const val SP_NAME = "carlink_statement"
    private const val KEY_AUTHORIZED_VERSION = "authorized_privacy_version"

    /** Version of the statement text this build shows; agreeing to it or a later one accepts it. */
    const val statementPrivacyVersion = 1

    lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
        MultiProcessSpManager.getInstance().init(context)
    }

    /** This build takes the system's fused statement (notifyPrivacyResult) as its own. */
    fun isSupportFusionStatement(): Boolean = true

    /**
     * Records that the user agreed to the given statement version. A version at least the one this
     * build shows marks the statement accepted for every process; -1 (no version) records nothing.
     */
    fun updateAuthorizedVersion(version: Int) {
        LogUtils2.logInfo(TAG, "updateAuthorizedVersion: $version")
        if (version < 0) return
        SpUtils.putInt(context, version, SP_NAME, KEY_AUTHORIZED_VERSION)
        if (version >= statementPrivacyVersion) {
            MultiProcessSpManager.getInstance().setUserStatementStatus(context, true)
        }
    }
}
