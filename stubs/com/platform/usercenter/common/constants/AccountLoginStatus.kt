// Stand-in for the vendor account SDK's login state (com.platform.usercenter.common.constants.AccountLoginStatus).
package com.platform.usercenter.common.constants

enum class AccountLoginStatus { LOGIN, LOGOUT }
