/*
 * Carries digital key framework requests across processes as blocking binder calls. Stub is the
 * serving side. Its onTransact checks the interface token, reads the vehicle id when the code has
 * one and reads the remaining arguments in order. It then calls the matching method and writes an
 * empty no-exception reply. Proxy is the calling side. start opens a parcel with the token and the
 * vehicle id, and each method appends its own arguments. call then appends the callback binder,
 * sends the transaction and waits for the reply.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the digital key framework service that DigitalKeyClient binds. Results come
 * back through the callback passed with each call; the transaction codes follow the declaration
 * order below, and Stub and Proxy must write and read the arguments in the same order.
 */
public interface IDigitalKeyFramework extends IInterface {
    /**
     * Proxy writes this as the token and Stub enforces it, so both ends must share the exact
     * string.
     */
    String DESCRIPTOR = "org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework";

    void checkAuthorizations(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    void connectVehicle(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    void getDigitalKey(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    void getVehicleStatus(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    void openBluetooth(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    void getSupportCapacity(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException;

    void checkUserAuthenticationGracePeriod(String vehicleId, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * The grace period goes over as a long, written before the callback.
     */
    void setUserAuthenticationGracePeriod(String vehicleId, long gracePeriod, IDigitalKeyCallback callback) throws RemoteException;

    void requestRkeAction(String vehicleId, int function, int action, IDigitalKeyCallback callback) throws RemoteException;

    void stopRkeAction(String vehicleId, int function, int action, IDigitalKeyCallback callback) throws RemoteException;

    void continueRkeAction(String vehicleId, int function, int action, byte[] data, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * functions and actions go over as two int arrays, and subscribe goes over as an int, 1 for
     * true.
     */
    void changeRkeStatusSubscription(String vehicleId, int[] functions, int[] actions, boolean subscribe, IDigitalKeyCallback callback) throws RemoteException;

    /**
     * Register methods pass the binder of their own callback type, which Stub wraps with that
     * type's asInterface.
     */
    void registerRkeCallback(String vehicleId, IDigitalKeyRkeCallback callback) throws RemoteException;

    /**
     * Unregister calls carry only the vehicle id, with no callback binder after it.
     */
    void unregisterRkeCallback(String vehicleId) throws RemoteException;

    void registerDigitalKeyEventCallback(String vehicleId, IDigitalKeyEventCallback callback) throws RemoteException;

    void unregisterDigitalKeyEventCallback(String vehicleId) throws RemoteException;

    void registerVehicleStatus(String vehicleId, IVehicleStatusCallback callback) throws RemoteException;

    void requestPermissions(IDigitalKeyCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IDigitalKeyFramework {
        public Stub() {
            // Registers this object under the descriptor so asInterface can return it without a
            // Proxy in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A local stub is returned directly, so same-process calls skip parceling; any other
         * binder is wrapped in a Proxy.
         */
        public static IDigitalKeyFramework asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDigitalKeyFramework) {
                return (IDigitalKeyFramework) iin;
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
            // Answers the framework's interface query with the descriptor before the range check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 19 go to Binder's default handling, so unknown codes never reach
            // the switch.
            if (code < 1 || code > 19) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws when the parcel carries another interface token, so no method runs for a
            // mismatched caller.
            data.enforceInterface(DESCRIPTOR);
            // Calls without a vehicle id (codes 7 and 19) start straight with the callback.
            String vehicleId = code == 7 || code == 19 ? null : data.readString();
            switch (code) {
                case 1: checkAuthorizations(vehicleId, cb(data)); break;
                case 2: connectVehicle(vehicleId, cb(data)); break;
                case 3: getDigitalKey(vehicleId, cb(data)); break;
                case 4: getVehicleStatus(vehicleId, cb(data)); break;
                case 5: openBluetooth(vehicleId, cb(data)); break;
                case 6: getSupportCapacity(vehicleId, cb(data)); break;
                case 7: listDigitalKeyIds(cb(data)); break;
                case 8: checkUserAuthenticationGracePeriod(vehicleId, cb(data)); break;
                // Reads in the order Proxy wrote: vehicle id, then the long grace period, then the
                // callback.
                case 9: setUserAuthenticationGracePeriod(vehicleId, data.readLong(), cb(data)); break;
                case 10: requestRkeAction(vehicleId, data.readInt(), data.readInt(), cb(data)); break;
                case 11: stopRkeAction(vehicleId, data.readInt(), data.readInt(), cb(data)); break;
                // Reads function, action, the byte array and finally the callback, matching
                // continueRkeAction's write order.
                case 12: continueRkeAction(vehicleId, data.readInt(), data.readInt(), data.createByteArray(), cb(data)); break;
                // The boolean comes back as a nonzero int, pairing with Proxy's 1 or 0.
                case 13: changeRkeStatusSubscription(vehicleId, data.createIntArray(), data.createIntArray(), data.readInt() != 0, cb(data)); break;
                // Reads a strong binder and wraps it as an RKE callback; a same-process binder
                // yields the implementation itself.
                case 14: registerRkeCallback(vehicleId, IDigitalKeyRkeCallback.Stub.asInterface(data.readStrongBinder())); break;
                // Nothing follows the vehicle id here, which is why Proxy writes no binder for
                // codes 15 and 17.
                case 15: unregisterRkeCallback(vehicleId); break;
                case 16: registerDigitalKeyEventCallback(vehicleId, IDigitalKeyEventCallback.Stub.asInterface(data.readStrongBinder())); break;
                case 17: unregisterDigitalKeyEventCallback(vehicleId); break;
                case 18: registerVehicleStatus(vehicleId, IVehicleStatusCallback.Stub.asInterface(data.readStrongBinder())); break;
                // After the range check, only code 19 lands here.
                default: requestPermissions(cb(data)); break;
            }
            // Marks success in the reply so the caller's readException returns normally.
            reply.writeNoException();
            return true;
        }

        /**
         * Wraps the next binder in the parcel as a callback; a null binder gives a null callback.
         */
        private static IDigitalKeyCallback cb(Parcel data) {
            return IDigitalKeyCallback.Stub.asInterface(data.readStrongBinder());
        }

        public static final class Proxy implements IDigitalKeyFramework {
            public IBinder binder;

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            /**
             * The caller gets the returned parcel, and call recycles it.
             */
            private Parcel start(String vehicleId) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(vehicleId);
                return data;
            }

            /** Writes the callback last, sends a blocking two-way call and recycles both parcels. */
            private void call(int code, Parcel data, IInterface callback) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // The callback binder is the last value in every request except codes 15 and
                    // 17, which send none. For other codes a null callback is written as a null
                    // binder, so Stub still finds its slot.
                    if (callback != null || code != 15 && code != 17) {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Flags 0 makes this a two-way call that blocks until Stub has run the method
                    // and filled the reply.
                    this.binder.transact(code, data, reply, 0);
                    // Rethrows an exception that the serving side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws, so call owns the data
                    // parcel handed over from start.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkAuthorizations(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(1, start(vehicleId), callback);
            }

            @Override
            public void connectVehicle(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(2, start(vehicleId), callback);
            }

            @Override
            public void getDigitalKey(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(3, start(vehicleId), callback);
            }

            @Override
            public void getVehicleStatus(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(4, start(vehicleId), callback);
            }

            @Override
            public void openBluetooth(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(5, start(vehicleId), callback);
            }

            @Override
            public void getSupportCapacity(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(6, start(vehicleId), callback);
            }

            @Override
            public void listDigitalKeyIds(IDigitalKeyCallback callback) throws RemoteException {
                // No vehicle id is written for code 7, matching Stub skipping it.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(7, data, callback);
            }

            @Override
            public void checkUserAuthenticationGracePeriod(String vehicleId, IDigitalKeyCallback callback) throws RemoteException {
                call(8, start(vehicleId), callback);
            }

            @Override
            public void setUserAuthenticationGracePeriod(String vehicleId, long gracePeriod, IDigitalKeyCallback callback) throws RemoteException {
                Parcel data = start(vehicleId);
                data.writeLong(gracePeriod);
                call(9, data, callback);
            }

            @Override
            public void requestRkeAction(String vehicleId, int function, int action, IDigitalKeyCallback callback) throws RemoteException {
                Parcel data = start(vehicleId);
                data.writeInt(function);
                data.writeInt(action);
                call(10, data, callback);
            }

            @Override
            public void stopRkeAction(String vehicleId, int function, int action, IDigitalKeyCallback callback) throws RemoteException {
                Parcel data = start(vehicleId);
                data.writeInt(function);
                data.writeInt(action);
                call(11, data, callback);
            }

            @Override
            public void continueRkeAction(String vehicleId, int function, int action, byte[] bytes, IDigitalKeyCallback callback) throws RemoteException {
                Parcel data = start(vehicleId);
                data.writeInt(function);
                data.writeInt(action);
                // A null array is written as null here and read back as null by createByteArray.
                data.writeByteArray(bytes);
                call(12, data, callback);
            }

            @Override
            public void changeRkeStatusSubscription(String vehicleId, int[] functions, int[] actions, boolean subscribe, IDigitalKeyCallback callback) throws RemoteException {
                Parcel data = start(vehicleId);
                // Each array is written with its length, so Stub's createIntArray reads back the
                // same count.
                data.writeIntArray(functions);
                data.writeIntArray(actions);
                data.writeInt(subscribe ? 1 : 0);
                call(13, data, callback);
            }

            @Override
            public void registerRkeCallback(String vehicleId, IDigitalKeyRkeCallback callback) throws RemoteException {
                // Registration goes through call, so the RKE callback binder is written last like
                // every other callback.
                call(14, start(vehicleId), callback);
            }

            @Override
            public void unregisterRkeCallback(String vehicleId) throws RemoteException {
                // Passes no callback, so call writes no binder for code 15.
                call(15, start(vehicleId), null);
            }

            @Override
            public void registerDigitalKeyEventCallback(String vehicleId, IDigitalKeyEventCallback callback) throws RemoteException {
                call(16, start(vehicleId), callback);
            }

            @Override
            public void unregisterDigitalKeyEventCallback(String vehicleId) throws RemoteException {
                // The same holds for code 17: only the token and the vehicle id are sent.
                call(17, start(vehicleId), null);
            }

            @Override
            public void registerVehicleStatus(String vehicleId, IVehicleStatusCallback callback) throws RemoteException {
                call(18, start(vehicleId), callback);
            }

            @Override
            public void requestPermissions(IDigitalKeyCallback callback) throws RemoteException {
                // Like listDigitalKeyIds, code 19 carries no vehicle id.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(19, data, callback);
            }
        }
    }
}
