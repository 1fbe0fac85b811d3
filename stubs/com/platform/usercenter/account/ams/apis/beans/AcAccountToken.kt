// Stand-in for the vendor account SDK's token bean (com.platform.usercenter.account.ams.apis.beans.AcAccountToken).
package com.platform.usercenter.account.ams.apis.beans

class AcAccountToken(
    val accessToken: String,
    val ssoid: String,
    val deviceId: String,
    val brand: String,
    val country: String,
    val idc: String
)
