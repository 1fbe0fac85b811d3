/*
 * Marshals six vehicle events for one key across Binder. Each Proxy method passes a code, the key
 * id bytes, its int arguments and, for codes 3 and 6, a byte array to one shared send method. send
 * writes these in that order and transacts one-way. The Stub reads the key id, then switches on
 * the code to read the same fields in the same order and call the matching method. asInterface
 * returns a same-process Stub directly and wraps any other binder in a Proxy. Changing a method's
 * arguments means changing both its Proxy call and its case.
 */
package org.torderen.android.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for vehicle events of one key, registered with
 * "DigitalKeyFramework.registerVehicleStatusListener". Every call starts with the key id; codes 1
 * to 6 follow the declaration order and are sent one-way.
 */
public interface IVehicleStatusListener extends IInterface {
    String DESCRIPTOR = "org.torderen.android.digitalkey.IVehicleStatusListener";

    void onBleAuthStatusChange(byte[] keyId, int status) throws RemoteException;

    void onConnectionStateChange(byte[] keyId, boolean connected) throws RemoteException;

    void onConsecutiveRkeConfirmation(byte[] keyId, int functionId, int actionId, int status, byte[] data) throws RemoteException;

    void onExecutionStatus(byte[] keyId, int functionId, int actionId, int status) throws RemoteException;

    void onFunctionStatus(byte[] keyId, int functionId, int status) throws RemoteException;

    void onCustomEvent(byte[] keyId, byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements IVehicleStatusListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVehicleStatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVehicleStatusListener) {
                return (IVehicleStatusListener) iin;
            }
            Proxy proxy = new Proxy();
            proxy.binder = obj;
            return proxy;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 6 fall back to Binder's default handling before any payload is
            // read.
            if (code < 1 || code > 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The key id is read once for every code, because send always writes it first, right
            // after the token.
            byte[] keyId = data.createByteArray();
            switch (code) {
                case 1: onBleAuthStatusChange(keyId, data.readInt()); break;
                // The boolean arrives as an int: any non-zero value is true, matching the 1 or 0
                // that onConnectionStateChange writes.
                case 2: onConnectionStateChange(keyId, data.readInt() != 0); break;
                case 3: onConsecutiveRkeConfirmation(keyId, data.readInt(), data.readInt(), data.readInt(), data.createByteArray()); break;
                case 4: onExecutionStatus(keyId, data.readInt(), data.readInt(), data.readInt()); break;
                case 5: onFunctionStatus(keyId, data.readInt(), data.readInt()); break;
                // After the range check, only code 6 lands here; it has no ints, so its byte array
                // follows the key id directly.
                default: onCustomEvent(keyId, data.createByteArray()); break;
            }
            return true;
        }

        public static final class Proxy implements IVehicleStatusListener {
            public IBinder binder;

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            /** Writes the key id, then the ints, then an optional trailing byte array, and sends one-way. */
            private void send(int code, byte[] keyId, int[] ints, byte[] tail) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(keyId);
                    for (int value : ints) {
                        data.writeInt(value);
                    }
                    // The tail is written only for the two codes whose cases read a trailing
                    // array; for the other codes the argument is ignored, and their callers pass
                    // null.
                    if (code == 3 || code == 6) {
                        data.writeByteArray(tail);
                    }
                    this.binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onBleAuthStatusChange(byte[] keyId, int status) throws RemoteException {
                send(1, keyId, new int[]{status}, null);
            }

            @Override
            public void onConnectionStateChange(byte[] keyId, boolean connected) throws RemoteException {
                send(2, keyId, new int[]{connected ? 1 : 0}, null);
            }

            @Override
            public void onConsecutiveRkeConfirmation(byte[] keyId, int functionId, int actionId, int status, byte[] bytes) throws RemoteException {
                // For code 3 the Parcel holds key id, functionId, actionId, status and then bytes,
                // the same order in which case 3 reads them.
                send(3, keyId, new int[]{functionId, actionId, status}, bytes);
            }

            @Override
            public void onExecutionStatus(byte[] keyId, int functionId, int actionId, int status) throws RemoteException {
                send(4, keyId, new int[]{functionId, actionId, status}, null);
            }

            @Override
            public void onFunctionStatus(byte[] keyId, int functionId, int status) throws RemoteException {
                // Two ints follow the key id, matching the two readInt calls in case 5.
                send(5, keyId, new int[]{functionId, status}, null);
            }

            @Override
            public void onCustomEvent(byte[] keyId, byte[] bytes) throws RemoteException {
                // An empty int array writes no ints, so the Parcel holds only token, key id and
                // bytes.
                send(6, keyId, new int[0], bytes);
            }
        }
    }
}
