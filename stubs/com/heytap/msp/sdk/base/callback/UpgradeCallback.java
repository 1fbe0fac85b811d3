// Stand-in for the MSP SDK's init / upgrade result callback (com.heytap.msp.sdk.base.callback.UpgradeCallback).
package com.heytap.msp.sdk.base.callback;

import com.heytap.msp.bean.Response;

public interface UpgradeCallback {
    void onResult(Response response);
}
