/*
 * Declares a binder callback that delivers one key and value string pair, with a Stub for the
 * receiving side and a Proxy for the sender. The Proxy writes the token and both strings in order
 * and transacts code 1 synchronously; the Stub checks the token, reads the strings back in the
 * same order and calls result. IInnerIpcInterface takes this callback in register and unregister
 * as a binder, and its Stub turns that binder back into this interface.
 */
package com.oplus.carlink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface com.oplus.carlink.IInnerIpcCallback, hand-written in the form the aidl tool gives (Stub and Proxy). */
public interface IInnerIpcCallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.carlink.IInnerIpcCallback";

    void result(String key, String value) throws RemoteException;

    public static abstract class Stub extends Binder implements IInnerIpcCallback {
        static final int TRANSACTION_result = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A local stub is returned as it is; any other binder is wrapped in a Proxy. */
        public static IInnerIpcCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInnerIpcCallback) {
                return (IInnerIpcCallback) iin;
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
            // Only user call codes (1 to 0xFFFFFF) carry the descriptor token; enforceInterface
            // throws SecurityException when the token does not match.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_result: {
                    // Read in the order the Proxy wrote them, key then value; a null string sent
                    // by the Proxy comes back as null.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    result(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements IInnerIpcCallback {
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void result(String key, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(value);
                    // A synchronous transact: it returns after result has run on the other side
                    // and the reply header has been written.
                    this.binder.transact(Stub.TRANSACTION_result, _data, _reply, 0);
                    // Turns an exception reported by the remote side into a local throw.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when the
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
