/*
 * Declares a one-method binder callback that carries a single Bundle, with a Stub for the
 * receiving side to subclass and a Proxy for the sending side to hold. A Proxy call writes the
 * interface token, a null marker and the Bundle into a Parcel and makes a synchronous transact
 * with code 1. The Stub's onTransact checks the token, rebuilds the Bundle, calls onResult and
 * writes an empty exception header, which the Proxy reads back. Both sides must agree on the
 * descriptor and the code, since these alone route the call.
 */
package com.oplus.carlink;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface com.oplus.carlink.ICallback, hand-written in the form the aidl tool gives (Stub and Proxy). */
public interface ICallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.carlink.ICallback";

    void onResult(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ICallback {
        /**
         * The only call code, equal to the first user transaction code; any other code falls
         * through to Binder's default handling.
         */
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Registering itself under DESCRIPTOR lets queryLocalInterface find this object, which
            // is how asInterface avoids a Proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        /** A local stub is returned as it is; any other binder is wrapped in a Proxy. */
        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICallback) {
                return (ICallback) iin;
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
            // Codes 1 to 0xFFFFFF are the user call range, and only those must begin with the
            // descriptor token; a mismatch makes enforceInterface throw SecurityException.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies above that range, so it is answered with the descriptor
            // without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onResult: {
                    // The leading int is the marker the Proxy writes: 0 gives onResult a null
                    // Bundle, and any other value is followed by the Bundle itself.
                    Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements ICallback {
            /**
             * Set by asInterface right after construction; every call transacts on it, so a Proxy
             * built any other way must have it set before use.
             */
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void onResult(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it returns only after the other side's
                    // onTransact has filled the reply.
                    this.binder.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows locally whatever exception the remote onTransact reported in place
                    // of writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
