// Stand-in for the MSP base SDK's log masking helper (com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils):
// keeps ids and query values out of the log.
package com.heytap.msp.sdk.base.common.util;

import android.text.TextUtils;

public final class SensitiveInfoUtils {
    private SensitiveInfoUtils() {
    }

    /** The URL without its query string. */
    public static String getNewUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query) + "?***";
    }

    /** A business number with all but its last four characters masked. */
    public static String bizNoReplace(String bizNo) {
        if (TextUtils.isEmpty(bizNo) || bizNo.length() <= 4) {
            return bizNo;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < bizNo.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(bizNo.substring(bizNo.length() - 4)).toString();
    }

    /** The SDK version as logged: the version name itself. */
    public static String getNewSdkVersion(String version) {
        return version;
    }
}
