/*
 * Funnels every typed result method of the IDigitalKeyCallback stub into onResult(R) through an
 * unchecked cast, and remote error codes into onError. Primitive results are boxed, an int array
 * is rebuilt as a List of Integer, and a void result is passed on as null.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback class for the results of IDigitalKey calls.
 *
 * Inheriting classes only need to implement methods to deal with the type of
 * result expected by the original method call.
 *
 *
 * @param <R> The result
 */
public abstract class DigitalKeyCallback<R> extends IDigitalKeyCallback.Stub {

    public abstract void onError(Throwable Throwable);

    public abstract void onResult(R value);

    @Override
    public final void onBooleanResult(boolean value) throws RemoteException {
        // The casts are unchecked and erased, so an R that doesn't match the delivered type fails
        // with ClassCastException only where the subclass uses the value, not here.
        onResult((R)Boolean.valueOf(value));
    }

    @Override
    public final void onByteListResult(byte[] value) {
        onResult((R)value);
    }

    @Override
    public final void onDigitalKeyDataResult(DigitalKeyData value) {
        onResult((R)value);
    }

    @Override
    public final void onDigitalKeySharingSessionResult(DigitalKeySharingSession value) {
        onResult((R)value);
    }

    @Override
    public final void onDigitalKeySignatureResult(DigitalKeySignatureResult value) {
        onResult((R)value);
    }

    @Override
    public final void onIntegerResult(int value) {
        onResult((R)Integer.valueOf(value));
    }

    @Override
    public final void onRemoteError(int code) {
        // The Throwable's message is the decimal code; for example, code 5 gives the message "5".
        onError(new Throwable(String.valueOf(code)));
    }

    @Override
    public final void onVoidResult() {
        // A void result still reaches onResult, with null as its value.
        onResult(null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onIntListResult(int[] value) {
        List<Integer> result = new ArrayList<Integer>();
        // A null array yields an empty list rather than null; for example, {3, 7} becomes a List
        // holding Integer 3 and 7.
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                result.add(value[i]);
            }
        }
        onResult((R) result);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onStringListResult(List<String> value) {
        onResult((R)value);
    }
}
