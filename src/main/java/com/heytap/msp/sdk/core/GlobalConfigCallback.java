/*
 * Handles the reply to the global-config request. On a 2xx reply whose body parses to a successful
 * ServerResponseObject<GlobalConfig>, each field declared by GlobalConfig is copied by reflection
 * into configSpHelper under its field name. config.globalConfig is then replaced, a success
 * timestamp is written, the helper is applied, and statistics are reported as a success with the
 * response. Every other path reports failure with a null response.
 */
package com.heytap.msp.sdk.core;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.heytap.msp.bean.GlobalConfig;
import com.heytap.msp.bean.ServerResponseObject;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import androidx.room.d_2;
import androidx.room.y_2;

public final class GlobalConfigCallback implements Callback {
    public final SdkConfigImpl config;
    public final long requestTime;

    public GlobalConfigCallback(SdkConfigImpl config, long requestTime) {
        this.config = config;
        this.requestTime = requestTime;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        MspLog.e("SdkConfigImpl", "reqGlobalConf.onFailure, error: " + e.getMessage());
        // The cast requires okhttp's RealCall; another Call implementation would throw
        // ClassCastException.
        SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        MspLog.d("SdkConfigImpl", "reqGlobalConf.onResponse called");
        if (response.isSuccessful()) {
            // 请求返回为成功
            final String result = response.body() != null ? response.body().string() : "";
            if (!TextUtils.isEmpty(result)) {
                // 请求返回结果不为空
                MspLog.d("SdkConfigImpl", new d_2(result, 2));
                @SuppressWarnings("unchecked") final ServerResponseObject<GlobalConfig> res
                        = JsonUtil.json2Bean(result, new GlobalConfigResponseType());
                if (res != null && res.isSuccess()) {
                    // 请求结果不为空且请求成功
                    final GlobalConfig globalConfig = res.getData();
                    // getDeclaredFields returns this class's own fields, private ones included but
                    // none inherited; setAccessible lets the private values be read.
                    for (Field field : globalConfig.getClass().getDeclaredFields()) {
                        field.setAccessible(true);
                        try {
                            final Object obj = field.get(globalConfig);
                            if (obj != null) {
                                // Each field name is its own key, so a field named x holding 5 is
                                // stored under key x with value 5.
                                config.configSpHelper.putValue(field.getName(), obj);
                            } else {
                                // A null field is written as "" so an older stored value for that
                                // key is replaced rather than kept.
                                config.configSpHelper.putValue(field.getName(), "");
                            }
                        } catch (Exception e) {
                            androidx.activity.result.c_2.j(e, new StringBuilder("requestGlobalConfig error: "),
                                    "SdkConfigImpl");
                        }
                    }
                    // 存储globalConfig到config
                    config.initGlobalConfig();
                    // The new object is assigned only after every field has been put and after
                    // initGlobalConfig has run.
                    config.globalConfig = globalConfig;
                    // 更新最后一次拉取gConfig成功时间
                    config.configSpHelper.putValue("sp_name_last_req_suc_time", System.currentTimeMillis());
                    config.configSpHelper.apply();

                    MspLog.d("SdkConfigImpl", new y_2(2, this));
                    MspLog.d("SdkConfigImpl", "reqGlobalConf.onResponse success");
                    SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, true, response);
                    return;
                } else {
                    MspLog.e("SdkConfigImpl", "reqGlobalConf,onResponse, error, Response ERROR");
                    new RuntimeException("Response ERROR");
                    SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
                    return;
                }
            } else {
                MspLog.e("SdkConfigImpl", "reqGlobalConf.onResponse, error, Response Body is NULL");
                new RuntimeException("Response Body is NULL");
                SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
                return;
            }
        } else {
            MspLog.e("SdkConfigImpl", "reqGlobalConf.onResponse, error, Response is NULL");
            // The non-2xx branch closes the response, then drops out to the failure statistics
            // call below.
            response.close();
        }
        // Reached only from the non-2xx branch, because every other branch returns earlier.
        SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
    }

    /**
     * Captures ServerResponseObject<GlobalConfig> as a full generic type for JsonUtil.json2Bean.
     */
    private static final class GlobalConfigResponseType
            extends TypeReference<ServerResponseObject<GlobalConfig>> {
    }
}
