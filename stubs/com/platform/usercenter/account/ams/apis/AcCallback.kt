// Stand-in for the vendor account SDK's callback type (com.platform.usercenter.account.ams.apis.AcCallback).
package com.platform.usercenter.account.ams.apis

fun interface AcCallback<T> {
    fun call(response: T)
}
