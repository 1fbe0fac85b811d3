/*
 * Sends named requests to the digital key service through one shared dispatcher. Each public call
 * either builds a Bundle through send or hands a dedicated Action object to dispatch, and dispatch
 * wraps that work in a ServiceAction given to the connection. The connection decides when the
 * action runs on a RequestChannel or is reported as unavailable. Every failure on this path
 * reaches the caller's ResultCallback as onError(-1, "unknown", ""), while results and service
 * errors come back through the CallbackStub that wrap creates.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;

import java.util.function.Consumer;

public final class ActionDispatcher extends Actions {
    /**
     * Null until something assigns it; while it is null, every request fails at once with the
     * generic error instead of being queued.
     */
    public DigitalKeyServiceClient connection;

    /**
     * The callback gets exactly one error report for each failure route here: no connection,
     * connection unavailable, or an exception thrown while running the action.
     */
    public final void dispatch(ResultCallback<?> callback, Action action) {
        if (connection != null) {
            connection.submit(new DigitalKeyServiceClient.ServiceAction() {
                @Override
                public void execute(RequestChannel channel) {
                    try {
                        action.execute(channel);
                    } catch (Exception e) {
                        // Any exception from building or sending the request, including from
                        // channel.request, is reported here rather than passed on, so the caller
                        // only ever sees onError.
                        callback.onError(-1, "unknown","");
                    }
                }

                @Override
                public void onUnavailable() {
                    // Called by the connection when no channel can be provided, so the request is
                    // dropped and the caller is told.
                    callback.onError(-1, "unknown","");
                }
            });
        } else {
            // No connection set yet: fail straight away on the calling thread.
            callback.onError(-1, "unknown","");
        }
    }

    /** Sends one request whose arguments are the key id plus the extra values the caller put in. */
    private void send(ResultCallback callback, String name, byte[] keyId, ResponseParser parser, Consumer<Bundle> extras) {
        dispatch(callback, channel -> {
            Bundle bundle = new Bundle();
            // A null keyId leaves the key out of the Bundle entirely; getServiceStatus relies on
            // this to send arguments without a key.
            if (keyId != null) {
                bundle.putByteArray("keyId", keyId);
            }
            // Extras run after keyId is stored, so an extras lambda that also writes "keyId" would
            // replace it.
            extras.accept(bundle);
            // The parser picks how the reply Bundle becomes the result; for example
            // setKeyBleDisabled(id, true, cb) sends {keyId: id, disabled: true} to
            // "DigitalKeyFramework.setKeyBleDisabled" and reads the reply with ackParser.
            channel.request(name, bundle, callback.wrap(parser));
        });
    }

    public final void checkPermission(byte[] keyId, ResultCallback callback) {
        send(callback, "DigitalKeyFramework.checkPermission", keyId, ResponseParser.booleanParser, bundle -> { });
    }

    public final void grantPermission(byte[] keyId, ResultCallback callback) {
        send(callback, "DigitalKeyFramework.grantPermission", keyId, ResponseParser.ackParser, bundle -> { });
    }

    public final void getServiceStatus(ResultCallback callback) {
        send(callback, "DigitalKeyFramework.getServiceStatus", null, ResponseParser.ackParser, bundle -> { });
    }

    public final void getDigitalKeyInfo(byte[] keyId, ResultCallback callback) {
        // getDigitalKeyInfo and getVehicleProfile share one request class and differ only in its
        // first constructor argument, 1 here and 0 there.
        dispatch(callback, new VehicleProfileRequest(1, callback, keyId));
    }

    public final void getVehicleProfile(byte[] keyId, ResultCallback callback) {
        dispatch(callback, new VehicleProfileRequest(0, callback, keyId));
    }

    public final void getKeyBleAuthStatus(byte[] keyId, ResultCallback callback) {
        // The same pairing holds here: getKeyBleAuthStatus passes 0 and startBluetoothPair passes
        // 1 to BleAuthStatusRequest.
        dispatch(callback, new BleAuthStatusRequest(0, callback, keyId));
    }

    public final void startBluetoothPair(byte[] keyId, ResultCallback callback) {
        dispatch(callback, new BleAuthStatusRequest(1, callback, keyId));
    }

    public final void getKeyBleDisabled(byte[] keyId, ResultCallback callback) {
        dispatch(callback, new BleDisabledRequest(0, callback, keyId));
    }

    public final void setKeyBleDisabled(byte[] keyId, boolean disabled, ResultCallback callback) {
        // The flag travels as the boolean "disabled" next to keyId.
        send(callback, "DigitalKeyFramework.setKeyBleDisabled", keyId, ResponseParser.ackParser, bundle -> bundle.putBoolean("disabled", disabled));
    }

    public final void getKeyUAEnabled(byte[] keyId, ResultCallback callback) {
        dispatch(callback, new GetKeyUaEnabledRequest(callback, keyId));
    }

    public final void setKeyUAEnabled(byte[] keyId, UaData uaData, ResultCallback callback) {
        dispatch(callback, new UaEnableRequest(keyId, uaData, callback));
    }

    public final void needBluetoothPair(byte[] keyId, ResultCallback callback) {
        dispatch(callback, new BluetoothPairRequest(0, callback, keyId));
    }

    public final void queryRemoteVehicleStatus(byte[] keyId, ResultCallback callback) {
        send(callback, "DigitalKeyFramework.queryRemoteVehicleStatus", keyId, ResponseParser.remoteControlParser, bundle -> { });
    }

    public final void registerVehicleStatus(byte[] keyId, boolean isRegister, ResultCallback callback) {
        dispatch(callback, new RegisterVehicleStatusRequest(keyId, isRegister, callback));
    }

    /** The listener goes to the service as the binder of a new VehicleStatusAdapter. */
    public final void registerVehicleStatusListener(byte[] keyId, VehicleStatusCallback listener, ResultCallback callback) {
        // The reply is read with RESULT_PARSER, unlike the other send-based calls, which use the
        // boolean, ack or remote control parsers.
        send(callback, "DigitalKeyFramework.registerVehicleStatusListener", keyId, ResponseParser.RESULT_PARSER,
                bundle -> bundle.putBinder("vehicleStatusListener", listener.toListener().asBinder()));
    }

    public final void remoteVehicleControl(byte[] keyId, String funcName, String value, int valueType, String[] ctrlInfo, ResultCallback callback) {
        dispatch(callback, new RemoteControlRequest(keyId, funcName, valueType, value, ctrlInfo, callback));
    }

    public final void requestRkeAction(byte[] keyId, int functionId, int actionId, ResultCallback callback) {
        dispatch(callback, new RequestRkeActionRequest(keyId, functionId, actionId, callback));
    }

    public final void requestVehicleStatus(byte[] keyId, int[] entityIds, boolean requestAll, ResultCallback callback) {
        dispatch(callback, new VehicleStatusRequest(keyId, entityIds, requestAll, callback));
    }

    /**
     * The instance is created when Holder is first used, which the JVM's class initialisation does
     * once, so all callers share this dispatcher and its connection field.
     */
    public static final class Holder {
        public static final ActionDispatcher INSTANCE = new ActionDispatcher();
    }
}
