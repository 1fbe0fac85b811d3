/*
 * Callback for car control calls that receives either an error, with its code, message and remark,
 * or a typed result.
 */
package com.oplus.carlink.controlsdk;

import androidx.annotation.Keep;

import com.oplus.carlink.ICallback;

import callback.CarControlCallbackAdapter;
import callback.ResultParser;

@Keep
public interface CarControlCallback<T> {
    void onError(int errorCode, String errorMsg, String remark);

    void onResult(T t);

    /**
     * Pairs this callback with a ResultParser in a CarControlCallbackAdapter, so it can be passed
     * where a binder ICallback is required.
     */
    default ICallback asCarControlCallback(final ResultParser<T> parser) {
        return new CarControlCallbackAdapter<>(this, parser);
    }
}
