// Stand-in for the account SDK's agent wrapper (com.heytap.usercenter.accountsdk.AccountAgentWrapper): the
// account id (ssoid) a car record was moved to, kept per wrapper.
package com.heytap.usercenter.accountsdk

import android.content.Context

class AccountAgentWrapper {
    var ssoid: String? = null
        private set

    companion object {
        @JvmStatic
        fun updateSsoid(wrapper: AccountAgentWrapper, context: Context, ssoid: String) {
            wrapper.ssoid = ssoid
        }
    }
}
