/*
 * Carries one result Bundle from the service back to its caller across Binder. The Proxy writes it
 * into a Parcel after the interface token and a presence int, then transacts code 1 one-way. The
 * Stub on the receiving side rebuilds the Bundle and calls onResult. asInterface returns a
 * same-process Stub directly and wraps any other binder in a Proxy.
 */
package org.torderen.android.digitalkey;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the reply of one framework request: a single Bundle holding "code" (0 on
 * success), the result under "data", or "error_message" and "additionalInfo". Sent one-way.
 */
public interface IDigitalKeyCallback extends IInterface {
    String DESCRIPTOR = "org.torderen.android.digitalkey.IDigitalKeyCallback";

    void onResult(Bundle result) throws RemoteException;

    public static abstract class Stub extends Binder implements IDigitalKeyCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDigitalKeyCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDigitalKeyCallback) {
                return (IDigitalKeyCallback) iin;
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
            // Code 1 is the only method; every other code goes to Binder's default handling, and
            // no reply is written because the sender passes none.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // The int before the Bundle is a presence marker: 0 means null.
                onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static final class Proxy implements IDigitalKeyCallback {
            public IBinder binder;

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null result is sent as the int 0 alone, which the Stub turns back into
                    // null; a non-null result is sent as 1 followed by the flattened Bundle.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY keeps the sending thread from waiting while the receiver handles
                    // the result; the finally block recycles the Parcel even when transact throws.
                    this.binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
