package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;

/**
 * Callbacks class for RKE results of IDigitalKey calls.
 *
 * Inheriting classes override methods to deal with the type of
 * result expected by the original method call.
 *
 */

public abstract class DigitalKeyRkeCallback extends IDigitalKeyRkeCallback.Stub {

    /**
     * Every callback is a no-op by default. A subclass overrides only the events it needs, and
     * none is required.
     */
    @Override
    public void onFunctionStatus(String digitalKeyId, int rkeFunction, int functionStatus, byte[] functionAssessment) throws RemoteException {}
    @Override
    public void onExecutionStatus(String digitalKeyId, int rkeFunction, int rkeFunctionId, int rkeState) throws RemoteException {}
    @Override
    public void onEnduringConfirmation(String digitalKeyId, int rkeFunction, int rkeFunctionId, byte[] confirmationData) throws RemoteException {}
    @Override
    public void onSubscriptionStatus(String digitalKeyId, int status) throws RemoteException {}

}
