/*
 * Declares the calls for subscribing a card, described by SubscribeCardData, to the assistant
 * screen or the launcher, and for asking whether subscribing is enabled. Each method is void and
 * takes a Context and an ISubscribeCallBack, so any outcome must reach the caller through the
 * callback and not through a return value.
 */
package com.oplus.assistantscreen.subscribe;

import android.content.Context;

import androidx.annotation.Keep;

import com.oplus.assistantscreen.subscribe.bean.SubscribeCardData;

@Keep
public interface ISubscribeCardBridge {
    void directSubscribeToAssistantScreen(Context context, SubscribeCardData subscribeCardData,
                                          ISubscribeCallBack subscribeCallBack);

    void directSubscribeToLauncher(Context context, SubscribeCardData subscribeCardData,
                                   ISubscribeCallBack subscribeCallBack);

    void isSubscribeEnable(Context context, SubscribeCardData subscribeCardData,
                           ISubscribeCallBack subscribeCallBack);

    void jumpToAstAndDirectSubscribe(Context context, SubscribeCardData subscribeCardData,
                                     ISubscribeCallBack subscribeCallBack);

    void openPanelAndSubscribe(Context context, SubscribeCardData subscribeCardData,
                               ISubscribeCallBack subscribeCallBack);
}
