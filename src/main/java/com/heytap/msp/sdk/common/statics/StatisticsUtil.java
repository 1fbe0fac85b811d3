/*
 * Reports SDK analytics events through TrackApi and builds matching debug log text. initStatistics
 * must run first: it applies the tracking library's static config for the device region, then
 * initialises instance 20158, which onTrack later writes to. onTrack adds common fields such as
 * package, brand and SDK version to each event and sends it. It then logs the event through a
 * StatLogCallback, whose toLogStr leads back to formatLog.
 */
package com.heytap.msp.sdk.common.statics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.msp.sdk.base.common.util.DeviceUtils;
import com.heytap.msp.sdk.common.utils.SdkUtil;
import com.oplus.nearx.track.TrackApi;

import java.util.HashMap;

/**
 * 埋点工具类
 */
public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";

    public static String formatLog(String tag, String evenId, String stat) {
        return buildCommonLog(tag, evenId, stat);
    }

    /**
     * Static setup is applied only if it has not already been done. Outside the own brand, a GUID
     * from SdkUtil is set as the client id. Any exception is logged and swallowed, which leaves
     * tracking uninitialised.
     */
    public static void initStatistics(Context context) {
        try {
            boolean ownBrand = DeviceUtils.isOwnBrand();
            String region = SdkUtil.getRegion(ownBrand);
            MspLog.d(TAG, "Statistics init ,region = " + region);
            TrackApi.StaticConfig statisticConfig = new TrackApi.StaticConfig.Builder(region)
                    .enableLog(MspLog.getDebug())
                    .enableTrackInCurrentProcess(true)
                    .build();
            TrackApi.staticInitIfUninitialized((Application) context.getApplicationContext(), statisticConfig);
            TrackApi.Config elseConfig =
                    new TrackApi.Config.Builder("YOUR_APP_ID", "YOUR_APP_KEY").build();
            TrackApi.getInstance(20158).init(elseConfig);
            if (!ownBrand) {
                TrackApi.getInstance(20158).setCustomClientId(SdkUtil.getGuid(context));
            }
        } catch (Exception e) {
            MspLog.e(e);
        }
    }

    /**
     * For tag "A", event "B" and a null stat, the result is "onCommon()
     * logTag:\nA,eventId:B\nnull".
     */
    private static String buildCommonLog(String tag, String evenId, String stat) {
        StringBuilder sb = new StringBuilder();
        sb.append("onCommon() logTag:\n");
        sb.append(tag).append(",eventId:");
        sb.append(evenId).append("\n");
        String logStat = null == stat ? "null" : stat.toString();
        return sb.append(logStat).toString();
    }

    public static void onTrack(Context context, String key, String evenId, String stat) {
        try {
            // Adds the prefix only once: "login" becomes "MSPSDK_login", while "MSPSDK_login" is
            // kept as is. A null key throws and ends up in the catch.
            String trackKey = key.startsWith("MSPSDK_") ? key : "MSPSDK_" + key;
            HashMap<String, String> extMap = new HashMap<>(16);
            extMap.put("pkg", AppUtils.getPackageName(context));
            extMap.put("brd", SdkUtil.getBrand());
            extMap.put("baseVer", "sdk_1.11.6");
            extMap.put("s_t", "1");
            // Optional fields are added only when non-empty, so an event without an ssoid or stat
            // leaves those keys out.
            if (!TextUtils.isEmpty(SdkUtil.getSsoId())) {
                extMap.put("ssoid", SdkUtil.getSsoId());
            }
            if (!TextUtils.isEmpty(stat)) {
                extMap.put("stat", stat);
            }
            TrackApi.getInstance(20158).track(trackKey, evenId, extMap);
            MspLog.d(TAG, new StatLogCallback(key, evenId, stat));
        } catch (Exception e) {
            // Only the exception's class name is logged, not its message.
            MspLog.e(TAG, "onCommon Exception" + e.getClass().getName());
        }
    }
}
