/*
 * Process-wide singleton that builds and owns a MessageExecutor bound to the application context
 * and registers itself as that executor's client. getInstance creates the single instance lazily
 * under LOCK. handleOafEvent passes each queued discovery event to the matching DiscoverManager
 * call by type. obtainMessage is a static helper that fills a pooled Message with what, obj, arg1
 * and arg2.
 */
package com.heytap.opluscarlink.carkey;

import android.content.Context;
import android.os.Message;

import com.oplus.carlink.domain.utils.WeakHandler;

import messaging.HandlerOwner;
import app.carlink.CarServiceConnection;
import app.carlink.MessageExecutor;
import carlink.oaf.discovery.DiscoverManager;

public final class WeakHandlerManager implements HandlerOwner<WeakHandler> {
    public static final Object LOCK = new Object();
    /**
     * volatile, so a thread that reads a non-null instance outside the lock also sees the fields
     * the constructor set.
     */
    public static volatile WeakHandlerManager instance = null;
    public Context context = null;
    public volatile WeakHandler serviceHandler;
    public final MessageExecutor<WeakHandler> messageExecutor;

    public static Message obtainMessage(Object obj, int what, int arg1, int arg2) {
        // Message.obtain reuses a message from the global pool when one is free instead of
        // allocating a new one.
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return message;
    }

    public WeakHandlerManager(Context context) {
        // Keeps the application context, so the singleton never holds the Activity or Service that
        // was passed in.
        Context appContext = this.context = context.getApplicationContext();
        MessageExecutor<WeakHandler> executor = new MessageExecutor<>();
        // The executor is fully wired with its state, connection, client, lock and context before
        // it is assigned to the final field.
        executor.state = 0;
        executor.connection = new CarServiceConnection(executor);
        executor.client = this;
        executor.lock = new Object();
        executor.context = appContext;
        this.messageExecutor = executor;
    }

    public static WeakHandlerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                // Second check inside the lock: two threads that both saw null build only one
                // instance. The first caller's context is used, and contexts passed in later calls
                // are ignored.
                if (instance == null) {
                    instance = new WeakHandlerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replays an OAF request that was queued while the discovery service was not connected.
     */
    public void handleOafEvent(DiscoverManager.OafEvent event) {
        DiscoverManager discoverManager = DiscoverManager.Companion.getInstance(context);
        switch (event.getType()) {
            case DiscoverManager.OafEvent.UNREGISTER_DISCOVERY:
                discoverManager.unregisterDiscovery(event.getPendingDevices());
                break;
            case DiscoverManager.OafEvent.START_DISCOVERY:
                discoverManager.startDiscovery(event.getRequest());
                break;
            case DiscoverManager.OafEvent.STOP_DISCOVERY:
                discoverManager.stopDiscovery(event.getRequest());
                break;
            case DiscoverManager.OafEvent.RESUME_DISCOVERY:
                discoverManager.resumeDiscovery(event.getRequest());
                break;
            case DiscoverManager.OafEvent.PAUSE_DISCOVERY:
                discoverManager.pauseDiscovery(event.getRequest());
                break;
            // Event types not listed above are dropped without any call.
            default:
                break;
        }
    }
}
