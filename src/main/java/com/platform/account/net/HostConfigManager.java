/*
 * Keeps dynamic host configurations for each base URL in memory and in shared preferences. init
 * rebuilds the in-memory HostConfigs from the persisted JSON and success timestamps, keeping only
 * entries whose refresh interval has not elapsed. loadHostConfig answers from memory while an
 * entry is fresh. Otherwise it fetches a new DynamicHostResponse through CloudRepository, persists
 * it with the current time and registers it in AppContext. The refresh interval is treated as
 * minutes, and elapsed time is counted in whole seconds.
 */
package com.platform.account.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.platform.account.net.app.HostConfig;
import com.platform.account.net.log.CloudNetRequestLog;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.netrequest.repository.CloudRepository;
import com.platform.account.net.utils.SPreferenceCommonHelper;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostConfigManager {

    private static final String TAG = "HostConfigManager";

    private static final long SECOND_IN_MILLIS = 1000L;

    private static final long MIN_IN_SECONDS = 60L;

    /**
     * Preference keys are this prefix followed by the raw base URL, and init recovers the base URL
     * by stripping the prefix, so changing the prefix leaves earlier entries unread.
     */
    private static final String KEY_HOST_CONFIG_PREFIX = "key_host_config_";

    private static final String KEY_PRE_SUCCESS_TIME_PREFIX = "key_pre_success_time_";

    private HostConfigManager() {

    }

    /**
     * Returns null when the country-domain mapping yields no entries, so callers never register a
     * HostConfig that has no hosts.
     */
    private static HostConfig createHostConfig(DynamicHostResponse response, long preSSuccessTimeMill) {
        Map<String, String> hostMap = parseHostConfig(response.getCountryDomainMapping());
        CloudNetRequestLog.i(TAG, "createHostConfig, host config map = " + hostMap);
        if (hostMap.isEmpty()) {
            return null;
        }
        return new HostConfig(hostMap, response.getRefreshInterval(), preSSuccessTimeMill);
    }

    private static String getHostConfigKey(String baseUrl) {
        return KEY_HOST_CONFIG_PREFIX + baseUrl;
    }

    private static String getPreSuccessTimeKey(String baseUrl) {
        return KEY_PRE_SUCCESS_TIME_PREFIX + baseUrl;
    }

    public static void init() {
        // Walks every stored preference, not only host-config ones; entries without the prefix or
        // with an empty value are skipped.
        Map<String, ?> hostConfigCache = SPreferenceCommonHelper.getAll(AppContext.getContext());
        for (Map.Entry<String, ?> entry : hostConfigCache.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (!entry.getKey().startsWith(KEY_HOST_CONFIG_PREFIX)) {
                continue;
            }
            int startZIndex = KEY_HOST_CONFIG_PREFIX.length();
            String baseUrl = entry.getKey().substring(startZIndex);

            String hostConfigContent = (String) entry.getValue();
            if (TextUtils.isEmpty(hostConfigContent)) {
                CloudNetRequestLog.i(TAG, "init, hostConfigContent is null or empty");
                continue;
            }

            Gson gson = new Gson();
            Type type = new TypeToken<DynamicHostResponse>() {
            }.getType();

            DynamicHostResponse dynamicHost = null;
            try {
                dynamicHost = gson.fromJson(hostConfigContent, type);
            } catch (Exception e) {
                CloudNetRequestLog.i(TAG, "init, exception = " + e.getMessage());
            }
            if (dynamicHost == null) {
                CloudNetRequestLog.i(TAG, "init, dynamicHost is null");
                continue;
            }

            // A missing timestamp defaults to 0, so the elapsed time is the whole epoch in seconds
            // and the entry is treated as expired.
            long preSSuccessTimeMill = SPreferenceCommonHelper.getLong(AppContext.getContext(), getPreSuccessTimeKey(baseUrl), 0L);
            long currentTimeMill = System.currentTimeMillis();
            long intervalInSecond = (currentTimeMill - preSSuccessTimeMill) / SECOND_IN_MILLIS;

            CloudNetRequestLog.i(TAG, "init, currentTimeMillis is: " + System.currentTimeMillis());
            CloudNetRequestLog.i(TAG, "init, preSuccessTimeMillis is: " + preSSuccessTimeMill);
            CloudNetRequestLog.i(TAG, "init, intervalInSecond is: " + intervalInSecond);
            // With refreshInterval 30 the limit is 1800 s, so an entry saved 1000 s ago is used
            // and one saved 2000 s ago is dropped. A negative elapsed time, as after the clock is
            // set back, also counts as fresh.
            if (intervalInSecond <= (dynamicHost.getRefreshInterval() * MIN_IN_SECONDS)) {
                CloudNetRequestLog.i(TAG, "init, dynamic host is not expired");
                // 动态域名配置未过期使用，过期不使用
                if (!TextUtils.isEmpty(dynamicHost.getCountryDomainMapping())) {
                    // The saved success time goes into the HostConfig, so loadHostConfig later
                    // measures expiry from the original fetch, not from app start.
                    HostConfig hostConfig = createHostConfig(dynamicHost, preSSuccessTimeMill);
                    if (hostConfig != null) {
                        AppContext.setHostConfig(baseUrl, hostConfig);
                    }
                } else {
                    CloudNetRequestLog.i(TAG, "init, dynamicHost.getCountryDomainMapping() is null or empty");
                }
            } else {
                CloudNetRequestLog.i(TAG, "init, dynamic host is expired");
            }
        }
    }

    /**
     * Returns true when an unexpired HostConfig for baseUrl is in memory after the call. Returns
     * false when the fetch yields nothing, the mapping parses to no hosts, or any exception is
     * thrown.
     */
    public static boolean loadHostConfig(String baseUrl) {
        try {
            HostConfig hostConfig = AppContext.getHostConfig(baseUrl);
            if (hostConfig != null) {
                CloudNetRequestLog.i(TAG, "loadHostConfig, host config is in memory");
                long currentTimeMillis = System.currentTimeMillis();
                long intervalInSecond = (currentTimeMillis - hostConfig.getPreSuccessTime()) / SECOND_IN_MILLIS;
                CloudNetRequestLog.i(TAG, "loadHostConfig, currentTimeMillis is: " + System.currentTimeMillis());
                CloudNetRequestLog.i(TAG, "loadHostConfig, preSuccessTime is: " + hostConfig.getPreSuccessTime());
                CloudNetRequestLog.i(TAG, "loadHostConfig, intervalInSecond is: " + intervalInSecond);
                // Uses the same inclusive, minute-based check as init, measured from the time
                // stored in the HostConfig.
                if (intervalInSecond <= (hostConfig.getRefreshInterval() * MIN_IN_SECONDS)) {
                    CloudNetRequestLog.i(TAG, "loadHostConfig, dynamic host is not expired");
                    // 内存中命中，直接返回
                    return true;
                } else {
                    CloudNetRequestLog.i(TAG, "loadHostConfig, dynamic host is expired");
                }
            } else {
                CloudNetRequestLog.i(TAG, "loadHostConfig, host config is not in memory");
            }

            DynamicHostResponse response = CloudRepository.getDynamicHostConfig(baseUrl);
            if (response == null || TextUtils.isEmpty(response.getCountryDomainMapping())) {
                CloudNetRequestLog.i(TAG, "loadHostConfig, response is null or country domain content is empty");
                return false;
            }
            // 获取preSuccessTimeMill, 在获取动态域名配置文件成功后，就设置为currentTime
            long preSuccessTimeMill = System.currentTimeMillis();
            CloudNetRequestLog.i(TAG, "loadHostConfig, preSuccessTimeMillis is: " + preSuccessTimeMill);
            hostConfig = createHostConfig(response, preSuccessTimeMill);
            if (hostConfig != null) {
                // Persists under the raw baseUrl while AppContext keys by the normalized URL; init
                // later reads the raw key back and normalizes it again when registering.
                setHostConfigToCache(baseUrl, response, preSuccessTimeMill);
                AppContext.setHostConfig(baseUrl, hostConfig);
                return true;
            } else {
                CloudNetRequestLog.i(TAG, "loadHostConfig, hostConfig is null");
            }
        } catch (Exception e) {
            CloudNetRequestLog.i(TAG, "loadHostConfig, exception = " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns an empty map for empty input or JSON that fails to parse, which lets
     * createHostConfig reject the response. On success the map is whatever Gson builds, not the
     * ConcurrentHashMap created as the default.
     */
    private static Map<String, String> parseHostConfig(String hostConfig) {
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> hostConfigMap = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(hostConfig)) {
            try {
                hostConfigMap = new Gson().fromJson(hostConfig, type);
            } catch (Exception ex) {
                CloudNetRequestLog.e(TAG, ex.toString());
            }
        }
        return hostConfigMap;
    }

    /**
     * Stores the response re-serialized to JSON with Gson, the same form init reads back,
     * alongside the success time under its own prefixed key.
     */
    private static void setHostConfigToCache(String baseUrl, DynamicHostResponse response, long preSuccessTimeMill) {
        if (response == null) {
            return;
        }
        Gson gson = new Gson();
        SPreferenceCommonHelper.setString(AppContext.getContext(), getHostConfigKey(baseUrl), gson.toJson(response));
        SPreferenceCommonHelper.setLong(AppContext.getContext(), getPreSuccessTimeKey(baseUrl), preSuccessTimeMill);
    }
}
