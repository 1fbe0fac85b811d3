/*
 * Declares the Retrofit call that fetches the domain configuration from /api/config/domain-config,
 * taking a DynamicHostRequest and yielding a CoreResponse-wrapped DynamicHostResponse.
 */
package com.platform.account.net.netrequest.service;

import androidx.annotation.Keep;

import com.platform.account.net.netrequest.annotation.NoDynamicHost;
import com.platform.account.net.netrequest.annotation.NoIntercept;
import com.platform.account.net.netrequest.bean.DynamicHostRequest;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.netrequest.interceptor.CloudHostConfigInterceptor;
import com.platform.account.net.netrequest.interceptor.CloudReplaceHostInterceptor;
import com.platform.account.net.netrequest.uc.CoreResponse;

import lc.a_2;
import lc.o_2;

import retrofit2.Call;

@Keep
public interface CloudInnerService {

    /**
     * Skips dynamic host handling and CloudHostConfigInterceptor and CloudReplaceHostInterceptor;
     * without these, those interceptors would act on the very request that fetches the host
     * configuration.
     */
    @NoDynamicHost
    @NoIntercept(value = {CloudHostConfigInterceptor.class, CloudReplaceHostInterceptor.class})
    @o_2("/api/config/domain-config")
    Call<CoreResponse<DynamicHostResponse>> getDynamicHostConfig(@a_2 DynamicHostRequest request);
}
