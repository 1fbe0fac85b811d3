/*
 * Defines a four-method binder callback that carries JSON strings, along with the code that moves
 * those calls between processes. A caller holding a remote IBinder gets a Proxy from
 * Stub.asInterface. Each Proxy method writes the interface token and its string into a pooled
 * Parcel, transacts with the matching code and reads the reply. On the receiving side,
 * Stub.onTransact checks the token, reads the argument in the same order, calls the method the
 * subclass implements and writes the reply. Only inquireSync returns data.
 */
package com.heytap.opluscarlink;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface com.heytap.opluscarlink.ICarCallback, hand-written in the form the aidl tool gives (Stub and Proxy). */
public interface ICarCallback extends IInterface {
    /**
     * Every Proxy writes this token first and every Stub checks it, so both processes must use the
     * same string or enforceInterface rejects the call.
     */
    public static final String DESCRIPTOR = "com.heytap.opluscarlink.ICarCallback";

    void command(String json) throws RemoteException;
    void inquire(String json) throws RemoteException;
    /**
     * This is the only method with a result, and null is a valid reply because the Bundle crosses
     * the binder behind a presence flag.
     */
    Bundle inquireSync(String json) throws RemoteException;
    void result(String json) throws RemoteException;

    public static abstract class Stub extends Binder implements ICarCallback {
        /**
         * These codes are the wire contract: Proxy sends them and Stub switches on them, so both
         * sides must agree on each number, and renumbering breaks any peer built with the old
         * values.
         */
        static final int TRANSACTION_command = 1;
        static final int TRANSACTION_inquire = 2;
        static final int TRANSACTION_inquireSync = 3;
        static final int TRANSACTION_result = 4;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this object
         * directly to callers in the same process, so no Parcel is used there.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A local stub is returned as it is; any other binder is wrapped in a Proxy. */
        public static ICarCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICarCallback) {
                return (ICarCallback) iin;
            }
            // A new Proxy is built on each call, so two lookups of the same remote binder give
            // distinct Proxy objects.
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
            // Only codes in the user transaction range must carry the token; INTERFACE_TRANSACTION
            // lies outside it, so a descriptor query is answered without a token check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_command: {
                    String _arg0 = data.readString();
                    command(_arg0);
                    // writeNoException must come before any result, because Proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_inquire: {
                    String _arg0 = data.readString();
                    inquire(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_inquireSync: {
                    String _arg0 = data.readString();
                    Bundle _result = inquireSync(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        // A 1 flag is followed by the Bundle, and a lone 0 stands for null; Proxy
                        // reads the flag first. The flag 1 passed to writeToParcel marks the
                        // Bundle as a return value.
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_result: {
                    String _arg0 = data.readString();
                    result(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder.onTransact, which handles the
                    // framework's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements ICarCallback {
            /**
             * asInterface sets this right after construction; a Proxy whose binder is still null
             * throws NullPointerException on its first call.
             */
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void command(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    // With flags 0 the call is two-way: the caller blocks until the remote command
                    // returns, and a remote exception comes back through readException.
                    this.binder.transact(Stub.TRANSACTION_command, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both pooled Parcels are returned to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void inquire(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    this.binder.transact(Stub.TRANSACTION_inquire, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final Bundle inquireSync(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    this.binder.transact(Stub.TRANSACTION_inquireSync, _data, _reply, 0);
                    _reply.readException();
                    // This reads the presence flag that Stub wrote, and 0 gives null.
                    Bundle _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void result(String json) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(json);
                    this.binder.transact(Stub.TRANSACTION_result, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
