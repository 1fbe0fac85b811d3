/*
 * Receives the binding callbacks for CarService on behalf of one MessageExecutor. On connect it
 * takes the service's handler from the binder, stores it in both the client and the executor, and
 * sends every queued message. On disconnect it clears both and resets state, so the next execute
 * binds again.
 */
package app.carlink;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.heytap.opluscarlink.carkey.CarService;
import com.heytap.opluscarlink.carkey.WeakHandlerManager;
import com.oplus.carlink.domain.utils.LogUtils2;

public final class CarServiceConnection implements ServiceConnection
{
    public final MessageExecutor executor;
    
    public CarServiceConnection(final MessageExecutor executor) {
        this.executor = executor;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        synchronized (this.executor.lock) {
            final MessageExecutor executor = this.executor;
            final WeakHandlerManager client = (WeakHandlerManager)executor.client;
            // The binder must be a CarService.LocalBinder, so the service must run in this
            // process; any other binder throws ClassCastException here.
            client.serviceHandler = ((CarService.LocalBinder)binder).getHandler();
            executor.service = client.serviceHandler;
            MessageExecutor.flushPending(this.executor);
        }
        this.executor.state = 2;
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        final MessageExecutor executor = this.executor;
        executor.state = 0;
        executor.service = null;
        final WeakHandlerManager client = (WeakHandlerManager)executor.client;
        LogUtils2.logDebugLong("CarKey.CarServiceManager", "onServiceDisconnected()");
        client.serviceHandler = null;
    }
}
