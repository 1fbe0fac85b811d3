/*
 * Handles the reply to a per-business compatibility check. A 2xx reply with a non-empty body is
 * parsed into ServerResponseObject<Compatible>. When the server reports success and expireIn is
 * nonzero, four values are persisted under keys derived from bizNo, and the same values are cached
 * as a CompatibleInfoWrapper in config.compatibleInfoMap. Every path ends in one
 * SdkConfigImpl.statisticsNetCall2 call with requestTime. Only the stored-result path passes true,
 * and the transport-failure, empty-body and non-2xx paths pass a null response.
 */
package com.heytap.msp.sdk.core;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.heytap.msp.bean.ServerResponseObject;
import com.heytap.msp.sdk.base.common.Constants;
import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.JsonUtil;
import com.heytap.msp.sdk.bean.Compatible;
import com.heytap.msp.sdk.bean.CompatibleBizInfo;
import com.heytap.msp.sdk.common.utils.SdkUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

/**
 * 多应用兼容check结果回调
 */
public final class BizCompCallback implements Callback {

    public final SdkConfigImpl config;
    public final CompatibleBizInfo bizInfo;
    /**
     * Start time of the request, handed unchanged to statisticsNetCall2 on every path.
     */
    public final long requestTime;

    public BizCompCallback(SdkConfigImpl config, long requestTime, CompatibleBizInfo bizInfo) {
        this.config = config;
        this.requestTime = requestTime;
        this.bizInfo = bizInfo;
    }

    @Override
    public final void onFailure(Call call, IOException error) {
        MspLog.e("SdkConfigImpl", "reqBizComp.onFailure, error: " + error.getMessage());
        // The cast requires okhttp's RealCall implementation; any other Call type throws
        // ClassCastException here.
        SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        MspLog.d("SdkConfigImpl", "reqBizComp onResponse called");
        boolean isSuccess = false;
        if (response.isSuccessful()) {
            // 请求返回成功
            final String result = response.body() != null ? response.body().string() : "";
            if (!TextUtils.isEmpty(result)) {
                // 请求返回数据不为空
                MspLog.d("SdkConfigImpl", new CarSettingsHandler(result));
                @SuppressWarnings("unchecked") final ServerResponseObject<Compatible> res
                        = JsonUtil.json2Bean(result, new CompatibleResponseType());
                if (res != null && res.isSuccess()) {
                    // 请求返回数据不为空且请求成功
                    Compatible compatible = res.getData();
                    // An expireIn of 0 is rejected, so nothing is stored and isSuccess stays
                    // false. The response is still handed to the statistics call after the
                    // branches.
                    if (compatible.getExpireIn() == 0L) {
                        MspLog.e("SdkConfigImpl", "reqBizComp.onResponse, error, Response ExpireIn error");
                    } else {
                        isSuccess = true;
                        // 有效返回结果
                        final boolean isUseApp2 = compatible.routeApp();
                        final long recordTime = System.currentTimeMillis();
                        // Keys come from SdkUtil.keyOfCompatible(bizNo, type), one per KeyType, so
                        // each business keeps its own Record, Route, Record_Time and Expire
                        // entries; all four are put before the single apply().
                        config.compatibleSpHelper.putValue(SdkUtil.keyOfCompatible(bizInfo.getBizNo(),
                                        Constants.CompatibleInfo.KeyType.Record), Boolean.TRUE)
                                .putValue(SdkUtil.keyOfCompatible(bizInfo.getBizNo(),
                                        Constants.CompatibleInfo.KeyType.Route), isUseApp2)
                                .putValue(SdkUtil.keyOfCompatible(bizInfo.getBizNo(),
                                        Constants.CompatibleInfo.KeyType.Record_Time), recordTime)
                                .putValue(SdkUtil.keyOfCompatible(bizInfo.getBizNo(),
                                        Constants.CompatibleInfo.KeyType.Expire), compatible.getExpireIn())
                                .apply();
                        final String bizNo = bizInfo.getBizNo();
                        // The wrapper reuses recordTime and expireIn from the values just
                        // persisted, so the cached entry and the stored entries describe the same
                        // check.
                        final SdkConfigImpl.CompatibleInfoWrapper infoWrapper = new SdkConfigImpl.CompatibleInfoWrapper(
                                true, recordTime, compatible.getExpireIn(), isUseApp2);
                        config.initCompatibleInfo();
                        config.compatibleInfoMap.put(bizNo, infoWrapper);

                        MspLog.d("SdkConfigImpl", new BizCompResponseLog(isUseApp2, bizInfo));
                        MspLog.d("SdkConfigImpl", "reqBizComp.onResponse, success");
                    }
                } else {
                    // Reached when parsing yields null or the server flags failure; flow continues
                    // to the final statistics call with isSuccess false.
                    MspLog.e("SdkConfigImpl", "reqBizComp.onResponse, error, Response error");
                }
            } else {
                MspLog.e("SdkConfigImpl", "reqBizComp.onResponse, error, Response Body is NULL");
                new RuntimeException("Response Body is NULL");
                SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
                return;
            }
        } else {
            MspLog.e("SdkConfigImpl", "reqBizComp.onResponse, error, response is null");
            // In the non-2xx branch the body is never read, so it is closed here.
            if (response.body() != null) {
                response.body().close();
            }
            SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, false, null);
            return;
        }
        SdkConfigImpl.statisticsNetCall2(config, requestTime, (RealCall) call, isSuccess, response);
    }

    /**
     * Captures ServerResponseObject<Compatible> as a full generic type for JsonUtil.json2Bean.
     */
    private static final class CompatibleResponseType
            extends TypeReference<ServerResponseObject<Compatible>> {
    }
}
