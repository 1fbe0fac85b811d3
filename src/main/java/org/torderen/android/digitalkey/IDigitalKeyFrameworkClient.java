/*
 * Carries the single request call from a client to the digital key service over Binder. The Proxy
 * writes the name, the optional Bundle with its presence int, and the callback's binder, then
 * waits on a synchronous transaction. The Stub reads these in the same order, turns the binder
 * back into an IDigitalKeyCallback through that interface's asInterface, and calls request. The
 * operation's result arrives later through that callback, not through the reply Parcel, which
 * carries only the exception status.
 */
package org.torderen.android.digitalkey;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the digital key service that DigitalKeyServiceClient binds: one generic
 * request named "DigitalKeyFramework.<operation>" with its arguments in a Bundle, answered later on
 * the callback.
 */
public interface IDigitalKeyFrameworkClient extends IInterface {
    String DESCRIPTOR = "org.torderen.android.digitalkey.IDigitalKeyFrameworkClient";

    void request(String name, Bundle data, IDigitalKeyCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IDigitalKeyFrameworkClient {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDigitalKeyFrameworkClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDigitalKeyFrameworkClient) {
                return (IDigitalKeyFrameworkClient) iin;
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
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // A null binder gives a null callback, because
                // IDigitalKeyCallback.Stub.asInterface returns null for null.
                request(name, args, IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder()));
                // The reply holds only the no-exception marker that the Proxy's readException
                // consumes.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static final class Proxy implements IDigitalKeyFrameworkClient {
            public IBinder binder;

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void request(String name, Bundle args, IDigitalKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call that returns once the Stub has run request
                    // and written its reply, unlike the one-way callbacks.
                    this.binder.transact(1, data, reply, 0);
                    // Throws again on this side an exception that the service wrote into the
                    // reply; on success it only reads the marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
