/*
 * Log callback for tryToReqGlobalConfig: toLogStr runs initGlobalConfig before reading
 * config.globalConfig, then appends its toString after the isExpire flag captured at construction.
 */
package com.heytap.msp.sdk.core;

import com.heytap.msp.sdk.base.common.log.MspLog;

public final class GlobalConfigLogInfo implements MspLog.LogInfoCallBack {
    public final SdkConfigImpl config;
    public final boolean isExpire;

    public GlobalConfigLogInfo(SdkConfigImpl config, boolean isExpire) {
        this.config = config;
        this.isExpire = isExpire;
    }

    @Override
    public final String toLogStr() {
        config.initGlobalConfig();
        return "tryToReqGlobalConfig(), isExpire: " + isExpire + ",\n mConfig:" + config.globalConfig.toString();
    }
}
