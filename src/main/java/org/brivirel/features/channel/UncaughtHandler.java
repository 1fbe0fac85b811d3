/*
 * Logs, at error level with the ChannelService tag, any throwable that ends the thread it is
 * installed on.
 */
package org.brivirel.features.channel;

import android.util.Log;

public final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ChannelService";

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "ChannelService Thread died", e);
    }
}
