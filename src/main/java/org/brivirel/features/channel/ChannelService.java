/*
 * Android service that runs a ChannelHandler on its own HandlerThread and hands clients a
 * Messenger binder wrapping that handler, so every incoming message is handled one at a time on
 * that thread. onCreate builds the thread and handler, so onBind depends on it having run first.
 * onDestroy does not stop the thread itself and only posts message -2 to the handler.
 */
package org.brivirel.features.channel;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import core.BaseChannelHandler;

import java.util.HashMap;
import java.util.HashSet;

public class ChannelService extends Service {
    public static final int DEFAULT_STATE = 0;
    private static final String TAG = "ChannelService";
    public final HashMap sessions = new HashMap<>();
    public ChannelHandler handler;
    public HandlerThread handlerThread;

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind creates a new Messenger, but all of them deliver to the same handler.
        return new Messenger(handler).getBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.handlerThread = new HandlerThread(TAG);
        this.handlerThread.start();
        // Thrown exceptions that end the service thread are logged by UncaughtHandler instead of
        // going to the default handler.
        this.handlerThread.setUncaughtExceptionHandler(new UncaughtHandler());
        this.handler = new ChannelHandler(this, this.handlerThread.getLooper());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.handler.sendEmptyMessage(-2);
        Log.d(TAG, "onDestroy");
    }

    /**
     * Handler running on the service thread that receives the messages sent to the service.
     */
    public static final class ChannelHandler extends BaseChannelHandler {
        public ChannelHandler(Context context, Looper looper) {
            super(looper);
            // The code list includes -2, the value onDestroy sends.
            int[] codes = {-1, -2, -3, 0};
            this.context = context;
            this.channels = new HashSet<>();
            this.messageCodes = codes;
        }
    }
}
