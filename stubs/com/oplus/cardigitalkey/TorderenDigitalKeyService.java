// Stand-in for the second digital-key service of the system wallet app (package
// com.oplus.cardigitalkey, action org.torderen.android.digitalkey.action.BIND_TORDEREN_SERVICE),
// which DigitalKeyServiceClient binds. It answers the generic "DigitalKeyFramework.<operation>"
// requests from an in-memory store of keys and their vehicle state, and reports vehicle events to
// the registered IVehicleStatusListener.
package com.oplus.cardigitalkey;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.torderen.android.digitalkey.IDigitalKeyCallback;
import org.torderen.android.digitalkey.IDigitalKeyFrameworkClient;
import org.torderen.android.digitalkey.IVehicleStatusListener;
import org.torderen.android.digitalkey.RemoteControlFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys live in one static map keyed by Arrays.toString of the key id bytes, so a caller's byte
 * array finds the key that addKey stored under equal contents. Each request drops the name up to
 * its first dot to get the operation, then looks up the key from the "keyId" entry in args. It
 * replies ERROR_NO_KEY unless that key exists or the operation is getServiceStatus. Otherwise the
 * operation reads or sets fields of that key and replies through the same callback with code 0, or
 * with ERROR_UNSUPPORTED for an unknown operation or remote function. Connection and RKE changes
 * are also pushed to the listener that registerVehicleStatusListener stored on the key.
 */
public class TorderenDigitalKeyService extends Service {
    /** No key for the id sent. */
    public static final int ERROR_NO_KEY = 20100;
    /** Operation this service does not offer. */
    public static final int ERROR_UNSUPPORTED = 20010;

    /** One provisioned key and the state of its vehicle. */
    static final class Key {
        final String vehicleProfileJson;
        final Map<String, RemoteControlFunction> remoteFunctions = new LinkedHashMap<>();
        final Map<Integer, Integer> functionStates = new ConcurrentHashMap<>();
        boolean permissionGranted;
        boolean connected;
        boolean bleDisabled;
        int bypassDuration = -1;
        IVehicleStatusListener listener;

        Key(String vehicleProfileJson) {
            this.vehicleProfileJson = vehicleProfileJson;
        }
    }

    static final Map<String, Key> keys = new ConcurrentHashMap<>();

    /** Provisions a key as the wallet would after adding it; the profile is the vehicle's JSON profile. */
    public static void addKey(byte[] keyId, String vehicleProfileJson, String... remoteFunctionNames) {
        Key key = new Key(vehicleProfileJson);
        for (String name : remoteFunctionNames) {
            key.remoteFunctions.put(name, new RemoteControlFunction(name, "0", "available", true, 0));
        }
        keys.put(Arrays.toString(keyId), key);
    }

    public static void clear() {
        keys.clear();
    }

    private final IDigitalKeyFrameworkClient.Stub binder = new IDigitalKeyFrameworkClient.Stub() {
        @Override
        public void request(String name, Bundle args, IDigitalKeyCallback callback) throws RemoteException {
            Bundle reply = new Bundle();
            String operation = name.substring(name.indexOf('.') + 1);
            Key key = args == null ? null : keys.get(Arrays.toString(args.getByteArray("keyId")));
            if (key == null && !operation.equals("getServiceStatus")) {
                reply.putInt("code", ERROR_NO_KEY);
                callback.onResult(reply);
                return;
            }
            reply.putInt("code", 0);
            byte[] keyId = args == null ? null : args.getByteArray("keyId");
            switch (operation) {
                case "getServiceStatus":
                    break;
                case "grantPermission":
                    key.permissionGranted = true;
                    break;
                case "checkPermission":
                    reply.putBoolean("data", key.permissionGranted);
                    break;
                case "getVehicleProfile":
                    reply.putString("data", key.vehicleProfileJson);
                    break;
                case "getKeyBleAuthStatus":
                case "getKeyPassiveEntryStatus":
                    reply.putInt("data", key.permissionGranted ? 1 : 0);
                    break;
                case "getKeyBleDisabled":
                    reply.putBoolean("data", key.bleDisabled);
                    break;
                case "setKeyBleDisabled":
                    key.bleDisabled = args.getBoolean("disabled", args.getBoolean("data"));
                    break;
                case "getKeyUAEnabled":
                    reply.putInt("bypassDuration", key.bypassDuration);
                    break;
                case "setKeyUAEnabled":
                    key.bypassDuration = args.getInt("bypassDuration", -1);
                    break;
                case "needBluetoothPair":
                    reply.putBoolean("data", !key.connected);
                    break;
                case "queryVehicleConnectionStatus":
                    reply.putBoolean("data", key.connected);
                    break;
                case "startBluetoothPair":
                    key.connected = true;
                    if (key.listener != null) {
                        key.listener.onConnectionStateChange(keyId, true);
                    }
                    break;
                case "queryRemoteVehicleStatus":
                    reply.putParcelableArrayList("data", new ArrayList<>(key.remoteFunctions.values()));
                    break;
                case "remoteVehicleControl": {
                    String funcName = args.getString("funcName");
                    RemoteControlFunction old = key.remoteFunctions.get(funcName);
                    if (old == null) {
                        reply.putInt("code", ERROR_UNSUPPORTED);
                        break;
                    }
                    key.remoteFunctions.put(funcName, new RemoteControlFunction(funcName, args.getString("value"), old.getServiceStatus(), old.isControllable(), args.getInt("valueType")));
                    reply.putParcelableArrayList("data", new ArrayList<>(key.remoteFunctions.values()));
                    break;
                }
                case "requestRkeAction":
                case "consecutiveRkeAction": {
                    int functionId = args.getInt("functionId");
                    int actionId = args.getInt("actionId");
                    key.functionStates.put(functionId, actionId);
                    if (key.listener != null) {
                        key.listener.onExecutionStatus(keyId, functionId, actionId, 0);
                        key.listener.onFunctionStatus(keyId, functionId, actionId);
                    }
                    break;
                }
                case "requestVehicleStatus":
                    if (key.listener != null) {
                        for (Map.Entry<Integer, Integer> state : key.functionStates.entrySet()) {
                            key.listener.onFunctionStatus(keyId, state.getKey(), state.getValue());
                        }
                    }
                    break;
                case "registerVehicleStatus":
                    break;
                case "registerVehicleStatusListener":
                    key.listener = IVehicleStatusListener.Stub.asInterface(args.getBinder("vehicleStatusListener"));
                    break;
                case "unregisterVehicleStatusListener":
                    key.listener = null;
                    break;
                default:
                    reply.putInt("code", ERROR_UNSUPPORTED);
                    break;
            }
            callback.onResult(reply);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
