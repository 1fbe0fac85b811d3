/*
 * Binder interface with one remote call, callMethod, which sends two strings and an optional
 * Bundle and gets back an optional Bundle. Stub is the receiving side: onTransact unpacks the
 * parcel and hands the values to the subclass's callMethod. Proxy is the sending side and writes
 * the arguments in the same order that Stub reads them, so the two must change together.
 * asInterface decides which one a caller gets.
 */
package com.oplus.carlink;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallable extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.carlink.ICallable";

    Bundle callMethod(String str, String str2, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ICallable {
        static final int TRANSACTION_callMethod = 1;

        public Stub() {
            attachInterface(this, "com.oplus.carlink.ICallable");
        }

        /**
         * Returns the object itself when the binder lives in this process, so calls skip
         * marshalling; otherwise it wraps the remote binder in a new Proxy. A null binder gives
         * null.
         */
        public static ICallable asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oplus.carlink.ICallable");
            if (iin != null && (iin instanceof ICallable)) {
                return (ICallable) iin;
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
            // Codes 1 to 16777215 are the user call range, and their data must start with this
            // descriptor's token, or enforceInterface throws.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.carlink.ICallable");
            }
            // This is the framework's interface-descriptor query, IBinder.INTERFACE_TRANSACTION,
            // and it is answered before any dispatch.
            if (code == 1598968902) {
                reply.writeString("com.oplus.carlink.ICallable");
                return true;
            }
            if (code == 1) {
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                // An int marker comes before the Bundle: 0 means null, and any other value means a
                // Bundle follows.
                Bundle _arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle result = callMethod(_arg0, _arg1, _arg2);
                reply.writeNoException();
                // The result uses the same marker scheme as the arguments, so Proxy can rebuild a
                // null result as null.
                if (result != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the Bundle
                    // as a return value.
                    result.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static final class Proxy implements ICallable {
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final Bundle callMethod(String str, String obj, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.carlink.ICallable");
                    _data.writeString(str);
                    _data.writeString(obj);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that blocks until the remote side replies.
                    this.binder.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded, before the result marker is
                    // read.
                    _reply.readException();
                    Bundle _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
