/*
 * Binder interface that reports a vehicle status change as a string id and an int status. Stub
 * decodes incoming transaction 1 and calls onVehicleStatusChange. Proxy, produced by asInterface
 * for any binder that is not a local stub, encodes the call and transacts. As in
 * ISharingEventCallback, a static default implementation handles calls the remote side reports as
 * unhandled.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVehicleStatusCallback extends IInterface {
    void onVehicleStatusChange(String str, int i) throws RemoteException;

    public abstract class Stub extends Binder implements IVehicleStatusCallback {
        private static final String DESCRIPTOR = "org.solrafen.android.ccc.digitalkey.IVehicleStatusCallback";
        static final int TRANSACTION_onVehicleStatusChange = 1;

        public Stub() {
            // Lets asInterface hand back this same object for callers in this process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVehicleStatusCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            // A binder from another process returns null here, which leads to the Proxy below.
            queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof IVehicleStatusCallback) {
                return (IVehicleStatusCallback) queryLocalInterface;
            }
            Proxy proxy = new Proxy();
            proxy.mRemote = iBinder;
            return proxy;
        }

        public static IVehicleStatusCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IVehicleStatusCallback iVehicleStatusCallback) {
            // Throws once a default is set, even for a null argument. A null first call returns
            // false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iVehicleStatusCallback == null) {
                return false;
            }
            Proxy.sDefaultImpl = iVehicleStatusCallback;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the proxy writes them, string before int.
                // Swapping either side would misread the parcel.
                onVehicleStatusChange(parcel.readString(), parcel.readInt());
                parcel2.writeNoException();
                return true;
            } else if (i != INTERFACE_TRANSACTION) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static final class Proxy implements IVehicleStatusCallback {
            /**
             * One default shared by every proxy of this interface.
             */
            public static IVehicleStatusCallback sDefaultImpl;
            public IBinder mRemote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override // org.solrafen.android.ccc.digitalkey.IVehicleStatusCallback
            public final void onVehicleStatusChange(String str, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    // A true result means the remote side handled the call, and readException
                    // rethrows any error it recorded. A false result with a default set runs the
                    // default locally.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onVehicleStatusChange(str, i);
                    }
                } finally {
                    // Recycled in finally so the pooled parcels are returned on every path.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
