// Stand-in for the vendor account SDK's logout listener (com.platform.usercenter.account.ams.ILogoutCallback).
package com.platform.usercenter.account.ams

fun interface ILogoutCallback {
    fun onLogout()
}
