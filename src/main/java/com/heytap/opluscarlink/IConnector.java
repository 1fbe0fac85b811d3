/*
 * Defines a six-method binder service interface, along with the code that moves its calls between
 * processes. Clients get a Proxy from Stub.asInterface. Each Proxy method writes DESCRIPTOR and
 * its arguments into a pooled Parcel, makes a blocking transact and reads back the result. On the
 * service side, Stub.onTransact checks the token, reads the arguments in the same order and calls
 * the subclass's implementation. registerCallback and unregisterCallback carry an ICarCallback as
 * a binder, so the service can call back into the client later through that interface's Proxy.
 * request is the one call that returns a Bundle, and connect is the one that returns a boolean.
 */
package com.heytap.opluscarlink;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface com.heytap.opluscarlink.IConnector, hand-written in the form the aidl tool gives (Stub and Proxy). */
public interface IConnector extends IInterface {
    /**
     * Every Proxy writes this token first and every Stub checks it, so both sides must use the
     * same string or enforceInterface rejects the call.
     */
    public static final String DESCRIPTOR = "com.heytap.opluscarlink.IConnector";

    void carAppInfo(String jsonStr) throws RemoteException;
    /**
     * Takes a Messenger that may be null and returns the boolean that the implementation gives
     * back.
     */
    boolean connect(Messenger messenger) throws RemoteException;
    void registerCallback(ICarCallback callback) throws RemoteException;
    /**
     * The reply Bundle may be null, since it crosses the binder behind a presence flag.
     */
    Bundle request(String jsonStr) throws RemoteException;
    void response(int type, String jsonStr) throws RemoteException;
    void unregisterCallback(ICarCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IConnector {
        /**
         * These numbers are the wire contract between Proxy and Stub, so renumbering breaks any
         * peer built with the old values.
         */
        static final int TRANSACTION_carAppInfo = 1;
        static final int TRANSACTION_connect = 2;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_request = 4;
        static final int TRANSACTION_response = 5;
        static final int TRANSACTION_unregisterCallback = 6;

        /**
         * Registering under DESCRIPTOR lets asInterface return this object directly to callers in
         * the same process, so no Parcel is used there.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A local stub is returned as it is; any other binder is wrapped in a Proxy. */
        public static IConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConnector) {
                return (IConnector) iin;
            }
            // Each call wraps the remote binder in a fresh Proxy, so repeated lookups give
            // distinct objects.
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
            // Only codes in the user transaction range carry the token; INTERFACE_TRANSACTION lies
            // outside it and is answered without a check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_carAppInfo: {
                    String _arg0 = data.readString();
                    carAppInfo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connect: {
                    // This reads the presence flag that Proxy.connect wrote; with 0 no Messenger
                    // follows and the implementation gets null.
                    Messenger _arg0 = data.readInt() != 0 ? Messenger.CREATOR.createFromParcel(data) : null;
                    boolean _result = connect(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // The callback arrives as a raw binder and is wrapped here. A null binder
                    // gives a null callback, and a callback from the same process comes back as
                    // its own Stub object rather than a Proxy.
                    ICarCallback _arg0 = ICarCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_request: {
                    String _arg0 = data.readString();
                    Bundle _result = request(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_response: {
                    // Arguments are read in the order Proxy.response wrote them, the int before
                    // the string; swapping either side misreads both values.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    response(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    // The binder is wrapped anew here, so for a remote callback this object is not
                    // the one that registerCallback received; only their asBinder() values can be
                    // matched.
                    ICarCallback _arg0 = ICarCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements IConnector {
            /**
             * asInterface sets this after construction; a Proxy left with a null binder throws
             * NullPointerException on its first call.
             */
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void carAppInfo(String jsonStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jsonStr);
                    this.binder.transact(Stub.TRANSACTION_carAppInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean connect(Messenger messenger) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This mirrors the flag that Stub reads: 1 followed by the flattened
                    // Messenger, or a lone 0 for null.
                    if (messenger != null) {
                        _data.writeInt(1);
                        messenger.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With flags 0 the call blocks until the service's connect returns, and a
                    // remote exception is rethrown by readException.
                    this.binder.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int counts as true.
                    boolean _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void registerCallback(ICarCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder. Otherwise the callback's
                    // asBinder() is sent, which for a Stub is the object itself and for a Proxy is
                    // the remote binder it wraps.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final Bundle request(String jsonStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jsonStr);
                    this.binder.transact(Stub.TRANSACTION_request, _data, _reply, 0);
                    _reply.readException();
                    // The presence flag written by Stub decides whether a Bundle follows; 0 gives
                    // null.
                    Bundle _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void response(int type, String jsonStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int must be written before the string, matching the order in which Stub
                    // reads them.
                    _data.writeInt(type);
                    _data.writeString(jsonStr);
                    this.binder.transact(Stub.TRANSACTION_response, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unregisterCallback(ICarCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.binder.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both pooled Parcels are returned to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
