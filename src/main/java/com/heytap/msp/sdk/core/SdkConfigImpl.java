/*
 * Keeps the SDK's client-side configuration in two caches: a global config loaded from the
 * msp_config preferences, and per-business compatibility records loaded from the compatible
 * preferences. Each cache is filled lazily, once, under double-checked locking. Callers read
 * through getGlobalConfig, shouldUseApp or hasUseAppBiz; when cached data is stale or missing,
 * these start an asynchronous POST through doNetRequest. Each preference store has its own
 * ConfigNetStrategy, which gates requests by a random first-launch delay, a three-hour minimum
 * interval and an in-flight flag. statisticsNetCall reports each call's URL, status code and
 * duration.
 */
package com.heytap.msp.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.heytap.msp.bean.BaseRequest;
import com.heytap.msp.bean.GlobalConfig;
import com.heytap.msp.sdk.base.common.Constants;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.AppUtils;
import com.heytap.msp.sdk.base.common.util.DeviceUtils;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.base.common.util.SharedPreferencesHelper;
import com.heytap.msp.sdk.base.interfaces.ISdkConfig;
import com.heytap.msp.sdk.bean.CompatibleBizInfo;
import com.heytap.msp.sdk.bean.CompatibleBizRequest;
import com.heytap.msp.sdk.bean.CompatibleInfo;
import com.heytap.msp.sdk.common.statics.StatHelper;
import com.heytap.msp.sdk.common.utils.ApiUtil;
import com.heytap.msp.sdk.common.utils.OkHttpUtil;
import com.heytap.msp.sdk.common.utils.SdkUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.f_2;
import okhttp3.internal.connection.RealCall;

public final class SdkConfigImpl implements ISdkConfig {
    private static final String TAG = "SdkConfigImpl";
    public final Context context;
    public final SharedPreferencesHelper compatibleSpHelper; // 配置兼容方案SP信息
    public final SharedPreferencesHelper configSpHelper; // msp_config中的配置信息，如云端配置间隔设置等
    public volatile ConfigNetStrategy compatibleStrategy; // 兼容方案配置网络策略
    public volatile ConfigNetStrategy configStrategy; // 全局配置网络策略
    /**
     * Both flags mark their cache as loaded, and each is also the lock object for its own
     * double-checked initialisation.
     */
    public final AtomicBoolean configInited = new AtomicBoolean(false);
    public final AtomicBoolean compatibleInited = new AtomicBoolean(false);

    public volatile GlobalConfig globalConfig = new GlobalConfig(); // 全局配置信息
    /**
     * Keyed by the business name taken from the app's SDK_MODULE_ meta-data values. It is filled
     * only by initCompatibleInfo.
     */
    public final ConcurrentHashMap<String, CompatibleInfoWrapper> compatibleInfoMap = new ConcurrentHashMap<>();
    /**
     * Cached manifest info shared by isNeedPrestartAppBySdkMeta and initCompatibleInfo, so the
     * package manager is queried at most once per path.
     */
    public ApplicationInfo appInfo = null;

    public SdkConfigImpl(Context ctx) {
        this.context = ctx;
        compatibleSpHelper = new SharedPreferencesHelper(ctx, "compatible", Context.MODE_PRIVATE);
        configSpHelper = new SharedPreferencesHelper(ctx, "msp_config", Context.MODE_PRIVATE);
        // Each strategy reads and writes its own preference store, so the first-call delay and
        // request times are tracked separately for compatibility and global-config requests.
        compatibleStrategy = new ConfigNetStrategy(compatibleSpHelper);
        configStrategy = new ConfigNetStrategy(configSpHelper);
    }

    @Override
    public final void tryToReqGlobalConfig() {
        // Defaults to 0 when the app has never had a successful request, so the elapsed interval
        // is huge and a request is wanted.
        long lastReqSucTime = configSpHelper.getValue("sp_name_last_req_suc_time", 0L);
        // Math.abs makes a clock moved backwards count as elapsed time rather than a negative
        // interval.
        long reqTimeInterval = Math.abs(System.currentTimeMillis() - lastReqSucTime);
        initGlobalConfig();
        // expireIn is in seconds. For example, expireIn 3600 gives 3,600,000 ms; a last success
        // two hours ago (7,200,000 ms) exceeds that and triggers a request. initGlobalConfig must
        // run first so that expireIn comes from the cached config.
        boolean isNeedReq = reqTimeInterval > globalConfig.getExpireIn() * 1000L;
        MspLog.d(TAG, () -> "tryToReqGlobalConfig isNeedReq=" + isNeedReq + ", globalConfig=" + globalConfig);
        if (isNeedReq) {
            MspLog.d(TAG, "reqGlobalConf called");
            long start = System.currentTimeMillis();
            // The request is still subject to configStrategy.doCheck inside doNetRequest, so a
            // wanted request can be silently skipped.
            doNetRequest(ApiUtil.getGlobalConfigUrl(), SdkUtil.getCommonRequestInfo(context, true), configStrategy,
                    new GlobalConfigCallback(this, start));
        }
    }

    @Override
    public final boolean isNeedPrestartAppBySdkMeta() {
        // Result is true only if some meta-data key ending in _NEED_PRESTART_APP has a value that
        // parses to 1. The first such key stops the scan.
        boolean ret = false;
        if (appInfo == null) {
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                MspLog.e(TAG, e);
            }
        }

        if (null != appInfo && null != appInfo.metaData) {
            String meta = null;
            for (String key : appInfo.metaData.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }

                if (key.endsWith("_NEED_PRESTART_APP")) {
                    meta = appInfo.metaData.get(key).toString();
                    MspLog.iIgnore(TAG, "meta val " + meta);
                    if (!TextUtils.isEmpty(meta) && 1 == Integer.parseInt(meta)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public final void initCompatibleInfo() {
        // Fast path without locking once loading has finished.
        if (compatibleInited.get()) {
            return;
        }
        // On other brands the method returns before setting the flag, so the map stays empty and
        // every later call repeats this check.
        if (!DeviceUtils.isOwnBrand()) {
            return;
        }
        synchronized (compatibleInited) {
            if (!compatibleInited.get()) {
                // Seeds the first-call time and random delay on first use, before any
                // compatibility request can be checked.
                compatibleStrategy.init();
                if (!compatibleInfoMap.isEmpty()) {
                    // Cleared so the rebuild below starts from only the entries found in this
                    // pass.
                    compatibleInfoMap.clear();
                }
                ApplicationInfo info = null;
                try {
                    info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    appInfo = info;
                } catch (PackageManager.NameNotFoundException e) {
                    MspLog.e(TAG, e);
                }

                if (null != info.metaData) {
                    for (String key : info.metaData.keySet()) {
                        // Only SDK_MODULE_ keys count. Their value, not the key, is the business
                        // name used as the map key.
                        if (TextUtils.isEmpty(key) || !key.startsWith("SDK_MODULE_")) {
                            continue;
                        }
                        String bizName = info.metaData.get(key).toString();
                        // A business name listed under two keys keeps the entry from the first key
                        // seen.
                        if (!TextUtils.isEmpty(bizName) && !compatibleInfoMap.containsKey(bizName)) {
                            // Four values are read per business, under keys built from the
                            // business name and a key type. Missing values default to not
                            // recorded, time 0, expiry 0 and not using the app.
                            boolean isRecorded = compatibleSpHelper.getValue(SdkUtil.keyOfCompatible(bizName, Constants.CompatibleInfo.KeyType.Record), false);
                            long recordTime = compatibleSpHelper.getValue(SdkUtil.keyOfCompatible(bizName, Constants.CompatibleInfo.KeyType.Record_Time), 0L);
                            long expireTime = compatibleSpHelper.getValue(SdkUtil.keyOfCompatible(bizName, Constants.CompatibleInfo.KeyType.Expire), 0L);
                            boolean isUseApp = compatibleSpHelper.getValue(SdkUtil.keyOfCompatible(bizName, Constants.CompatibleInfo.KeyType.Route), false);
                            CompatibleInfoWrapper compatibleInfo = new CompatibleInfoWrapper(isRecorded, recordTime, expireTime, isUseApp);
                            compatibleInfoMap.put(bizName, compatibleInfo);
                        }
                    }
                }
                MspLog.d(TAG, () -> "initCompatibleInfo ok: compatibleInfoMap =" + compatibleInfoMap);
                // Set only after the map is fully built, so the fast path never sees a half-filled
                // map.
                compatibleInited.set(true);
            }
        }
    }

    @Override
    public final void initOnSubThread() {
        // Loads both caches, so later calls on the caller's thread hit only the fast paths.
        initGlobalConfig();
        initCompatibleInfo();
    }

    @Override
    public final GlobalConfig getGlobalConfig() {
        initGlobalConfig();
        return globalConfig;
    }

    @Override
    public final boolean shouldUseApp(BaseRequest reqInfo) {
        boolean result = false;
        // Returns true, meaning route to the app, for non-own-brand devices or a request with no
        // origin package. Otherwise it returns the cached decision, defaulting to false.
        MspLog.d(TAG, "shouldUseApp() compatibleRequest:" + reqInfo.toString());
        // is own brand?
        if (!DeviceUtils.isOwnBrand()) {
            MspLog.iIgnore(TAG, "not own brand");
            return true;
        }
        String originAppPackage = reqInfo.getOriginAppPackageName();
        if (TextUtils.isEmpty(originAppPackage)) {
            MspLog.iIgnore(TAG, "origin app pkg is null");
            return true;
        }
        if (!TextUtils.isEmpty(reqInfo.getBizNo())) {
            String bizNo = reqInfo.getBizNo();
            initCompatibleInfo();
            // first: check compatible info in local cache
            CompatibleInfoWrapper compatibleInfo = compatibleInfoMap.get(bizNo);

            // An unknown business gets false and no network request.
            if (compatibleInfo != null) {
                // if already recorded, use the cached decision instead of requesting in real time
                if (compatibleInfo.isRecorded) {
                    // The cached decision is returned even if it is expired. The refresh below is
                    // asynchronous and cannot affect this call's result.
                    result = compatibleInfo.isUseApp;

                    MspLog.d(TAG, () -> "local cache: " + compatibleInfo.toString());
                    MspLog.iIgnore(TAG, "do compatible app");
                } else {
                    result = false;
                }

                // expireTime is in seconds. With expireTime 86400 and recordTime ten days ago,
                // 864,000,000 ms exceeds 86,400,000 ms, so the entry is expired and a refresh is
                // requested.
                boolean isExpired = Math.abs(System.currentTimeMillis() - compatibleInfo.recordTime) > compatibleInfo.expireTime * 1000;
                MspLog.d(TAG, () -> "local cache: bizNo:" + bizNo + ", " + compatibleInfo.toString() + ", local cache expire - " + isExpired);
                // request latest compatible info, especially used for first call and expired
                if (!compatibleInfo.isRecorded || isExpired) {
                    CompatibleInfo compatibleReqInfo = SdkUtil.getCompatibleInfo(context);
                    CompatibleBizInfo bizInfo = new CompatibleBizInfo(AppUtils.getAppVersionByPackageName(context, reqInfo.getOriginAppPackageName()), bizNo, reqInfo.getSdkVersion());

                    // start request ------>
                    MspLog.d(TAG, "reqBizComp called");
                    long start = System.currentTimeMillis();
                    CompatibleBizRequest request = new CompatibleBizRequest(compatibleReqInfo, bizInfo);
                    doNetRequest(ApiUtil.getCompatibleUrl(), request, compatibleStrategy, new BizCompCallback(this, start, bizInfo));
                }
            } else {
                MspLog.d(TAG, () -> "compatibleInfoMap is not contains key: bizNo:" + bizNo);
            }
        }
        return result;
    }

    @Override
    public final boolean hasUseAppBiz() {
        initCompatibleInfo();
        // True when at least one cached business is recorded and routed to the app.
        // Not-yet-recorded entries never count.
        return !compatibleInfoMap.isEmpty() && compatibleInfoMap.values().stream().anyMatch(cp -> (cp != null && cp.isRecorded && cp.isUseApp));
    }

    // loads the cached global config from SP once, guarded by double-checked locking
    public final void initGlobalConfig() {
        if (configInited.get()) {
            return;
        }
        synchronized (configInited) {
            // Second check inside the lock, so only the first of several racing threads loads the
            // preferences.
            if (!configInited.get()) {
                configStrategy.init();
                GlobalConfig config = new GlobalConfig();
                // Each declared field is read from the preferences under its own name, with the
                // value from a fresh GlobalConfig as the default. A field that fails is logged and
                // keeps that default.
                for (Field field : GlobalConfig.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    try {
                        Object value = field.get(config);
                        Object val = configSpHelper.getValue(field.getName(), value);
                        field.set(config, val);
                    } catch (Exception e) {
                        MspLog.e(TAG, "initGlobalConfig: " + e.getMessage());
                    }
                }
                MspLog.d(TAG, () -> "initGlobalConfig: data=" + config);
                // The fully built object is published through the volatile field only after the
                // loop, so readers see either the old config or the complete new one.
                globalConfig = config;
                configInited.set(true);
            }
        }
    }

    public final void doNetRequest(String url, Serializable bean, ConfigNetStrategy netStrategy, f_2 callback) {
        // The check and the status change happen together under the strategy's lock. Of two
        // threads racing on the same strategy, the second sees reqStatus 1 and returns.
        synchronized (netStrategy) {
            if (!netStrategy.doCheck()) {
                MspLog.w(TAG, "doNetRequest return, netStrategy.doCheck not pass");
                return;
            }
            MspLog.d("SdkConfigImpl.ConfigNetStrategy", "doRealRequest start");
            // Marks a request as in flight. From here doCheck rejects further requests on this
            // strategy.
            netStrategy.reqStatus.set(1);
        }

        MspLog.d(TAG, () -> "request, bean=" + bean);
        // The POST runs outside the lock. The caller's callback and the strategy are both handed
        // to ConfigNetCallback.
        OkHttpUtil.doPostAsync(context, url, JsonUtil.beanToJson(bean), new ConfigNetCallback(callback, netStrategy));
    }

    public static void statisticsNetCall(SdkConfigImpl config, long start, RealCall call, boolean isCompatible, Response rsp) {
        try {
            // The URL falls back to "unknown" and the code falls back to -1 when no call or
            // response is available.
            String netUrl = "unknown";
            if (call != null && call.request() != null && call.request().url() != null
                    && call.request().url().url().toString() != null) {
                netUrl = call.request().url().url().toString();
            }

            long endTime = System.currentTimeMillis();
            int code = (rsp != null) ? rsp.code() : -1;
            if (rsp == null || !rsp.isSuccessful()) {
                MspLog.e(TAG, "statisticsNetCall() fail, code=" + code + ", u=" + netUrl);
            }
            // 端网耗时时间
            StatHelper.onNet(config.context, netUrl, String.valueOf(code), endTime - start, isCompatible);
        } catch (Exception e) {
            MspLog.e(TAG, "statisticsNetCall: " + e.getMessage());
        }
    }

    public static final class ConfigNetStrategy {
        public final SharedPreferencesHelper spHelper;
        public ConfigNetStrategy(SharedPreferencesHelper spHelper) {
            this.spHelper = spHelper;
            // reqStatus 1 means a request is in flight. The constructor starts it at 0.
            reqStatus = new AtomicInteger(0);
        }
        public final AtomicInteger reqStatus;
        // 1.首次拉起请求延迟时间；2.最近请求时间
        public final void init() {
            long firstCallTime = spHelper.getValue("sp_name_first_call_time", 0L);
            int firstReqDelayTime = spHelper.getValue("sp_name_first_req_delay_time", 0);
            // Only the first init ever stores values. Later launches reuse the stored call time
            // and delay, so the delay window counts from the very first call.
            if (firstCallTime == 0) {
                firstCallTime = System.currentTimeMillis();
                // A random delay of up to 600000 ms (ten minutes) spreads the first requests from
                // many devices over time.
                firstReqDelayTime = new Random().nextInt(600000);
                spHelper.putValue("sp_name_first_call_time", firstCallTime);
                spHelper.putValue("sp_name_first_req_delay_time", firstReqDelayTime);
                spHelper.apply();
            }
            MspLog.d("SdkConfigImpl.ConfigNetStrategy", "init, firstCallTime=" + firstCallTime + ", firstReqDelayTime=" + firstReqDelayTime);
        }
        /**
         * Returns true only when all three gates pass: first-launch delay, three-hour interval and
         * no request in flight.
         */
        public final boolean doCheck() {
            MspLog.d("SdkConfigImpl.ConfigNetStrategy", "doCheck start");
            long now = System.currentTimeMillis();
            long lastReqTime = spHelper.getValue("sp_name_last_req_time", 0L);
            String logTag = "doCheck return, ";
            if (lastReqTime == 0) {
                // 本地没有最后请求时间为第一次拉起
                long firstCallTime = spHelper.getValue("sp_name_first_call_time", 0L);
                int firstReqDelayTime = spHelper.getValue("sp_name_first_req_delay_time", 0);
                // Example: with a first call at time T and a delay of 240000, a check at T+100000
                // gives 100000 < 240000, so it is refused.
                if (Math.abs(now - firstCallTime) < firstReqDelayTime) {
                    MspLog.w("SdkConfigImpl.ConfigNetStrategy", logTag + "reqDelayTime forbid, lastReqTime=" + lastReqTime + ", firstCallTime=" + firstCallTime + ", reqDelayTime=" + firstReqDelayTime);
                    return false;
                }
            }

            // 10800000 ms is three hours. When lastReqTime is 0, the difference is the whole
            // current epoch time, so this gate passes on the first request.
            if (Math.abs(now - lastReqTime) < 10800000L) {
                MspLog.w("SdkConfigImpl.ConfigNetStrategy", logTag + "reqIntervalTime forbid, lastReqTime=" + lastReqTime);
                return false;
            }

            if (reqStatus.get() == 1) {
                MspLog.w("SdkConfigImpl.ConfigNetStrategy", logTag + "mReqStatus is req_ing");
                return false;
            }

            MspLog.d("SdkConfigImpl.ConfigNetStrategy", "doCheck pass");
            return true;
        }
    }

    /**
     * compatible biz info
     */
    public final class CompatibleInfoWrapper {
        public final boolean isRecorded; // is compatible record from cloud
        public final long recordTime; //服务端记录兼容的时间
        /**
         * In seconds; shouldUseApp multiplies it by 1000 before comparing against elapsed
         * milliseconds since recordTime.
         */
        public final long expireTime; //存储时间
        public final boolean isUseApp;
        public CompatibleInfoWrapper(boolean isRecorded, long recordTime, long expireTime, boolean isUseApp) {
            this.isRecorded = isRecorded;
            this.recordTime = recordTime;
            this.expireTime = expireTime;
            this.isUseApp = isUseApp;
        }

        @Override
        public final String toString() {
            return "CompatibleInfoWrapper{" +
                    "isRecorded=" + isRecorded +
                    ",recordTime=" + recordTime +
                    ",expireTime=" + expireTime +
                    ",isUseApp=" + isUseApp +
                    '}';
        }
    }
}
