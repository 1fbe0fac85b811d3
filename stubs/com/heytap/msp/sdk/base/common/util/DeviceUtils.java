// Stand-in for the MSP base SDK's device helper (com.heytap.msp.sdk.base.common.util.DeviceUtils): the
// phone's brand, and whether it runs the vendor's own OS (the OS build class reports a version).
package com.heytap.msp.sdk.base.common.util;

import android.os.Build;

import com.oplus.os.OplusBuild;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static boolean isOwnBrand() {
        return OplusBuild.getOplusOSVERSION() > 0;
    }
}
