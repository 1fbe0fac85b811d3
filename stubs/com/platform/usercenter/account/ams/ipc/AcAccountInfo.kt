// Stand-in for the vendor account SDK's profile bean (com.platform.usercenter.account.ams.ipc.AcAccountInfo).
package com.platform.usercenter.account.ams.ipc

class AcAccountInfo(
    val ssoid: String,
    val accountName: String?,
    val classifyByAge: String?
)
