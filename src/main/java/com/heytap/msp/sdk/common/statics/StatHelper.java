/*
 * Gathers SDK usage, account failure, payment failure, download and timing statistics and hands
 * them to StatisticsUtil.onTrack. The public on* methods queue their work on ThreadExecutor, so
 * callers never block on preferences or reporting. Account and performance counters are kept as
 * gzipped JSON in the "sp_common_file" preferences: each call reads the stored bean, updates it,
 * and passes the new JSON to updateByFrequency, which either reports it and clears the store or
 * saves it back. onKeyPath and onNet share the same performance content and last-report-time keys,
 * so either one can trigger a report carrying both. Download and payment events are sent at once
 * without batching.
 */
package com.heytap.msp.sdk.common.statics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.heytap.msp.bean.GlobalConfig;
import com.heytap.msp.sdk.base.BaseSdkAgent;
import com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.common.util.SharedPreferencesHelper;
import com.heytap.msp.sdk.bean.CostConfig;
import com.heytap.msp.sdk.common.utils.SdkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class StatHelper {
    /**
     * Preference keys holding the time of the last report for each batched event type.
     */
    public static final String SP_NAME_ONSTARTBIZ_LAST_REPORT_TIME = "sp_name_onstartbiz_last_report_time";
    public static final String SP_NAME_ACCOUNT_LAST_REPORT_TIME = "sp_name_account_last_report_time";
    public static final String SP_NAME_PERFORMANCE_LAST_REPORT_TIME = "sp_name_performance_last_report_time";

    /**
     * Preference keys holding the gzipped, not yet reported JSON for each batched event type.
     */
    public static final String SP_NAME_ONSTARTBIZ_REPORT_CONTENT = "sp_name_onstartbiz_report_content";
    public static final String SP_NAME_ACCOUNT_REPORT_CONTENT = "sp_name_account_report_content";
    public static final String SP_NAME_PERFORMANCE_REPORT_CONTENT = "sp_name_performance_report_content";

    /**
     * 86,400,000 fits in an int; it is multiplied by a long frequency in updateByFrequency, so the
     * product is computed as a long.
     */
    public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final String TAG = "StatHelper";

    public static final String MSP = "msp";
    public static final String LOCAL = "local";
    /**
     * Default cost thresholds; four thresholds give five buckets: up to 50, up to 100, up to 150,
     * up to 200, and above 200.
     */
    public static final Long[] COST_DEFAULT = new Long[]{50L, 100L, 150L, 200L};

    /**
     * Reports the JSON of the SDK versions found in the app meta-data. Without a global config the
     * frequency is 1 day, and on the first call the stored last time is 0, so the report goes out
     * immediately.
     */
    public static void reportStartBiz(final Context context) {
        try {
            long frequency = 1;
            GlobalConfig globalConfig = BaseSdkAgent.getInstance().getGlobalConfig();
            if (globalConfig != null) {
                frequency = globalConfig.getStartBizFrequency();
            }
            SharedPreferencesHelper spHelper = new SharedPreferencesHelper(context, "sp_common_file", Context.MODE_PRIVATE);
            updateByFrequency(context, spHelper, getSdkVersion(context), SP_NAME_ONSTARTBIZ_LAST_REPORT_TIME, frequency,
                    SP_NAME_ONSTARTBIZ_REPORT_CONTENT, "MSPSDK_101", "101001");
        } catch (Exception ex) {
            MspLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * A null context leaves both the time and the ouid empty; the time is formatted for the device
     * locale with date, time and year.
     */
    public static DownloadBean createDownloadBean(Context context, String pName, String loc) {
        String time = "";
        if (context != null) {
            time = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
        }

        String ouid = "";
        if (context != null) {
            ouid = SdkUtil.getOuid(context);
        }
        return new DownloadBean(loc, ouid, pName, time);
    }

    public static void reportDownload(Context context, DownloadBean downloadBean) {
        try {
            // The JSON is sent as is, not gzipped, and nothing is stored.
            StatisticsUtil.onTrack(context, "MSPSDK_101", "down_guide", JsonUtil.beanToJson(downloadBean));
        } catch (Exception ex) {
            MspLog.e(TAG, ex.getMessage());
        }
    }

    /**
     * Reads the stored performance content and falls back to a fresh bean when parsing gives null.
     */
    private static PerformanceBean getPerformanceBean(SharedPreferencesHelper spHelper) {
        PerformanceBean bean = JsonUtil.jsonToBean(GzipUtil.uncompress(
                spHelper.getValue(SP_NAME_PERFORMANCE_REPORT_CONTENT, "")), PerformanceBean.class);
        if (bean == null) {
            bean = new PerformanceBean();
        }
        return bean;
    }

    private static String getSdkVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            MspLog.e(TAG, e);
        }

        // Meta-data keys that start with "SDK_VERSION_" become map keys with that 12-character
        // prefix removed; for example "SDK_VERSION_account" becomes "account".
        HashMap<String, String> map = new HashMap<>(16);
        if (applicationInfo.metaData != null) {
            Set<String> strings = applicationInfo.metaData.keySet();
            for (String name : strings) {
                if (TextUtils.isEmpty(name) || !name.startsWith("SDK_VERSION_")) {
                    continue;
                }
                map.put(name.substring(12), applicationInfo.metaData.get(name).toString());
            }
        }
        MspLog.d(TAG, "sdk version ==" + JsonUtil.mapToJson(map));
        return JsonUtil.mapToJson(map);
    }

    /**
     * Counts account failures in a three-level map: "msp" or "local", then interface name, then
     * fail code. The count is added to the stored bean on a worker thread.
     */
    public static void onAccount(final Context context, final boolean msp, final String interfaceName, final String failCode) {
        ThreadExecutor.getInstance().execute(() -> {
            try {
                SharedPreferencesHelper spHelper = new SharedPreferencesHelper(context, "sp_common_file", Context.MODE_PRIVATE);
                AccountFailBean bean = JsonUtil.jsonToBean(GzipUtil.uncompress(
                        spHelper.getValue(SP_NAME_ACCOUNT_REPORT_CONTENT, "")), AccountFailBean.class);
                if (bean == null) {
                    bean = new AccountFailBean();
                }
                String key = LOCAL;
                if (msp) {
                    key = MSP;
                }
                HashMap<String, HashMap<String, AccountMethodFailBean>> pkWithMethod = bean.acctMap.get(key);
                if (pkWithMethod == null) {
                    pkWithMethod = new HashMap<>();
                    bean.acctMap.put(key, pkWithMethod);
                }
                HashMap<String, AccountMethodFailBean> method = pkWithMethod.get(interfaceName);
                if (method == null) {
                    method = new HashMap<>();
                    pkWithMethod.put(interfaceName, method);
                }
                AccountMethodFailBean failBean = method.get(failCode);
                if (failBean == null) {
                    failBean = new AccountMethodFailBean();
                    method.put(failCode, failBean);
                }
                // The counter keeps growing across calls until a report clears the stored content.
                failBean.cnt++;

                if (msp) {
                    // Only the msp path records a version; a local entry keeps whatever version it
                    // had.
                    failBean.ver = AppUtils.getMspAppVersionName(context);
                }

                // The default here is 0, unlike reportStartBiz, so without a global config the
                // counts are only stored and never reported.
                long frequency = 0;
                GlobalConfig globalConfig = BaseSdkAgent.getInstance().getGlobalConfig();
                if (globalConfig != null) {
                    frequency = globalConfig.getAccountFrequency();
                }

                updateByFrequency(context, spHelper, JsonUtil.beanToJson(bean), SP_NAME_ACCOUNT_LAST_REPORT_TIME, frequency,
                        SP_NAME_ACCOUNT_REPORT_CONTENT, "MSPSDK_103", "acct_fail");
            } catch (Exception ex) {
                MspLog.e(TAG, ex.getMessage());
            }
        });
    }

    public static void onDownload(Context context, DownloadBean downloadBean) {
        ThreadExecutor.getInstance().execute(() -> reportDownload(context, downloadBean));
    }

    /**
     * Records one call's timing and outcome under "msp" or "local", then interface name, then
     * keyPath, using thresholds parsed from the global config's key-path cost JSON or the
     * defaults.
     */
    public static void onKeyPath(final Context context, final boolean msp, final String interfaceName, final String keyPath, final long temCost, final boolean success) {
        ThreadExecutor.getInstance().execute(() -> {
            try {
                SharedPreferencesHelper spHelper = new SharedPreferencesHelper(context, "sp_common_file", Context.MODE_PRIVATE);
                PerformanceBean bean = getPerformanceBean(spHelper);

                String key = LOCAL;
                if (msp) {
                    key = MSP;
                }
                HashMap<String, HashMap<String, MethodPerformanceBean>> pkWithFunc = bean.bizMap.get(key);
                if (pkWithFunc == null) {
                    pkWithFunc = new HashMap<>();
                    bean.bizMap.put(key, pkWithFunc);
                }

                HashMap<String, MethodPerformanceBean> respMap = pkWithFunc.get(interfaceName);
                if (respMap == null) {
                    respMap = new HashMap<>();
                    pkWithFunc.put(interfaceName, respMap);
                }

                MethodPerformanceBean respCost = respMap.get(keyPath);
                if (respCost == null) {
                    respCost = new MethodPerformanceBean();
                    respMap.put(keyPath, respCost);
                }

                long frequency = 0;
                GlobalConfig globalConfig = BaseSdkAgent.getInstance().getGlobalConfig();
                if (globalConfig != null) {
                    frequency = globalConfig.getPerformanceFrequency();
                }
                CostConfig costConfig = null;
                if (globalConfig != null && !TextUtils.isEmpty(globalConfig.getKeyPathCost())) {
                    costConfig = JsonUtil.jsonToBean(globalConfig.getKeyPathCost(), CostConfig.class);
                }
                if (costConfig == null) {
                    costConfig = new CostConfig();
                }

                updateCostInfo(costConfig, temCost, success, respCost);

                if (msp) {
                    respCost.ver = AppUtils.getMspAppVersionName(context);
                }
                updateByFrequency(context, spHelper, JsonUtil.beanToJson(bean), SP_NAME_PERFORMANCE_LAST_REPORT_TIME, frequency,
                        SP_NAME_PERFORMANCE_REPORT_CONTENT, "MSPSDK_102", "key_path");
            } catch (Exception ex) {
                MspLog.e(TAG, ex.getMessage());
            }
        });
    }

    /**
     * Records one network request's cost, success and response code per URL. A null url throws
     * inside the try and is only logged.
     */
    public static void onNet(final Context context, final String url, final String code, final long temCost, final boolean success) {
        ThreadExecutor.getInstance().execute(() -> {
            try {
                String urlKey = url;
                int index = url.indexOf("?");
                if (index > 0) {
                    urlKey = url.substring(0, index);
                }

                MspLog.d(TAG, "onNet url = " + urlKey + " code = " + code + " cost = " + temCost);

                SharedPreferencesHelper spHelper = new SharedPreferencesHelper(context, "sp_common_file", Context.MODE_PRIVATE);
                PerformanceBean bean = getPerformanceBean(spHelper);

                NetstatBean netstatBean = bean.netMap.get(urlKey);
                if (netstatBean == null) {
                    netstatBean = new NetstatBean();
                    bean.netMap.put(urlKey, netstatBean);
                }

                long frequency = 0;
                GlobalConfig globalConfig = BaseSdkAgent.getInstance().getGlobalConfig();
                if (globalConfig != null) {
                    frequency = globalConfig.getPerformanceFrequency();
                }
                CostConfig costConfig = null;
                if (globalConfig != null && !TextUtils.isEmpty(globalConfig.getNetCost())) {
                    costConfig = JsonUtil.jsonToBean(globalConfig.getNetCost(), CostConfig.class);
                }
                if (costConfig == null) {
                    costConfig = new CostConfig();
                }

                updateCostInfo(costConfig, temCost, success, netstatBean);

                // Counts each response code separately, starting from 0 for a code not seen yet.
                Long v = netstatBean.code.get(code);
                if (v == null) {
                    v = 0L;
                }
                netstatBean.code.put(code, v + 1);

                // Uses the same event and keys as onKeyPath because the network stats live in the
                // same performance bean.
                updateByFrequency(context, spHelper, JsonUtil.beanToJson(bean), SP_NAME_PERFORMANCE_LAST_REPORT_TIME, frequency,
                        SP_NAME_PERFORMANCE_REPORT_CONTENT, "MSPSDK_102", "key_path");
            } catch (Exception ex) {
                MspLog.e(TAG, ex.getMessage());
            }
        });
    }

    /**
     * A payment failure is reported at once as plain JSON with no batching or stored state.
     */
    public static void onPay(final Context context, final boolean msp, final String code, final String meth, final String parm) {
        ThreadExecutor.getInstance().execute(() -> {
            try {
                PayFailBean bean = new PayFailBean();
                bean.useMsp = msp;
                bean.code = code;
                bean.parm = parm;
                bean.meth = meth;
                if (msp) {
                    bean.ver = AppUtils.getMspAppVersionName(context);
                }

                StatisticsUtil.onTrack(context, "MSPSDK_103", "pay_fail", JsonUtil.beanToJson(bean));
            } catch (Exception ex) {
                MspLog.e(TAG, ex.getMessage());
            }
        });
    }

    public static void onStartBiz(Context context) {
        ThreadExecutor.getInstance().execute(() -> reportStartBiz(context));
    }

    // Reports the gzipped content once the configured number of days has passed; otherwise stores it for later.
    private static void updateByFrequency(Context context, SharedPreferencesHelper spHelper, String content
            , String lastTimeTag, long frequency, String contentTag, String eventId, String eventName) {
        // A missing last time reads as 0, so the first call with a positive frequency always
        // reports.
        long lastTime = spHelper.getValue(lastTimeTag, 0L);
        // A negative frequency becomes 0, and 0 never reports, so the content is only stored.
        frequency = Math.max(frequency, 0);

        String gzipStr = GzipUtil.compress(content);
        // Math.abs also counts a clock set backwards as elapsed time; with frequency 1 a report
        // needs more than 86,400,000 ms between last report and now.
        if (frequency > 0 && Math.abs(lastTime - System.currentTimeMillis()) > frequency * ONE_DAY_MILLIS) {
            MspLog.d(TAG, eventName + " report");

            StatisticsUtil.onTrack(context, eventId, eventName, gzipStr);
            spHelper.putValue(lastTimeTag, System.currentTimeMillis()).apply();

            // The reported content already holds the current event, so clearing it lets counting
            // restart from an empty bean.
            spHelper.putValue(contentTag, "").apply();
        } else {
            spHelper.putValue(contentTag, gzipStr).apply();
        }
    }

    /**
     * Adds one success or failure and one cost-bucket hit to the bean, then stamps it with the
     * config version so bucket counts can be matched with the thresholds used.
     */
    private static void updateCostInfo(CostConfig costConfig, long temCost, boolean success, CostBean netstatBean) {
        if (success) {
            netstatBean.sucCnt++;
        } else {
            netstatBean.failCnt++;
        }
        if (costConfig == null) {
            costConfig = new CostConfig();
        }
        if (costConfig.getCost() == null) {
            List<Long> defaultList = new ArrayList<>();
            for (Long cost : COST_DEFAULT) {
                defaultList.add(cost);
            }
            costConfig.setCost(defaultList);
        }
        // The bucket list needs one entry more than the thresholds. A list of another size is
        // cleared and gets one zero per bucket, for example five entries with the defaults.
        if (netstatBean.cost.size() - 1 != costConfig.getCost().size()) {
            netstatBean.cost.clear();
            for (int i = 0; i < costConfig.getCost().size() + 1; i++) {
                netstatBean.cost.add(0L);
            }
        }
        // Count the cost in the first bucket whose threshold it does not exceed, or in the last bucket.
        for (int i = 0; i < costConfig.getCost().size(); i++) {
            // With the defaults, a cost of 120 passes 50 and 100 and lands in bucket 2; 250 passes
            // all four and at the last threshold goes to bucket 4; exactly 50 lands in bucket 0.
            if (temCost > costConfig.getCost().get(i)) {
                if (i == costConfig.getCost().size() - 1) {
                    netstatBean.cost.set(i + 1, netstatBean.cost.get(i + 1) + 1);
                }
            } else {
                if (i < netstatBean.cost.size()) {
                    netstatBean.cost.set(i, netstatBean.cost.get(i) + 1);
                }
                break;
            }
        }
        netstatBean.costVer = costConfig.getVersion();
    }
}
