/*
 * Wraps an optional okhttp Callback for SdkConfigImpl.ConfigNetStrategy: each event is forwarded
 * to delegate first, then strategy.requestState is set to 2 whether the request failed or
 * answered. Only onResponse stores the current time under "sp_name_last_req_time", and it does so
 * for any status code, not just 2xx.
 */
package com.heytap.msp.sdk.core;

import com.heytap.msp.sdk.base.common.log.MspLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ConfigNetCallback implements Callback {

    public final Callback delegate;
    public final SdkConfigImpl.ConfigNetStrategy strategy;

    public ConfigNetCallback(Callback delegate, SdkConfigImpl.ConfigNetStrategy strategy) {
        this.delegate = delegate;
        this.strategy = strategy;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (delegate != null) {
            delegate.onFailure(call, e);
        }
        MspLog.d("SdkConfigImpl.ConfigNetStrategy", "onFailure");
        strategy.requestState.set(2);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (delegate != null) {
            // An exception from delegate.onResponse propagates before the timestamp and state
            // below are written.
            delegate.onResponse(call, response);
        }
        MspLog.d("SdkConfigImpl.ConfigNetStrategy", "onResponse");
        Long lastReqTime = System.currentTimeMillis();
        strategy.spHelper.putValue("sp_name_last_req_time", lastReqTime).apply();
        strategy.requestState.set(2);
    }
}
