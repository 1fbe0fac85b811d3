/*
 * Log callback for a successful compatibility check: toLogStr builds the line on request from the
 * route flag and the bizNo, which is masked through SensitiveInfoUtils.bizNoReplace before it
 * reaches the text.
 */
package com.heytap.msp.sdk.core;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils;
import com.heytap.msp.sdk.bean.CompatibleBizInfo;

public final class BizCompResponseLog implements MspLog.LogInfoCallBack {
    public final boolean useApp;
    public final CompatibleBizInfo bizInfo;

    public BizCompResponseLog(boolean useApp, CompatibleBizInfo bizInfo) {
        this.useApp = useApp;
        this.bizInfo = bizInfo;
    }

    @Override
    public final String toLogStr() {
        return "reqBizComp.onResponse, isUseApp:"
                + useApp + ", bizNo:" + SensitiveInfoUtils.bizNoReplace(bizInfo.getBizNo());
    }
}
