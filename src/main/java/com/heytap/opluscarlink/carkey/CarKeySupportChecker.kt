package com.heytap.opluscarlink.carkey

import android.content.Context
import android.content.pm.PackageManager
import h7.RusUtils

/**
 * A company's Bluetooth car key is supported when the ROM-update list names the company and the
 * installed wallet is at least the wallet version listed for it.
 */
object CarKeySupportChecker {
    private val WALLET_PACKAGES = arrayOf("com.finshell.wallet", "com.heytap.tas")

    @JvmStatic
    fun isCarKeySupported(context: Context, companyId: String?): Boolean {
        if (companyId == null) {
            return false
        }
        if (RusUtils.versionCodes.isEmpty()) {
            RusUtils.loadSavedData(context)
        }
        val required = synchronized(RusUtils.versionCodes) { RusUtils.versionCodes[companyId] } ?: return false
        val walletVersion = WALLET_PACKAGES.firstNotNullOfOrNull { packageName ->
            try {
                context.packageManager.getPackageInfo(packageName, 0).longVersionCode
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        } ?: return false
        return walletVersion >= required
    }
}
