// Stand-in for the account SDK's token refresh result (com.platform.usercenter.account.ams.apis.beans.AcRefreshTokenResponse).
package com.platform.usercenter.account.ams.apis.beans

class AcRefreshTokenResponse(val v3TokenResp: V3TokenResp?) {
    class V3TokenResp(val idToken: String?, val accessToken: String?, val refreshToken: String?)
}
