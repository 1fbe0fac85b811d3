/*
 * Binds to a fixed external digital key service and forwards vehicle requests to it. Each request
 * method checks the vehicle id, wraps the framework call in a SafeRemoteCall and hands it to the
 * shared ServiceConnector, which runs it at once or queues it until the binding completes.
 */
package org.solrafen.android.ccc.digitalkey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class DigitalKeyClient {
    /**
     * Holds at most one client. DigitalKeyClientFactory has the UnaryOperator shape that
     * AtomicReference.updateAndGet accepts.
     */
    public static final AtomicReference<DigitalKeyClient> instance = new AtomicReference<>();
    public final ServiceConnector connector;

    /**
     * Unit of work run against a connected framework. It may throw any exception, which
     * SafeRemoteCall catches and reports.
     */
    @FunctionalInterface
    public interface FrameworkAction {
        void invoke(IDigitalKeyFramework iDigitalKeyFramework) throws Exception;
    }

    public interface ConnectionListener {
        void onFailure();

        void onReady(DigitalKeyClient digitalKeyClient);
    }

    public DigitalKeyClient(Context context, ConnectionListener connectionListener) {
        context.getApplicationContext();
        Intent intent = new Intent("com.oplus.cardigitalkey.action.BIND_CCC_SERVICE");
        intent.setComponent(new ComponentName("com.oplus.cardigitalkey", "com.oplus.cardigitalkey.CarDigitalKeyService"));
        this.connector = new ServiceConnector(context, intent);
        // Registering this consumer also starts the first bind, since withFramework binds whenever
        // no framework is present and no bind is in flight.
        this.connector.withFramework(new ClientBoundNotifier(connectionListener, this));
        Runnable failureNotifier = connectionListener::onFailure;
        // The connector clears its disconnect list after running it, so this failure callback
        // fires on the first disconnect only.
        this.connector.disconnectListeners.add(failureNotifier);
    }

    public final void checkAuthorizations(String str, DigitalKeyCallback<Integer> digitalKeyCallback) {
        Log.d("DigitalKeyFramework", "checkAuthorizations");
        // A null or empty id is rejected at once with error 30019, before any binding is
        // attempted. The same guard repeats in each request method below.
        if (TextUtils.isEmpty(str)) {
            digitalKeyCallback.onRemoteError(30019);
            return;
        }
        enqueueRemoteCall(framework -> framework.checkAuthorizations(str, digitalKeyCallback), digitalKeyCallback);
    }

    public final void connectVehicle(String str, DigitalKeyCallback<Void> digitalKeyCallback) {
        Log.d("DigitalKeyFramework", "connectVehicle");
        if (TextUtils.isEmpty(str)) {
            digitalKeyCallback.onRemoteError(30019);
            return;
        }
        // Mode 1 makes GracePeriodCall call connectVehicle rather than the grace period check.
        enqueueRemoteCall(new GracePeriodCall(str, digitalKeyCallback, 1), digitalKeyCallback);
    }

    public final void getDigitalKey(String str, DigitalKeyCallback<DigitalKeyData> digitalKeyCallback) {
        Log.d("DigitalKeyFramework", "getDigitalKey");
        if (TextUtils.isEmpty(str)) {
            digitalKeyCallback.onRemoteError(30019);
            return;
        }
        enqueueRemoteCall(framework -> framework.getDigitalKey(str, digitalKeyCallback), digitalKeyCallback);
    }

    public final void getVehicleStatus(String str, DigitalKeyCallback<Integer> digitalKeyCallback) {
        Log.d("DigitalKeyFramework", "getVehicleStatus");
        if (TextUtils.isEmpty(str)) {
            digitalKeyCallback.onRemoteError(30019);
            return;
        }
        enqueueRemoteCall(framework -> framework.getVehicleStatus(str, digitalKeyCallback), digitalKeyCallback);
    }

    public final void openBluetooth(String str, DigitalKeyCallback<Void> digitalKeyCallback) {
        Log.d("DigitalKeyFramework", "openBluetooth");
        if (TextUtils.isEmpty(str)) {
            digitalKeyCallback.onRemoteError(30019);
            return;
        }
        enqueueRemoteCall(framework -> framework.openBluetooth(str, digitalKeyCallback), digitalKeyCallback);
    }

    public final void enqueueRemoteCall(FrameworkAction frameworkAction, IDigitalKeyCallback iDigitalKeyCallback) {
        // The callback is passed separately so SafeRemoteCall can report 21012 to it when the
        // framework is null or the action throws.
        SafeRemoteCall remoteCall = new SafeRemoteCall(frameworkAction, iDigitalKeyCallback);
        this.connector.withFramework(remoteCall);
    }

    public final void unregisterRkeCallback(String str) {
        Log.d("DigitalKeyFramework", "unregisterRkeCallback");
        if (TextUtils.isEmpty(str)) {
            Log.e("DigitalKeyFramework", "unregisterRkeCallback callback is null");
        } else {
            // No callback is passed, so a failure here is only logged.
            enqueueRemoteCall(framework -> framework.unregisterRkeCallback(str), null);
        }
    }
}
