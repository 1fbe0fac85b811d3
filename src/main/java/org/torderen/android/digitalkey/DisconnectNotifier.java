/*
 * Completes an in-flight request when the service disconnects. It sends a bundle holding only
 * "code" 20105, and only if no result was delivered first.
 */
package org.torderen.android.digitalkey;

import android.os.Bundle;
import android.util.Log;

import java.util.function.Consumer;

public final class DisconnectNotifier implements Consumer {
    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        DigitalKeyServiceClient.ResultCallback resultCallback = (DigitalKeyServiceClient.ResultCallback) obj;
        // Shares the completed flag with ResultCallback.onResult, so a request that is already
        // answered is not answered again. This call runs on the current thread, not through
        // TaskExecutor.
        if (resultCallback.completed.compareAndSet(false, true)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("code", 20105);
                resultCallback.callback.onResult(bundle);
            } catch (Exception e) {
                Log.e("DKF.SDK", "disconnected", e);
            }
        }
    }
}
