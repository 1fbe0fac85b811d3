/*
 * Base class for sharing status listeners. The binder stub calls onStatusChangedInternal, which
 * passes the string straight to the subclass's onStatusChanged.
 */
package org.solrafen.android.ccc.digitalkey;

public abstract class SharingEventCallback extends ISharingEventCallback.Stub {
    public abstract void onStatusChanged(String str);

    @Override // org.solrafen.android.ccc.digitalkey.ISharingEventCallback
    public void onStatusChangedInternal(String str) {
        onStatusChanged(str);
    }
}
