/*
 * Carries digital key events across processes as one-way binder calls. Stub is the receiving side:
 * asInterface returns a local implementation or wraps a remote binder in a Proxy. Its onTransact
 * checks the interface token, unpacks the argument for the transaction code and calls the matching
 * method. Proxy is the sending side: every method goes through send, which packs the token and the
 * argument into one parcel and transacts it under the method's code.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for digital key events. Codes follow the declaration order; each call carries at
 * most one argument (an int status, a string, a byte array or a boolean) and is sent one-way.
 */
public interface IDigitalKeyEventCallback extends IInterface {
    /**
     * Proxy writes this as the interface token and Stub checks it, so both sides must use this
     * exact string.
     */
    String DESCRIPTOR = "org.solrafen.android.ccc.digitalkey.IDigitalKeyEventCallback";

    void onProprietaryDataChangedInternal() throws RemoteException;

    void onVehicleNotificationReceivedInternal(byte[] secureVehicleNotificationFields) throws RemoteException;

    void onStatusChangedInternal(String status) throws RemoteException;

    void onUserAuthenticationPolicyChangedInternal(String userAuthenticationPolicy) throws RemoteException;

    void onSetPreferredInternal(int status) throws RemoteException;

    void onSetUaPolicyInternal(int status) throws RemoteException;

    void onSetNewVehiclePolicyInternal(int status) throws RemoteException;

    void onSetRkeAuthConfigInternal(int status) throws RemoteException;

    void onSendRekCmdInternal(int status) throws RemoteException;

    void onSendThroughCmdInternal(int status) throws RemoteException;

    void onVehicleOemAppMessageReceived(byte[] oemAppMessage) throws RemoteException;

    void onVehicleConnectionStatusUpdated(boolean connected) throws RemoteException;

    void onWccChanged(String wcc) throws RemoteException;

    public static abstract class Stub extends Binder implements IDigitalKeyEventCallback {
        /**
         * Registers this object under the descriptor, so queryLocalInterface finds it for
         * same-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDigitalKeyEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder yields the implementation itself, and its calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDigitalKeyEventCallback) {
                return (IDigitalKeyEventCallback) iin;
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
            // Answers the framework's interface query with the descriptor before any range check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 13 are left to Binder's default handling.
            if (code < 1 || code > 13) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws when the caller's parcel starts with another interface token, so no method
            // runs for it.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: onProprietaryDataChangedInternal(); break;
                // createByteArray reads back the array that Proxy wrote with writeByteArray.
                case 2: onVehicleNotificationReceivedInternal(data.createByteArray()); break;
                case 3: onStatusChangedInternal(data.readString()); break;
                case 4: onUserAuthenticationPolicyChangedInternal(data.readString()); break;
                case 5: onSetPreferredInternal(data.readInt()); break;
                case 6: onSetUaPolicyInternal(data.readInt()); break;
                case 7: onSetNewVehiclePolicyInternal(data.readInt()); break;
                case 8: onSetRkeAuthConfigInternal(data.readInt()); break;
                case 9: onSendRekCmdInternal(data.readInt()); break;
                case 10: onSendThroughCmdInternal(data.readInt()); break;
                case 11: onVehicleOemAppMessageReceived(data.createByteArray()); break;
                // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads as
                // true.
                case 12: onVehicleConnectionStatusUpdated(data.readInt() != 0); break;
                // Only code 13 reaches here, given the range check above.
                default: onWccChanged(data.readString()); break;
            }
            // Nothing is written to reply, since the calls are one-way and the sender waits for no
            // answer.
            return true;
        }

        public static final class Proxy implements IDigitalKeyEventCallback {
            public IBinder binder;

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            /** Writes the one argument by its type and sends the call one-way. */
            private void send(int code, Object arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The argument's runtime type picks the write, so an int status arrives
                    // autoboxed as Integer and a boolean as Boolean.
                    if (arg instanceof byte[]) {
                        data.writeByteArray((byte[]) arg);
                    } else if (arg instanceof Integer) {
                        data.writeInt((Integer) arg);
                    } else if (arg instanceof Boolean) {
                        data.writeInt((Boolean) arg ? 1 : 0);
                    } else if (code != 1) {
                        data.writeString((String) arg);
                    }
                    // FLAG_ONEWAY with no reply parcel returns without waiting for the receiver.
                    this.binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled even when transact throws, so the pooled parcel goes back either
                    // way.
                    data.recycle();
                }
            }

            @Override
            public void onProprietaryDataChangedInternal() throws RemoteException {
                send(1, null);
            }

            @Override
            public void onVehicleNotificationReceivedInternal(byte[] fields) throws RemoteException {
                // A null array is sent as an empty one, so the receiver always gets a non-null
                // array from this proxy.
                send(2, fields == null ? new byte[0] : fields);
            }

            @Override
            public void onStatusChangedInternal(String status) throws RemoteException {
                send(3, status);
            }

            @Override
            public void onUserAuthenticationPolicyChangedInternal(String policy) throws RemoteException {
                send(4, policy);
            }

            @Override
            public void onSetPreferredInternal(int status) throws RemoteException {
                send(5, status);
            }

            @Override
            public void onSetUaPolicyInternal(int status) throws RemoteException {
                send(6, status);
            }

            @Override
            public void onSetNewVehiclePolicyInternal(int status) throws RemoteException {
                send(7, status);
            }

            @Override
            public void onSetRkeAuthConfigInternal(int status) throws RemoteException {
                send(8, status);
            }

            @Override
            public void onSendRekCmdInternal(int status) throws RemoteException {
                send(9, status);
            }

            @Override
            public void onSendThroughCmdInternal(int status) throws RemoteException {
                send(10, status);
            }

            @Override
            public void onVehicleOemAppMessageReceived(byte[] oemAppMessage) throws RemoteException {
                send(11, oemAppMessage == null ? new byte[0] : oemAppMessage);
            }

            @Override
            public void onVehicleConnectionStatusUpdated(boolean connected) throws RemoteException {
                // send turns true into 1 and false into 0.
                send(12, connected);
            }

            @Override
            public void onWccChanged(String wcc) throws RemoteException {
                send(13, wcc);
            }
        }
    }
}
