/*
 * Wraps a FrameworkAction so ServiceConnector.withFramework can run it as a consumer. It runs the
 * action on a non-null framework. A null framework or any thrown exception becomes
 * onRemoteError(21012) on the callback, when one is set.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.RemoteException;
import android.util.Log;

import java.util.function.Consumer;

public final class SafeRemoteCall implements Consumer {
    public final DigitalKeyClient.FrameworkAction call;
    public final IDigitalKeyCallback callback;

    public SafeRemoteCall(DigitalKeyClient.FrameworkAction frameworkAction, IDigitalKeyCallback iDigitalKeyCallback) {
        this.call = frameworkAction;
        this.callback = iDigitalKeyCallback;
    }

    @Override
    public final void accept(Object obj) {
        IDigitalKeyFramework iDigitalKeyFramework = (IDigitalKeyFramework) obj;
        // The callback may be null, as unregisterRkeCallback passes, so every use below checks it
        // first.
        IDigitalKeyCallback iDigitalKeyCallback = this.callback;
        try {
            if (iDigitalKeyFramework != null) {
                Log.e("DigitalKeyFramework", "safeCallRemote accept");
                this.call.invoke(iDigitalKeyFramework);
            } else {
                Log.e("DigitalKeyFramework", "safeCallRemote is dkf null");
                if (iDigitalKeyCallback != null) {
                    iDigitalKeyCallback.onRemoteError(21012);
                }
            }
        } catch (Exception e) {
            if (iDigitalKeyCallback != null) {
                // A failure while reporting the error is dropped, so the original exception is
                // still logged below.
                try {
                    iDigitalKeyCallback.onRemoteError(21012);
                } catch (RemoteException unused) {
                }
            }
            Log.e("DigitalKeyFramework", "safeCallRemote error", e);
        }
    }
}
