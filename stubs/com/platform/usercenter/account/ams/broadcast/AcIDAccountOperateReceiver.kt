// Stand-in for the account SDK's receiver of sign-in changes made outside the app
// (com.platform.usercenter.account.ams.broadcast.AcIDAccountOperateReceiver). The sign-in here is the local one
// of AcAccountManager, kept in preferences that every process of the app reads: notifyAccountChanged reads it
// again and, when no user is signed in any more, tells this process's logout callbacks.
package com.platform.usercenter.account.ams.broadcast

import android.content.Context
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.common.constants.AccountLoginStatus

class AcIDAccountOperateReceiver {
    companion object {
        @JvmStatic
        fun notifyAccountChanged(context: Context?) {
            context ?: return
            AcAccountManager.init(context)
            if (AcAccountManager.getAccountLoginStatus() == AccountLoginStatus.LOGOUT) {
                AcAccountManager.notifyLoggedOut()
            }
        }
    }
}
