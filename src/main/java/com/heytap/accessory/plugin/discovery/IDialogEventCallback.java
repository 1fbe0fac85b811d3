/*
 * Binder interface for three event callbacks, onDialogCancel, onDialogOk and onVideoCompletion,
 * sent as transaction codes 1, 2 and 3. On the calling side DialogEventCallbackProxy writes the
 * interface token, makes a blocking transact and reads any exception the remote side wrote back.
 * On the receiving side Stub.onTransact checks the token, calls the matching method and writes a
 * no-exception reply. The code in each proxy method must match its case in onTransact.
 */
package com.heytap.accessory.plugin.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDialogEventCallback extends IInterface {

    public static abstract class Stub extends Binder implements IDialogEventCallback {

        public static final class DialogEventCallbackProxy implements IDialogEventCallback {
            /**
             * Static and shared by all proxies; used only as a fallback when transact returns
             * false.
             */
            public static IDialogEventCallback defaultImpl;
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onDialogCancel() throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    // A true return from transact, or no default being set, leads to
                    // readException, which rethrows an exception the stub side wrote; only a false
                    // return with a default set calls the local default instead.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDialogCancel();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onVideoCompletion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    // Code 3 here, although this method sits between the other two; it must stay
                    // paired with case 3 in onTransact.
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onVideoCompletion();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void onDialogOk() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    // Code 2 pairs with case 2 in onTransact.
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().onDialogOk();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.heytap.accessory.plugin.discovery.IDialogEventCallback");
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local to this
         * process, and otherwise a new proxy.
         */
        public static IDialogEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
            if (iin == null || !(iin instanceof IDialogEventCallback)) {
                DialogEventCallbackProxy proxy = new DialogEventCallbackProxy();
                proxy.remote = obj;
                return proxy;
            }
            return (IDialogEventCallback) iin;
        }

        public static IDialogEventCallback getDefaultImpl() {
            return DialogEventCallbackProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(IDialogEventCallback impl) {
            // An existing default makes this throw even when impl is null; with none set, a null
            // impl returns false.
            if (DialogEventCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                DialogEventCallbackProxy.defaultImpl = impl;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws when the token the proxy wrote differs, so the
                    // method is not called for a mismatched caller.
                    data.enforceInterface("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    onDialogCancel();
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    onDialogOk();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    onVideoCompletion();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.heytap.accessory.plugin.discovery.IDialogEventCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Implementations run inside onTransact, so a call through the proxy waits until they return.
     */
    void onDialogCancel() throws RemoteException;

    void onDialogOk() throws RemoteException;

    void onVideoCompletion() throws RemoteException;
}
