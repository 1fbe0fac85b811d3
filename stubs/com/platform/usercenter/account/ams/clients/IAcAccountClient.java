// Stand-in for the vendor account SDK's client interface (com.platform.usercenter.account.ams.clients.IAcAccountClient):
// the calls the app makes; AcAccountManager hands out the local implementation.
package com.platform.usercenter.account.ams.clients;

import android.content.Context;

import com.platform.usercenter.account.ams.apis.AcCallback;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;
import com.platform.usercenter.account.ams.ipc.AcAccountInfo;

public interface IAcAccountClient {
    void login(Context context, boolean needGuestLogin, AcCallback<AcApiResponse<AcAccountToken>> callback);

    void refreshToken(AcCallback<AcApiResponse<AcAccountToken>> callback);

    void getAccountTokenAsync(AcCallback<AcApiResponse<AcAccountToken>> callback);

    void getAccountInfo(AcCallback<AcApiResponse<AcAccountInfo>> callback);

    boolean isTokenExist();

    void logout();
}
