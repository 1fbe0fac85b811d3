// Stand-in for the device-centre app's callback binder interface (com.heytap.deviceinfo.DeviceAppCallbackInterface, AIDL):
// the device centre calls the app back through one generic call(id, Bundle) -> Bundle.
package com.heytap.deviceinfo;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceAppCallbackInterface extends IInterface {
    String DESCRIPTOR = "com.heytap.deviceinfo.DeviceAppCallbackInterface";

    Bundle call(int id, Bundle params) throws RemoteException;

    abstract class Stub extends Binder implements DeviceAppCallbackInterface {
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceAppCallbackInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DeviceAppCallbackInterface) return (DeviceAppCallbackInterface) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_call) {
                data.enforceInterface(DESCRIPTOR);
                Bundle in = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle out = call(data.readInt(), in);
                reply.writeNoException();
                if (out != null) {
                    reply.writeInt(1);
                    out.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements DeviceAppCallbackInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle call(int id, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(id);
                    remote.transact(TRANSACTION_call, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
