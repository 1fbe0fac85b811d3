// Stand-in for the vendor account SDK's result codes (com.platform.usercenter.account.ams.ipc.ResponseEnum):
// only the codes the local stand-in client gives.
package com.platform.usercenter.account.ams.ipc

enum class ResponseEnum(val code: Int, val remark: String) {
    SUCCESS(0, "success"),
    NOT_LOGIN(-1001, "account not logged in"),
    NOT_INIT(-1002, "account sdk not initialised")
}
