// Stand-in for the MSP base SDK's app helper (com.heytap.msp.sdk.base.common.util.AppUtils): the calling
// app's package name, and the installed MSP app's ("com.heytap.htms") version, read from PackageManager
// once and kept until reset (InstallAppReceiver resets it on install / removal).
package com.heytap.msp.sdk.base.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {
    public static final String MSP_PACKAGE = "com.heytap.htms";

    private static volatile Integer appVersionCode;
    private static volatile String appVersionName;

    private AppUtils() {
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    private static void readMspVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(MSP_PACKAGE, 0);
            appVersionCode = info.versionCode;
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            appVersionCode = 0;
            appVersionName = "";
        }
    }

    public static int getMspAppVersionCode(Context context) {
        if (appVersionCode == null) {
            readMspVersion(context);
        }
        Integer code = appVersionCode;
        return code == null ? 0 : code;
    }

    public static String getMspAppVersionName(Context context) {
        if (appVersionName == null) {
            readMspVersion(context);
        }
        String name = appVersionName;
        return name == null ? "" : name;
    }

    public static void setAppVersionCode(Integer code) {
        appVersionCode = code;
    }

    public static void setAppVersionName(String name) {
        appVersionName = name;
    }

    public static void resetAppVersionCode() {
        appVersionCode = null;
    }

    public static void resetAppVersionName() {
        appVersionName = null;
    }
}
