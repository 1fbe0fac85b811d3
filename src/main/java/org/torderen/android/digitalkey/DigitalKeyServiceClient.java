/*
 * Binds lazily to the digital key framework service and routes ServiceAction objects to it. submit
 * runs an action at once when a channel is published, and otherwise queues it; the first caller to
 * win the binding flag starts bindService. onServiceConnected publishes a FrameworkConnection and
 * drains the queue through ConnectCallbackDispatcher, while a failed bind drains it through
 * ListenerNotifier. Every request sent through FrameworkConnection stays in pendingCallbacks until
 * it is answered, so a disconnect can complete each outstanding one through DisconnectNotifier.
 */
package org.torderen.android.digitalkey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DigitalKeyServiceClient {
    /**
     * Actions waiting for a connection. Every drain checks the return value of remove, so each
     * action is taken by one path only.
     */
    public final CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    /**
     * True while a bind is in progress; compareAndSet lets a single submit start a bind.
     */
    public final AtomicBoolean binding = new AtomicBoolean(false);
    /**
     * Current channel: null before connecting and after a disconnect. submit reads it to decide
     * whether to run or queue.
     */
    public final AtomicReference<RequestChannel> client = new AtomicReference<>(null);
    /**
     * Wrappers for requests that have been sent but not yet answered; emptied on disconnect.
     */
    public final List<ResultCallback> pendingCallbacks = Collections.synchronizedList(new ArrayList());
    /**
     * The ServiceConnection from the latest bind attempt, kept so that the one it replaces can be
     * unbound.
     */
    public final AtomicReference<ServiceConnection> boundConnection = new AtomicReference<>(null);
    public final Context context;
    public final Intent intent;

    public final class FrameworkConnection implements RequestChannel {
        public final IDigitalKeyFrameworkClient client;

        public FrameworkConnection(IDigitalKeyFrameworkClient iDigitalKeyFrameworkClient) {
            this.client = iDigitalKeyFrameworkClient;
        }

        @Override // org.torderen.android.digitalkey.RequestChannel
        public final void request(String str, Bundle bundle, IDigitalKeyCallback iDigitalKeyCallback) throws Exception {
            DigitalKeyServiceClient digitalKeyServiceClient = DigitalKeyServiceClient.this;
            ResultCallback resultCallback = digitalKeyServiceClient.new ResultCallback(iDigitalKeyCallback);
            digitalKeyServiceClient.pendingCallbacks.add(resultCallback);
            this.client.request(str, bundle, resultCallback);
        }
    }

    /**
     * Completes the caller's callback once: whichever of onResult or DisconnectNotifier flips
     * completed first delivers, and the other does nothing.
     */
    public final class ResultCallback extends IDigitalKeyCallback.Stub {
        public static final int initialCode;
        public final IDigitalKeyCallback callback;
        public final AtomicBoolean completed = new AtomicBoolean(false);

        static {
            initialCode = 0;
        }

        public ResultCallback(IDigitalKeyCallback iDigitalKeyCallback) {
            this.callback = iDigitalKeyCallback;
        }

        @Override
        public final void onResult(Bundle bundle) throws RemoteException {
            // A repeated onResult, or one arriving after a disconnect notice, is dropped here.
            if (this.completed.compareAndSet(false, true)) {
                // Delivery is posted to TaskExecutor, not made on the binder call's thread. A
                // RemoteException from the app callback is logged, not rethrown.
                TaskExecutor.getInstance().execute(() -> {
                    try {
                        this.callback.onResult(bundle);
                    } catch (RemoteException e) {
                        Log.e("DKF.SDK", "onResult", e);
                    }
                });
                DigitalKeyServiceClient.this.pendingCallbacks.remove(this);
            }
        }
    }

    public interface ServiceAction {
        void execute(RequestChannel requestChannel);
        void onUnavailable();
    }

    public DigitalKeyServiceClient(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    // Runs the action right away when connected; otherwise queues it and binds the service once.
    public final void submit(ServiceAction action) {
        RequestChannel channel = client.get();
        if (channel == null) {
            CopyOnWriteArrayList queued = callbacks;
            queued.add(action);
            // Re-reads the channel after queueing. If onServiceConnected published it and drained
            // between the first read and the add, the action would otherwise stay queued. If
            // remove returns false, the drain already took the action, so it does not run twice.
            RequestChannel connected = client.get();
            if (connected != null) {
                if (queued.remove(action)) {
                    action.execute(connected);
                }
                return;
            }
            AtomicBoolean bindingFlag = binding;
            // Callers that lose this race return with their action still queued. It runs when the
            // pending bind connects or fails.
            if (bindingFlag.compareAndSet(false, true)) {
                ServiceConnection serviceConnection = new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName name, IBinder binder) {
                        IDigitalKeyFrameworkClient frameworkClient = IDigitalKeyFrameworkClient.Stub.asInterface(binder);
                        DigitalKeyServiceClient owner = DigitalKeyServiceClient.this;
                        FrameworkConnection frameworkConnection = owner.new FrameworkConnection(frameworkClient);
                        // The channel is published before the drain, so submits from this point
                        // run directly and only actions queued earlier are drained.
                        owner.binding.set(false);
                        owner.client.set(frameworkConnection);
                        CopyOnWriteArrayList waiting = owner.callbacks;
                        // Take each queued action off the queue, then run the taken ones on this
                        // connection.
                        ArrayList drained = new ArrayList();
                        for (Object queuedAction : waiting) {
                            // remove fails if a concurrent submit reclaimed the action on its
                            // second read; only actions removed here are run.
                            if (waiting.remove(queuedAction)) {
                                drained.add(queuedAction);
                            }
                        }
                        drained.forEach(new ConnectCallbackDispatcher(frameworkConnection));
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName name) {
                        DigitalKeyServiceClient owner = DigitalKeyServiceClient.this;
                        // With the channel cleared and the binding flag false, the next submit
                        // queues its action and starts a fresh bind.
                        owner.client.set(null);
                        Log.d("DKF.SDK", "onServiceDisconnected");
                        DisconnectNotifier notifier = new DisconnectNotifier();
                        List inFlight = owner.pendingCallbacks;
                        // Each request still awaiting a result receives the disconnect result; the
                        // list is then cleared.
                        inFlight.forEach(notifier);
                        inFlight.clear();
                    }
                };
                boolean bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                Log.d("DKF.SDK", "bindService: " + bound);
                // The earlier connection, if any, is released once the new bind is requested.
                ServiceConnection previous = boundConnection.getAndSet(serviceConnection);
                if (previous != null) {
                    try {
                        context.unbindService(previous);
                    } catch (IllegalArgumentException e) {
                        Log.e("DKF.SDK", "unbindService", e);
                    }
                }
                // On failure, reset the flag so a later submit retries the bind, take each queued
                // action off the queue, and pass the taken ones to ListenerNotifier.
                if (!bound) {
                    bindingFlag.set(false);
                    ArrayList failed = new ArrayList();
                    for (Object queuedAction : queued) {
                        if (queued.remove(queuedAction)) {
                            failed.add(queuedAction);
                        }
                    }
                    failed.forEach(new ListenerNotifier());
                }
            }
        } else {
            // Connected path: the action runs on the caller's thread.
            action.execute(channel);
        }
    }
}
