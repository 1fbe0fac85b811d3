package com.oplus.carlink.domain.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler that passes every message to its callback (an activity, presenter, service or the
 * service's own message callback) instead of being subclassed, so no inner handler class keeps its
 * outer object. Without a looper it runs on the main thread.
 */
public class WeakHandler extends Handler {
    public WeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
