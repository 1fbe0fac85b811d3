/*
 * Declares a binder service interface with three calls: request sends three strings and gets back
 * an optional Bundle, while register and unregister pass an IInnerIpcCallback across as a binder.
 * Codes 1, 2 and 3 route the calls; the Proxy packs each call's arguments in declared order and
 * the Stub's onTransact reads them back in that order before calling the implementation. A null
 * reply Bundle survives as a 0 marker, and a null callback as a null binder that asInterface turns
 * back into null. Because each transaction wraps a remote callback binder in a new Proxy, an
 * implementation that keeps callbacks has to match them by asBinder() rather than by object.
 */
package com.oplus.carlink;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface com.oplus.carlink.IInnerIpcInterface, hand-written in the form the aidl tool gives (Stub and Proxy). */
public interface IInnerIpcInterface extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.carlink.IInnerIpcInterface";

    Bundle request(String method, String params, String extra) throws RemoteException;
    void register(IInnerIpcCallback callback) throws RemoteException;
    void unregister(IInnerIpcCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IInnerIpcInterface {
        /**
         * The codes are fixed by position and must be the same in Proxy and Stub; changing one on
         * only one side routes calls to the wrong method.
         */
        static final int TRANSACTION_request = 1;
        static final int TRANSACTION_register = 2;
        static final int TRANSACTION_unregister = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A local stub is returned as it is; any other binder is wrapped in a Proxy. */
        public static IInnerIpcInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInnerIpcInterface) {
                return (IInnerIpcInterface) iin;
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
            // The token check covers only user call codes; a wrong descriptor makes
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
                    Bundle _result = request(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 marks the Bundle as a return value; the preceding 1 tells the
                        // Proxy a Bundle follows, and a null result sends only the 0 marker.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_register: {
                    // readStrongBinder gives the caller's callback binder, which asInterface
                    // returns as a local stub, wraps in a new Proxy, or leaves null when the
                    // caller sent null.
                    IInnerIpcCallback _arg0 = IInnerIpcCallback.Stub.asInterface(data.readStrongBinder());
                    register(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    // The callback arrives here as a fresh wrapper, not the object register
                    // received, so the two can only be matched through their binders.
                    IInnerIpcCallback _arg0 = IInnerIpcCallback.Stub.asInterface(data.readStrongBinder());
                    unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements IInnerIpcInterface {
            /**
             * Filled in by asInterface; all three calls transact on it.
             */
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final Bundle request(String method, String params, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(method);
                    _data.writeString(params);
                    _data.writeString(extra);
                    this.binder.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds the exception header, then the 0 or 1 marker from the Stub,
                    // then the Bundle when the marker is nonzero; reading out of that order would
                    // misparse it.
                    Bundle _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void register(IInnerIpcCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub's asInterface turns
                    // back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unregister(IInnerIpcCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so both pooled parcels are freed even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
