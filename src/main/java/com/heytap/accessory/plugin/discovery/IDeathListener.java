/*
 * Binder glue for a listener interface that declares no calls of its own. Stub registers itself
 * under the interface descriptor. asInterface hands back that same object when it lives in the
 * caller's process, or else wraps the binder in a DeathListenerProxy. onTransact answers only the
 * descriptor query and passes every other code to Binder.
 */
package com.heytap.accessory.plugin.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeathListener extends IInterface {

    public static abstract class Stub extends Binder implements IDeathListener {

        public static final class DeathListenerProxy implements IDeathListener {
            /**
             * Static, so it is shared by every proxy; setDefaultImpl sets it at most once.
             */
            public static IDeathListener defaultImpl;
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }

        public Stub() {
            attachInterface(this, "com.heytap.accessory.plugin.discovery.IDeathListener");
        }

        /**
         * A null binder gives null, and each non-local binder gets a new proxy.
         */
        public static IDeathListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.heytap.accessory.plugin.discovery.IDeathListener");
            if (iin == null || !(iin instanceof IDeathListener)) {
                DeathListenerProxy proxy = new DeathListenerProxy();
                proxy.remote = obj;
                return proxy;
            }
            return (IDeathListener) iin;
        }

        public static IDeathListener getDefaultImpl() {
            return DeathListenerProxy.defaultImpl;
        }

        /**
         * An existing default makes this throw even when impl is null; with none set, a null impl
         * returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IDeathListener impl) {
            if (DeathListenerProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                DeathListenerProxy.defaultImpl = impl;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1598968902 only writes the descriptor string into reply and reads nothing from
            // data.
            switch (code) {
                case 1598968902:
                    reply.writeString("com.heytap.accessory.plugin.discovery.IDeathListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
