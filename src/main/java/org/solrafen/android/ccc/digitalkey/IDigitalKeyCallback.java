/*
 * Carries results of digital key operations from one process back to another over Binder, as one
 * of ten result kinds or an integer error code. A caller turns a remote IBinder into an
 * IDigitalKeyCallback through Stub.asInterface, which returns the local object or a
 * DigitalKeyCallbackProxy. Each proxy call writes the interface token and its arguments into a
 * Parcel and transacts with a fixed code. Stub.onTransact then checks the token, reads the
 * arguments in the same order and calls the subclass method. Both sides must agree on codes,
 * argument order and the 1/0 flag placed before each parcelable.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method maps to one transaction code in Stub, and each call delivers one result of one kind,
 * or an error code through onRemoteError. Declaring RemoteException lets proxy calls surface
 * Binder failures to the caller.
 */
public interface IDigitalKeyCallback extends IInterface {
   void onBooleanResult(boolean value) throws RemoteException;

   void onByteListResult(byte[] bytes) throws RemoteException;

   void onDigitalKeyDataResult(DigitalKeyData keyData) throws RemoteException;

   void onDigitalKeySharingSessionResult(DigitalKeySharingSession session) throws RemoteException;

   void onDigitalKeySignatureResult(DigitalKeySignatureResult signatureResult) throws RemoteException;

   void onIntListResult(int[] values) throws RemoteException;

   void onIntegerResult(int value) throws RemoteException;

   void onRemoteError(int errorCode) throws RemoteException;

   void onStringListResult(List<String> list) throws RemoteException;

   void onVoidResult() throws RemoteException;

   /**
    * Receiving end: a subclass implements the ten result methods, and the stub decodes incoming
    * transactions into calls on them. Being a Binder, an instance can be handed to another process
    * as the callback itself.
    */
   public abstract static class Stub extends Binder implements IDigitalKeyCallback {
      private static final String DESCRIPTOR = "org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback";
      /**
       * Codes are not in declaration order, and the case labels in onTransact repeat these numbers
       * as literals. Changing a constant here without changing its case label, and the peer's
       * copy, misroutes calls; for example, code 7 would no longer be decoded as a boolean.
       */
      static final int TRANSACTION_onBooleanResult = 7;
      static final int TRANSACTION_onByteListResult = 5;
      static final int TRANSACTION_onDigitalKeyDataResult = 1;
      static final int TRANSACTION_onDigitalKeySharingSessionResult = 4;
      static final int TRANSACTION_onDigitalKeySignatureResult = 6;
      static final int TRANSACTION_onIntListResult = 8;
      static final int TRANSACTION_onIntegerResult = 9;
      static final int TRANSACTION_onRemoteError = 10;
      static final int TRANSACTION_onStringListResult = 2;
      static final int TRANSACTION_onVoidResult = 3;

      /**
       * attachInterface registers this object under the descriptor. That lets queryLocalInterface
       * in asInterface return it directly when the binder lives in the same process, skipping
       * parcel marshalling.
       */
      public Stub() {
         this.attachInterface(this, "org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
      }

      /**
       * Returns null for a null binder, the local implementation when the binder belongs to this
       * process, and otherwise a new proxy wrapping the binder. A new proxy is built on every
       * call; none is cached.
       */
      public static IDigitalKeyCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
            if (localInterface != null && localInterface instanceof IDigitalKeyCallback) {
               return (IDigitalKeyCallback) localInterface;
            }
            // mRemote is assigned right after construction; a proxy used before this assignment
            // would fail with a null reference on its first call.
            DigitalKeyCallbackProxy proxy = new DigitalKeyCallbackProxy();
            proxy.mRemote = binder;
            return proxy;
         }
      }

      /**
       * Returns the fallback held in the proxy's static field, or null when none has been
       * installed.
       */
      public static IDigitalKeyCallback getDefaultImpl() {
         return DigitalKeyCallbackProxy.sDefaultImpl;
      }

      /**
       * The fallback can be set only once per process. Once it is set, any further call throws
       * IllegalStateException, even with a null argument; a null argument on the first call leaves
       * the slot empty and returns false.
       */
      public static boolean setDefaultImpl(IDigitalKeyCallback impl) {
         if (DigitalKeyCallbackProxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (impl != null) {
            DigitalKeyCallbackProxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != INTERFACE_TRANSACTION) {
            // The parcelable locals start as null, so a 0 presence flag passes a null argument to
            // the callback.
            DigitalKeySignatureResult signatureResult = null;
            DigitalKeySharingSession session = null;
            DigitalKeyData keyData = null;
            switch (code) {
               case 1:
                  // enforceInterface reads the token the proxy wrote first and throws
                  // SecurityException if it names another interface, so the argument reads below
                  // start at the right position.
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  // Presence flag: the proxy writes 1 followed by the object, or 0 for null;
                  // reading the flag before createFromParcel keeps the read order identical to the
                  // write order.
                  if (data.readInt() != 0) {
                     keyData = DigitalKeyData.CREATOR.createFromParcel(data);
                  }

                  this.onDigitalKeyDataResult(keyData);
                  // writeNoException is reached only when the callback returns normally; an
                  // exception thrown by the callback leaves onTransact before the reply is
                  // written.
                  reply.writeNoException();
                  return true;
               case 2:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  // A null list written by writeStringList comes back as null from
                  // createStringArrayList, so the callback can receive null here.
                  this.onStringListResult(data.createStringArrayList());
                  reply.writeNoException();
                  return true;
               case 3:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  this.onVoidResult();
                  reply.writeNoException();
                  return true;
               case 4:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  if (data.readInt() != 0) {
                     session = DigitalKeySharingSession.CREATOR.createFromParcel(data);
                  }

                  this.onDigitalKeySharingSessionResult(session);
                  reply.writeNoException();
                  return true;
               case 5:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  // createByteArray mirrors writeByteArray: an empty array arrives empty and a
                  // null array arrives as null.
                  this.onByteListResult(data.createByteArray());
                  reply.writeNoException();
                  return true;
               case 6:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  if (data.readInt() != 0) {
                     signatureResult = DigitalKeySignatureResult.CREATOR.createFromParcel(data);
                  }

                  this.onDigitalKeySignatureResult(signatureResult);
                  reply.writeNoException();
                  return true;
               case 7:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  // Booleans travel as ints: the proxy sends 1 or 0, and any non-zero value
                  // decodes as true, so 7 would also give true.
                  this.onBooleanResult(data.readInt() != 0);
                  reply.writeNoException();
                  return true;
               case 8:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  this.onIntListResult(data.createIntArray());
                  reply.writeNoException();
                  return true;
               case 9:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  this.onIntegerResult(data.readInt());
                  reply.writeNoException();
                  return true;
               case 10:
                  data.enforceInterface("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
                  // The error code is passed through unchanged; its meaning is left to the
                  // implementing subclass.
                  this.onRemoteError(data.readInt());
                  reply.writeNoException();
                  return true;
               default:
                  return super.onTransact(code, data, reply, flags);
            }
         } else {
            // Writing the descriptor into reply answers the interface query without reading
            // anything from data.
            reply.writeString("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
            return true;
         }
      }

      /**
       * Sending side: each method marshals its arguments in the order Stub.onTransact reads them,
       * then blocks in transact until the receiver returns, since the flags are 0.
       */
      public static final class DigitalKeyCallbackProxy implements IDigitalKeyCallback {
         /**
          * Shared by all proxies in the process and assigned only through Stub.setDefaultImpl.
          */
         public static IDigitalKeyCallback sDefaultImpl;
         /**
          * The binder every call is sent through, and also what asBinder returns, so the proxy
          * identifies as the remote object.
          */
         public IBinder mRemote;

         @Override
         public final IBinder asBinder() {
            return this.mRemote;
         }

         @Override
         public final void onBooleanResult(boolean value) throws RemoteException {
            // Both parcels come from Android's pool. The finally block returns them even when
            // transact or readException throws, and neither may be used afterwards.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               // The token must be written first, because onTransact verifies it before reading
               // any argument.
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               data.writeInt(value ? 1 : 0);
               // transact returns false when the receiver did not handle the code; only then, and
               // only if a fallback exists, the call is repeated locally on the fallback.
               // Otherwise readException rethrows an exception recorded in the reply, or returns
               // after writeNoException.
               if (!this.mRemote.transact(Stub.TRANSACTION_onBooleanResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onBooleanResult(value);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onByteListResult(byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               data.writeByteArray(bytes);
               if (!this.mRemote.transact(Stub.TRANSACTION_onByteListResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onByteListResult(bytes);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onDigitalKeyDataResult(DigitalKeyData keyData) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               // Same 1/0 presence flag that case 1 of onTransact reads. Passing 0 to
               // writeToParcel marks an ordinary call argument rather than a return value.
               if (keyData != null) {
                  data.writeInt(1);
                  keyData.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.mRemote.transact(Stub.TRANSACTION_onDigitalKeyDataResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onDigitalKeyDataResult(keyData);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onDigitalKeySharingSessionResult(DigitalKeySharingSession session) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               if (session != null) {
                  data.writeInt(1);
                  session.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.mRemote.transact(Stub.TRANSACTION_onDigitalKeySharingSessionResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onDigitalKeySharingSessionResult(session);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onDigitalKeySignatureResult(DigitalKeySignatureResult signatureResult) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               if (signatureResult != null) {
                  data.writeInt(1);
                  signatureResult.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               if (!this.mRemote.transact(Stub.TRANSACTION_onDigitalKeySignatureResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onDigitalKeySignatureResult(signatureResult);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onIntListResult(int[] values) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               // A null array is written with a negative length, which createIntArray turns back
               // into null on the receiving side.
               data.writeIntArray(values);
               if (!this.mRemote.transact(Stub.TRANSACTION_onIntListResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onIntListResult(values);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onIntegerResult(int value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               data.writeInt(value);
               if (!this.mRemote.transact(Stub.TRANSACTION_onIntegerResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onIntegerResult(value);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onRemoteError(int errorCode) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               data.writeInt(errorCode);
               if (!this.mRemote.transact(Stub.TRANSACTION_onRemoteError, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  // The fallback rule is the same here: when the receiver does not handle the
                  // code, the local fallback gets the same errorCode the remote side would have
                  // seen.
                  Stub.getDefaultImpl().onRemoteError(errorCode);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onStringListResult(List<String> list) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               data.writeStringList(list);
               if (!this.mRemote.transact(Stub.TRANSACTION_onStringListResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onStringListResult(list);
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         @Override
         public final void onVoidResult() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("org.solrafen.android.ccc.digitalkey.IDigitalKeyCallback");
               // onVoidResult writes only the token, so case 3 of onTransact reads nothing after
               // enforceInterface.
               if (!this.mRemote.transact(Stub.TRANSACTION_onVoidResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().onVoidResult();
               } else {
                  reply.readException();
               }
            } finally {
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}
