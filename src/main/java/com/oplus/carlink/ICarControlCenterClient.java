/*
 * Binder interface whose single call, request, passes a string, an optional Bundle and an
 * ICallback to another process. Stub sends incoming transactions to the subclass's request, and
 * Proxy writes the same three values in the same order. The reply carries only exception status,
 * so any answer must travel another way, such as the callback.
 */
package com.oplus.carlink;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarControlCenterClient extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.carlink.ICarControlCenterClient";

    void request(String str, Bundle bundle, ICallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements ICarControlCenterClient {
        static final int TRANSACTION_request = 1;

        public Stub() {
            attachInterface(this, "com.oplus.carlink.ICarControlCenterClient");
        }

        /**
         * Gives back the local object when the binder is in this process; otherwise it wraps the
         * binder in a Proxy. A null binder gives null.
         */
        public static ICarControlCenterClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.oplus.carlink.ICarControlCenterClient");
            if (iin != null && (iin instanceof ICarControlCenterClient)) {
                return (ICarControlCenterClient) iin;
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
            // Calls in the user range must start with the matching descriptor token, or
            // enforceInterface throws.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.carlink.ICarControlCenterClient");
            }
            if (code == 1598968902) {
                reply.writeString("com.oplus.carlink.ICarControlCenterClient");
                return true;
            }
            if (code == 1) {
                String _arg0 = data.readString();
                // Marker 0 means the caller passed a null Bundle.
                Bundle _arg1 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The callback arrives as a raw binder and is wrapped with
                // ICallback.Stub.asInterface, which yields a Proxy when it comes from another
                // process.
                ICallback _arg2 = ICallback.Stub.asInterface(data.readStrongBinder());
                request(_arg0, _arg1, _arg2);
                // This is written only after request returns, so a caller using the two-way Proxy
                // stays blocked until the implementation finishes.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static final class Proxy implements ICarControlCenterClient {
            public IBinder binder;

            @Override
            public final IBinder asBinder() {
                return this.binder;
            }

            @Override
            public final void request(String str, Bundle bundle, ICallback Stub) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.carlink.ICarControlCenterClient");
                    _data.writeString(str);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback as a binder object, so the receiving process can call
                    // back into this one.
                    _data.writeStrongInterface(Stub);
                    // A two-way transaction: it waits for the reply even though no value is
                    // returned.
                    this.binder.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even if the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
