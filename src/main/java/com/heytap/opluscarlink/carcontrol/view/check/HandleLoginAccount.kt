package com.heytap.opluscarlink.carcontrol.view.check

import com.oplus.carlink.data.account.AccountManager

/**
 * Hands the login off to the shared AccountManager instance.
 */
suspend fun handleLoginAccount() {
    AccountManager.instance.login()
}
