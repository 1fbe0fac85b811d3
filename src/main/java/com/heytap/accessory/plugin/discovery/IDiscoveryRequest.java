/*
 * Defines the binder contract for discovery requests and both of its sides. A client gets an
 * IDiscoveryRequest from Stub.asInterface: the local object when it lives in the same process,
 * otherwise a DiscoveryRequestProxy that packs each call into a Parcel under a method code from 1
 * to 10 and sends it through the remote IBinder. On the service side, Stub.onTransact checks the
 * descriptor, unpacks the arguments in the same order, calls the abstract method and writes the
 * result back. When the remote does not handle a code, the proxy falls back to one process-wide
 * default implementation, if one was set.
 */
package com.heytap.accessory.plugin.discovery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDiscoveryRequest extends IInterface {

    boolean isDiscoverySupported();

    int pauseDiscovery(String packageName, String appId, List<String> list);

    /**
     * Returns nothing, so its reply carries only the exception status.
     */
    void registerDeathListener(RemoteMessenger remoteMessenger, IDeathListener iDeathListener);

    /**
     * Unlike the other list-taking methods, which send plain strings, this one sends RequestInfo
     * parcelables.
     */
    int registerDiscoveryRequest(String packageName, String appId, List<RequestInfo> list);

    int resumeDiscovery(String packageName, String appId, List<String> list);

    int startDiscovery(String packageName, String appId, List<String> list);

    int stopDiscovery(String packageName, String appId, List<String> list);

    int stopDiscoveryWithAppId(String packageName, String appId);

    int unregisterDiscoveryRequest(String packageName, String appId, List<String> list);

    int unregisterDiscoveryRequestWithAppId(String packageName, String appId);

    /**
     * Service-side base: subclasses supply the ten interface methods, and onTransact turns
     * incoming transactions into calls to them. It also hosts the static client helpers
     * asInterface and the default-implementation slot.
     */
    public static abstract class Stub extends Binder implements IDiscoveryRequest {

        public static final class DiscoveryRequestProxy implements IDiscoveryRequest {

            /**
             * Shared by all proxies in the process, set only through Stub.setDefaultImpl, and
             * consulted only when a transact returns false.
             */
            public static IDiscoveryRequest defaultImpl;
            /**
             * Assigned by asInterface right after construction; every method dereferences it, so a
             * proxy built any other way needs it set before the first call.
             */
            public IBinder remote;

            public DiscoveryRequestProxy() {
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isDiscoverySupported() {
                try {
                    // Both parcels come from the pool and are recycled in the finally block,
                    // including when transact throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    boolean supported = false;
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        // transact returns false when the remote onTransact did not handle code
                        // 10. Only then, and only if a default implementation exists, is the call
                        // redirected; otherwise the reply is read, and readException rethrows any
                        // exception the service wrote there.
                        if (this.remote.transact(10, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            // The service writes 1 or 0, and any nonzero int is taken as true.
                            if (reply.readInt() != 0) {
                                supported = true;
                            }
                            return supported;
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().isDiscoverySupported();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // A RemoteException, for example when the remote process has died, escapes
                    // unchecked, so DiscoveryManager's forwarding methods pass it to their callers
                    // instead of returning 10001.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int pauseDiscovery(String packageName, String appId, List<String> list) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        // The write order packageName, appId, list must match the read order in
                        // onTransact case 5; reordering either side shifts every later field.
                        data.writeString(packageName);
                        data.writeString(appId);
                        // writeStringList records null as a marker, so a null list arrives as null
                        // through createStringArrayList on the service side.
                        data.writeStringList(list);
                        // Code 5 must equal the case that calls pauseDiscovery in onTransact. The
                        // numbers 1 to 10 pair each proxy method with one case, and a mismatch
                        // would run the wrong method on the service.
                        if (this.remote.transact(5, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().pauseDiscovery(packageName, appId, list);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final void registerDeathListener(RemoteMessenger remoteMessenger, IDeathListener iDeathListener) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        // A leading int says whether a messenger follows: 1 followed by its three
                        // fields, or 0 for null. This matches the readInt check in onTransact case
                        // 1.
                        if (remoteMessenger != null) {
                            data.writeInt(1);
                            remoteMessenger.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        // The listener travels as a binder reference, not as copied data; the
                        // service rebuilds an IDeathListener from it with
                        // IDeathListener.Stub.asInterface.
                        data.writeStrongBinder(iDeathListener != null ? iDeathListener.asBinder() : null);
                        if (this.remote.transact(1, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            IDiscoveryRequest.Stub.getDefaultImpl().registerDeathListener(remoteMessenger, iDeathListener);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int registerDiscoveryRequest(String packageName, String appId, List<RequestInfo> list) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        // writeTypedList calls writeToParcel on each RequestInfo, so case 2 can
                        // rebuild the list with createTypedArrayList and RequestInfo.CREATOR.
                        data.writeTypedList(list);
                        if (this.remote.transact(2, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().registerDiscoveryRequest(packageName, appId, list);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int resumeDiscovery(String packageName, String appId, List<String> list) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        data.writeStringList(list);
                        // Code 6 pairs with resumeDiscovery in onTransact.
                        if (this.remote.transact(6, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().resumeDiscovery(packageName, appId, list);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int startDiscovery(String packageName, String appId, List<String> list) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        data.writeStringList(list);
                        // Code 7 pairs with startDiscovery in onTransact.
                        if (this.remote.transact(7, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().startDiscovery(packageName, appId, list);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int stopDiscovery(String packageName, String appId, List<String> list) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        data.writeStringList(list);
                        // Code 8 pairs with stopDiscovery in onTransact.
                        if (this.remote.transact(8, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().stopDiscovery(packageName, appId, list);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int stopDiscoveryWithAppId(String packageName, String appId) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        // With no list, only the two strings follow the token, matching the two
                        // readString calls in case 9.
                        if (this.remote.transact(9, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().stopDiscoveryWithAppId(packageName, appId);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int unregisterDiscoveryRequest(String packageName, String appId, List<String> list) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        data.writeStringList(list);
                        // Code 3 pairs with unregisterDiscoveryRequest in onTransact.
                        if (this.remote.transact(3, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().unregisterDiscoveryRequest(packageName, appId, list);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public final int unregisterDiscoveryRequestWithAppId(String packageName, String appId) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        data.writeString(packageName);
                        data.writeString(appId);
                        // Code 4 carries only the two strings, matching case 4.
                        if (this.remote.transact(4, data, reply, 0) || IDiscoveryRequest.Stub.getDefaultImpl() == null) {
                            reply.readException();
                            return reply.readInt();
                        }
                        return IDiscoveryRequest.Stub.getDefaultImpl().unregisterDiscoveryRequestWithAppId(packageName, appId);
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception unchanged, as the interface methods declare none.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so the original exception is thrown
                // unchanged. The method never returns normally, and the callers' throw statement
                // exists only to satisfy the compiler.
                throw (T) thrown;
            }
        }

        /**
         * attachInterface registers this object under the descriptor, which lets
         * queryLocalInterface in asInterface find it and skip the proxy for callers in the same
         * process.
         */
        public Stub() {
            attachInterface(this, "com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
        }

        /**
         * Returns null for a null binder and the local implementation when the binder belongs to
         * this process. Otherwise it returns a new proxy around the binder, built fresh on each
         * call.
         */
        public static IDiscoveryRequest asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
            // The instanceof check rejects a local interface registered under the same descriptor
            // that does not implement IDiscoveryRequest; such a binder gets a proxy instead.
            if (queryLocalInterface != null && queryLocalInterface instanceof IDiscoveryRequest) {
                return (IDiscoveryRequest) queryLocalInterface;
            }
            DiscoveryRequestProxy discoveryRequestProxy = new DiscoveryRequestProxy();
            discoveryRequestProxy.remote = iBinder;
            return discoveryRequestProxy;
        }

        public static IDiscoveryRequest getDefaultImpl() {
            return DiscoveryRequestProxy.defaultImpl;
        }

        /**
         * Succeeds at most once per process. A second call throws even when its argument is null,
         * and a null argument while the slot is empty returns false and leaves it empty.
         */
        public static boolean setDefaultImpl(IDiscoveryRequest iDiscoveryRequest) {
            if (DiscoveryRequestProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iDiscoveryRequest == null) {
                return false;
            } else {
                DiscoveryRequestProxy.defaultImpl = iDiscoveryRequest;
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the exact order the proxy wrote them, then replies with
         * writeNoException followed by the result, which is the layout the proxy reads with
         * readException and readInt.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Code 1598968902 is answered with the descriptor string alone, without calling any
            // method.
            if (code != 1598968902) {
                switch (code) {
                    case 1:
                        // enforceInterface compares the token from the proxy's writeInterfaceToken
                        // with this descriptor and throws SecurityException on a mismatch, so a
                        // parcel meant for another interface is rejected before any argument is
                        // read.
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        // The int flag decides whether a RemoteMessenger is rebuilt from the
                        // fields that follow; 0 passes null.
                        registerDeathListener(data.readInt() != 0 ? RemoteMessenger.CREATOR.createFromParcel(data) : null,
                                IDeathListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        // Java evaluates arguments left to right, so the first readString is
                        // packageName and the second is appId, mirroring the proxy's writes.
                        int registerDiscoveryRequest = registerDiscoveryRequest(data.readString(),
                                data.readString(), data.createTypedArrayList(RequestInfo.CREATOR));
                        reply.writeNoException();
                        // The status must come before the result, because the proxy calls
                        // readException before readInt.
                        reply.writeInt(registerDiscoveryRequest);
                        return true;
                    case 3:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        // createStringArrayList undoes the proxy's writeStringList, returning null
                        // for a list that was sent as null.
                        int unregisterDiscoveryRequest = unregisterDiscoveryRequest(data.readString(),
                                data.readString(), data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(unregisterDiscoveryRequest);
                        return true;
                    case 4:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        int unregisterDiscoveryRequestWithAppId = unregisterDiscoveryRequestWithAppId(data.readString(),
                                data.readString());
                        reply.writeNoException();
                        reply.writeInt(unregisterDiscoveryRequestWithAppId);
                        return true;
                    case 5:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        int pauseDiscovery = pauseDiscovery(data.readString(), data.readString(),
                                data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(pauseDiscovery);
                        return true;
                    case 6:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        int resumeDiscovery = resumeDiscovery(data.readString(), data.readString(),
                                data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(resumeDiscovery);
                        return true;
                    case 7:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        int startDiscovery = startDiscovery(data.readString(), data.readString(),
                                data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(startDiscovery);
                        return true;
                    case 8:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        int stopDiscovery = stopDiscovery(data.readString(), data.readString(),
                                data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(stopDiscovery);
                        return true;
                    case 9:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        int stopDiscoveryWithAppId = stopDiscoveryWithAppId(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(stopDiscoveryWithAppId);
                        return true;
                    case 10:
                        data.enforceInterface("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                        boolean isDiscoverySupported = isDiscoverySupported();
                        reply.writeNoException();
                        // Booleans travel as int 1 or 0.
                        reply.writeInt(isDiscoverySupported ? 1 : 0);
                        return true;
                    default:
                        // Binder.onTransact handles the framework's own codes and returns false
                        // for the rest. That false becomes the client's transact result and
                        // triggers the proxy's default-implementation fallback.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.heytap.accessory.plugin.discovery.IDiscoveryRequest");
                return true;
            }
        }
    }
}
