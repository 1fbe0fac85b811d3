// Stand-in for the account SDK's result codes (com.platform.usercenter.account.ams.ipc.ResponseEnum).
package com.platform.usercenter.account.ams.ipc

enum class ResponseEnum(val code: Int, val remark: String) {
    SUCCESS(0, "success"),
    NOT_LOGIN(-1001, "account not logged in"),
    NOT_INIT(-1002, "account sdk not initialised"),
    ERROR_NOT_AUTH(-1003, "not authorised"),
    PARSE_ID_ERROR(-1004, "id token parse error"),
    REMOTE_SERVICE_DEAD(-1005, "remote service dead"),
    NET_AUTH_EXPIRED(-1006, "authorisation expired")
}
