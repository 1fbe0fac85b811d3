// Stand-in for the account SDK's authorisation result (com.platform.usercenter.account.ams.ipc.AuthResponse):
// the tokens, their lifetimes and where they were issued.
package com.platform.usercenter.account.ams.ipc

class AuthResponse(
    val idToken: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val pkgSign: String? = null,
    val deviceId: String? = null,
    val host: String? = null,
    val refreshTokenExp: Long = 0,
    val refreshTokenRfAdv: Long = 0,
    val accessTokenExp: Long = 0,
    val accessTokenRfAdv: Long = 0
)
