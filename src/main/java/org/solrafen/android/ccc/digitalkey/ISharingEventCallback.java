/*
 * Binder interface carrying a single status string, in the usual AIDL layout. Stub is the
 * receiving side: it unpacks transaction 1 and calls onStatusChangedInternal. Proxy is the sending
 * side: asInterface wraps a remote binder in it, and it packs the string and transacts. A
 * process-wide default implementation can stand in when the remote side does not handle the
 * transaction.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISharingEventCallback extends IInterface {
    void onStatusChangedInternal(String str) throws RemoteException;

    public abstract class Stub extends Binder implements ISharingEventCallback {
        /**
         * Both sides must use the same descriptor, because enforceInterface checks the token the
         * proxy writes.
         */
        private static final String DESCRIPTOR = "org.solrafen.android.ccc.digitalkey.ISharingEventCallback";
        static final int TRANSACTION_onStatusChangedInternal = 1;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this stub itself, so
            // callers in the same process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISharingEventCallback asInterface(IBinder iBinder) {
            IInterface queryLocalInterface;
            if (iBinder == null) {
                return null;
            }
            queryLocalInterface = iBinder.queryLocalInterface("org.solrafen.android.ccc.digitalkey.ISharingEventCallback");
            // A local match is used directly. Any other binder is wrapped in a new Proxy.
            if (queryLocalInterface != null && queryLocalInterface instanceof ISharingEventCallback) {
                return (ISharingEventCallback) queryLocalInterface;
            }
            Proxy proxy = new Proxy();
            proxy.mRemote = iBinder;
            return proxy;
        }

        public static ISharingEventCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISharingEventCallback iSharingEventCallback) {
            // The already-set check comes first, so a second call throws even with a null
            // argument. A null first call returns false and leaves the default unset.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (iSharingEventCallback == null) {
                return false;
            }
            Proxy.sDefaultImpl = iSharingEventCallback;
            return true;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Code 1 reads exactly one string, in the order the proxy writes it. INTERFACE_TRANSACTION
            // is answered with the descriptor.
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                onStatusChangedInternal(parcel.readString());
                parcel2.writeNoException();
                return true;
            } else if (i != INTERFACE_TRANSACTION) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static final class Proxy implements ISharingEventCallback {
            /**
             * Shared by all proxies of this interface and written only through setDefaultImpl.
             */
            public static ISharingEventCallback sDefaultImpl;
            public IBinder mRemote;

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override // org.solrafen.android.ccc.digitalkey.ISharingEventCallback
            public final void onStatusChangedInternal(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    // Flags 0 make transact wait for the reply. When it returns false and a
                    // default exists, that local object handles the call. Otherwise, any exception
                    // the remote side wrote is rethrown from the reply.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onStatusChangedInternal(str);
                    }
                } finally {
                    // Both pooled parcels are returned in finally, even when the transaction
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
