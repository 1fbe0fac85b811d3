/*
 * Marshals four RKE notifications about one digital key across Binder, in one direction per side.
 * On the sending side, a Proxy packs the key id, the first int and the remaining arguments into a
 * Parcel and transacts one-way. On the receiving side, the Stub unpacks them in the same order and
 * calls the matching abstract method. asInterface chooses between the two: a same-process Stub is
 * returned directly, and any other binder is wrapped in a Proxy. The write order and the read
 * order for each code must stay identical, because Parcel fields carry no names.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for RKE events of one digital key. Every call starts with the key id; codes 1 to
 * 4 follow the declaration order and are sent one-way.
 */
public interface IDigitalKeyRkeCallback extends IInterface {
    String DESCRIPTOR = "org.solrafen.android.ccc.digitalkey.IDigitalKeyRkeCallback";

    void onFunctionStatus(String digitalKeyId, int rkeFunction, int functionStatus, byte[] functionAssessment) throws RemoteException;

    void onExecutionStatus(String digitalKeyId, int rkeFunction, int rkeFunctionId, int rkeState) throws RemoteException;

    void onEnduringConfirmation(String digitalKeyId, int rkeFunction, int rkeFunctionId, byte[] confirmationData) throws RemoteException;

    void onSubscriptionStatus(String digitalKeyId, int status) throws RemoteException;

    public static abstract class Stub extends Binder implements IDigitalKeyRkeCallback {
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when caller and listener share a process and no marshalling happens.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDigitalKeyRkeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDigitalKeyRkeCallback) {
                return (IDigitalKeyRkeCallback) iin;
            }
            // Any binder that does not answer queryLocalInterface with this interface is wrapped
            // here, including one from another process; the Proxy's binder field is set before the
            // Proxy is returned, because every Proxy call goes through it.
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
            // Codes outside 1 to 4 go to Binder's default handling before any payload is read, so,
            // for example, code 5 never reaches enforceInterface.
            if (code < 1 || code > 4) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a Parcel whose interface token differs from DESCRIPTOR; reading the token
            // that start wrote also lines up the key id read next.
            data.enforceInterface(DESCRIPTOR);
            String keyId = data.readString();
            switch (code) {
                case 1: onFunctionStatus(keyId, data.readInt(), data.readInt(), data.createByteArray()); break;
                case 2: onExecutionStatus(keyId, data.readInt(), data.readInt(), data.readInt()); break;
                case 3: onEnduringConfirmation(keyId, data.readInt(), data.readInt(), data.createByteArray()); break;
                // After the range check, only code 4 reaches the default branch; its single int is
                // the status that start wrote as the header's int.
                default: onSubscriptionStatus(keyId, data.readInt()); break;
            }
            return true;
        }

        public static final class Proxy implements IDigitalKeyRkeCallback {
            public IBinder binder;

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            /**
             * Writes the header shared by every call: token, key id, then the first int argument,
             * which for onSubscriptionStatus is the status itself.
             */
            private Parcel start(String keyId, int a) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(keyId);
                data.writeInt(a);
                return data;
            }

            /** FLAG_ONEWAY: the sender does not wait for the listener. */
            private void send(int code, Parcel data) throws RemoteException {
                try {
                    // No reply Parcel is passed because one-way calls get none back; if transact
                    // throws, the finally block still recycles the Parcel before the exception
                    // leaves.
                    this.binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFunctionStatus(String digitalKeyId, int rkeFunction, int functionStatus, byte[] functionAssessment) throws RemoteException {
                Parcel data = start(digitalKeyId, rkeFunction);
                data.writeInt(functionStatus);
                // The byte array goes last, matching createByteArray in case 1 of onTransact; a
                // null array is written as a negative length and read back as null.
                data.writeByteArray(functionAssessment);
                send(1, data);
            }

            @Override
            public void onExecutionStatus(String digitalKeyId, int rkeFunction, int rkeFunctionId, int rkeState) throws RemoteException {
                Parcel data = start(digitalKeyId, rkeFunction);
                data.writeInt(rkeFunctionId);
                data.writeInt(rkeState);
                send(2, data);
            }

            @Override
            public void onEnduringConfirmation(String digitalKeyId, int rkeFunction, int rkeFunctionId, byte[] confirmationData) throws RemoteException {
                Parcel data = start(digitalKeyId, rkeFunction);
                data.writeInt(rkeFunctionId);
                data.writeByteArray(confirmationData);
                send(3, data);
            }

            @Override
            public void onSubscriptionStatus(String digitalKeyId, int status) throws RemoteException {
                // The whole payload is the header: the key id plus status, which case 4 reads back
                // as keyId and one readInt.
                send(4, start(digitalKeyId, status));
            }
        }
    }
}
