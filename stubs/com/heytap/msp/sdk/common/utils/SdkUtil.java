// Stand-in for the MSP SDK's identity helper (com.heytap.msp.sdk.common.utils.SdkUtil): the phone's brand
// and region, the app-scoped ids (ouid / guid: one random id each per installation, kept in preferences;
// there is no id service here) and the signed-in account's ssoid from the account SDK.
package com.heytap.msp.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.platform.usercenter.account.ams.AcAccountManager;
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.common.constants.AccountLoginStatus;

import java.util.Locale;
import java.util.UUID;

public final class SdkUtil {
    private static final String PREFS = "msp_sdk_ids";

    private SdkUtil() {
    }

    private static synchronized String localId(Context context, String key) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    public static String getOuid(Context context) {
        return localId(context, "ouid");
    }

    public static String getGuid(Context context) {
        return localId(context, "guid");
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toUpperCase(Locale.ROOT);
    }

    /** The OS region mark on the vendor's own OS, else the locale's country. */
    public static String getRegion(boolean ownBrand) {
        String region = ownBrand ? SystemProperties.get("ro.vendor.oplus.regionmark", "") : "";
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region.toUpperCase(Locale.ROOT);
    }

    /** The ssoid of the signed-in account, or "" when signed out or the SDK is not set up. */
    public static String getSsoId() {
        Context context = BaseSdkAgent.getInstance().getContext();
        if (context == null || AcAccountManager.getAccountLoginStatus() != AccountLoginStatus.LOGIN) {
            return "";
        }
        final String[] ssoid = {""};
        AcAccountManager.getClient(context, context.getPackageName()).getAccountTokenAsync(response -> {
            AcAccountToken token = response.getData();
            if (token != null && token.getSsoid() != null) {
                ssoid[0] = token.getSsoid();
            }
        });
        return ssoid[0];
    }
}
