/*
 * Declares a binder interface whose single call, request, takes three strings and returns one, so
 * arguments and results travel only as text. Proxy.request writes the token and the three strings
 * in order, transacts code 1 synchronously, checks for a remote exception and reads the answer
 * string. The Stub's onTransact reads the three strings in that order, calls request and writes
 * the exception header followed by the result. No null marker is needed as it is for a Bundle,
 * because Parcel strings carry null themselves.
 */
package com.oplus.carlink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface com.oplus.carlink.IUniversalIpcInterface, hand-written in the form the aidl tool gives (Stub and Proxy). */
public interface IUniversalIpcInterface extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.carlink.IUniversalIpcInterface";

    String request(String method, String params, String args) throws RemoteException;

    public static abstract class Stub extends Binder implements IUniversalIpcInterface {
        static final int TRANSACTION_request = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A local stub is returned as it is; any other binder is wrapped in a Proxy. */
        public static IUniversalIpcInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IUniversalIpcInterface) {
                return (IUniversalIpcInterface) iin;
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
            // User call codes must begin with the descriptor token; a mismatch makes
            // enforceInterface throw SecurityException.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_request: {
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    String _result = request(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // writeString also carries null, so a null result reaches the Proxy as null.
                    reply.writeString(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements IUniversalIpcInterface {
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final String request(String method, String params, String args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    _data.writeString(params);
                    _data.writeString(args);
                    // Flags 0 make the call synchronous, blocking the caller until the Stub has
                    // written its reply.
                    this.binder.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has consumed the header, matching the order in
                    // which the Stub writes its reply.
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Recycled in finally so both parcels are freed even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
