// Stand-in for the car digital-key framework service of the system wallet app (package
// com.oplus.cardigitalkey, action com.oplus.cardigitalkey.action.BIND_CCC_SERVICE), which the
// DigitalKeyClient binds. It keeps the provisioned keys, their connection and RKE state in memory
// and answers each IDigitalKeyFramework call through the caller's callback.
package com.oplus.cardigitalkey;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.solrafen.android.ccc.digitalkey.DigitalKeyData;
import org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback;
import org.solrafen.android.ccc.digitalkey.IDigitalKeyEventCallback;
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework;
import org.solrafen.android.ccc.digitalkey.IDigitalKeyRkeCallback;
import org.solrafen.android.ccc.digitalkey.IVehicleStatusCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys live in static maps shared by every instance and by the addKey and clear calls, so state
 * outlasts a bind until clear runs. addKey writes the key's fields into a Parcel and reads them
 * back through DigitalKeyData.CREATOR, storing the key under its vehicle id. Each binder call
 * first resolves its key through key(), which tries the vehicle id and then the digital key id;
 * when neither matches, it reports ERROR_NO_KEY to the callback and the call does nothing more.
 * Calls that change state, such as connectVehicle and requestRkeAction, answer the caller's
 * callback first and then push the change to the listener registered under the same id string.
 * Capacity answers 3 when the key has any RKE function and 1 otherwise, and the grace-period check
 * answers 1 only for a period above zero.
 */
public class CarDigitalKeyService extends Service {
    /** Error for a vehicle id with no key. */
    public static final int ERROR_NO_KEY = 20100;
    /** Vehicle status: key present but the vehicle is not connected. */
    public static final int STATUS_DISCONNECTED = 1;
    /** Vehicle status after connectVehicle. */
    public static final int STATUS_CONNECTED = 2;

    /** One provisioned key: its data, RKE functions, function states and grace period. */
    static final class Key {
        final DigitalKeyData data;
        final int[] functions;
        final Map<Integer, Integer> functionStates = new ConcurrentHashMap<>();
        int vehicleStatus = STATUS_DISCONNECTED;
        long gracePeriod = -1;

        Key(DigitalKeyData data, int[] functions) {
            this.data = data;
            this.functions = functions;
        }
    }

    static final Map<String, Key> keys = new LinkedHashMap<>();
    static final Map<String, IDigitalKeyRkeCallback> rkeCallbacks = new ConcurrentHashMap<>();
    static final Map<String, IDigitalKeyEventCallback> eventCallbacks = new ConcurrentHashMap<>();
    static final Map<String, IVehicleStatusCallback> statusCallbacks = new ConcurrentHashMap<>();

    /** Provisions a key as the wallet would after pairing; functions are the RKE functions it supports. */
    public static synchronized void addKey(String vehicleId, String digitalKeyId, String friendlyName, int... functions) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("STATUS_ACTIVE");
        parcel.writeString(digitalKeyId);
        parcel.writeStringArray(null);
        parcel.writeParcelable(null, 0);
        parcel.writeString(friendlyName);
        for (int i = 0; i < 2; i++) {
            parcel.writeString(null);
        }
        parcel.writeString(vehicleId);
        for (int i = 0; i < 8; i++) {
            parcel.writeString(null);
        }
        parcel.writeLong(-1);
        parcel.writeString(null);
        parcel.setDataPosition(0);
        keys.put(vehicleId, new Key(DigitalKeyData.CREATOR.createFromParcel(parcel), functions));
        parcel.recycle();
    }

    public static synchronized void clear() {
        keys.clear();
        rkeCallbacks.clear();
        eventCallbacks.clear();
        statusCallbacks.clear();
    }

    private final IDigitalKeyFramework.Stub binder = new IDigitalKeyFramework.Stub() {
        private Key key(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            Key key;
            synchronized (CarDigitalKeyService.class) {
                key = vehicleId == null ? null : keys.get(vehicleId);
                // The app also names a key by the digital key id that listDigitalKeyIds gives.
                for (Key k : keys.values()) {
                    if (key == null && vehicleId != null && vehicleId.equals(k.data.getDigitalKeyId())) {
                        key = k;
                    }
                }
            }
            if (key == null && callback != null) {
                callback.onRemoteError(ERROR_NO_KEY);
            }
            return key;
        }

        @Override
        public void checkAuthorizations(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            if (key(vehicleId, callback) != null) {
                callback.onIntegerResult(0);
            }
        }

        @Override
        public void connectVehicle(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key != null) {
                key.vehicleStatus = STATUS_CONNECTED;
                callback.onVoidResult();
                IVehicleStatusCallback listener = statusCallbacks.get(vehicleId);
                if (listener != null) {
                    listener.onVehicleStatusChange(vehicleId, key.vehicleStatus);
                }
            }
        }

        @Override
        public void getDigitalKey(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key != null) {
                callback.onDigitalKeyDataResult(key.data);
            }
        }

        @Override
        public void getVehicleStatus(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key != null) {
                callback.onIntegerResult(key.vehicleStatus);
            }
        }

        @Override
        public void openBluetooth(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            if (key(vehicleId, callback) != null) {
                callback.onVoidResult();
            }
        }

        @Override
        public void getSupportCapacity(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            // The capacity bits: 1 the digital key, 2 remote keyless entry (any RKE function).
            Key key = key(vehicleId, callback);
            if (key != null) {
                callback.onIntegerResult(key.functions.length > 0 ? 3 : 1);
            }
        }

        @Override
        public void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException {
            ArrayList<String> ids = new ArrayList<>();
            synchronized (CarDigitalKeyService.class) {
                for (Key key : keys.values()) {
                    ids.add(key.data.getDigitalKeyId());
                }
            }
            callback.onStringListResult(ids);
        }

        @Override
        public void checkUserAuthenticationGracePeriod(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key != null) {
                callback.onIntegerResult(key.gracePeriod > 0 ? 1 : 0);
            }
        }

        @Override
        public void setUserAuthenticationGracePeriod(String vehicleId, long gracePeriod, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key != null) {
                key.gracePeriod = gracePeriod;
                callback.onVoidResult();
            }
        }

        /** Runs the action: the function takes the action as its new state, reported to the RKE callback. */
        @Override
        public void requestRkeAction(String vehicleId, int function, int action, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key != null) {
                key.functionStates.put(function, action);
                callback.onVoidResult();
                IDigitalKeyRkeCallback rke = rkeCallbacks.get(vehicleId);
                if (rke != null) {
                    rke.onExecutionStatus(key.data.getDigitalKeyId(), function, action, 0);
                    rke.onFunctionStatus(key.data.getDigitalKeyId(), function, action, new byte[0]);
                }
            }
        }

        @Override
        public void stopRkeAction(String vehicleId, int function, int action, IDigitalKeyCallback callback) throws RemoteException {
            if (key(vehicleId, callback) != null) {
                callback.onVoidResult();
            }
        }

        @Override
        public void continueRkeAction(String vehicleId, int function, int action, byte[] data, IDigitalKeyCallback callback) throws RemoteException {
            requestRkeAction(vehicleId, function, action, callback);
        }

        /** Subscribing reports the current state of every function in either array to the RKE callback. */
        @Override
        public void changeRkeStatusSubscription(String vehicleId, int[] functions, int[] actions, boolean subscribe, IDigitalKeyCallback callback) throws RemoteException {
            Key key = key(vehicleId, callback);
            if (key == null) {
                return;
            }
            callback.onVoidResult();
            IDigitalKeyRkeCallback rke = rkeCallbacks.get(vehicleId);
            if (rke != null && subscribe) {
                rke.onSubscriptionStatus(key.data.getDigitalKeyId(), 0);
                for (int[] ids : new int[][] {functions, actions}) {
                    for (int function : ids == null ? new int[0] : ids) {
                        Integer state = key.functionStates.get(function);
                        rke.onFunctionStatus(key.data.getDigitalKeyId(), function, state == null ? 0 : state, new byte[0]);
                    }
                }
            }
        }

        @Override
        public void registerRkeCallback(String vehicleId, IDigitalKeyRkeCallback callback) {
            rkeCallbacks.put(vehicleId, callback);
        }

        @Override
        public void unregisterRkeCallback(String vehicleId) {
            rkeCallbacks.remove(vehicleId);
        }

        @Override
        public void registerDigitalKeyEventCallback(String vehicleId, IDigitalKeyEventCallback callback) {
            eventCallbacks.put(vehicleId, callback);
        }

        @Override
        public void unregisterDigitalKeyEventCallback(String vehicleId) {
            eventCallbacks.remove(vehicleId);
        }

        @Override
        public void registerVehicleStatus(String vehicleId, IVehicleStatusCallback callback) {
            statusCallbacks.put(vehicleId, callback);
        }

        /** The wallet grants the digital-key permissions at once. */
        @Override
        public void requestPermissions(IDigitalKeyCallback callback) throws RemoteException {
            callback.onVoidResult();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
