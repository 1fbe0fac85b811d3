package app.carlink;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.heytap.opluscarlink.carkey.WeakHandlerManager;
import com.oplus.carlink.domain.utils.LogUtils2;
import com.oplus.carlink.domain.utils.StaticHandler;

public final class OplusSdkProcessor implements MessageSenderExecutor.Listener
{
    public ProcessorHandler handler;
    public String processorId;
    public Context context;
    public CarKeyCallback registry;
    public MessageSenderExecutor connector;
    
    /**
     * Holds the manager's mapLock so getOrCreateProcessor cannot hand out this processor while it
     * is being torn down.
     */
    public final void handleDisconnected() {
        LogUtils2.logDebugLong("OplusSdkProcessor", "Service Disconnected.");
        final CarKeyCallback registry = this.registry;
        final String processorId = this.processorId;
        final ProcessorManager processorManager = (ProcessorManager)registry;
        synchronized (processorManager.mapLock) {
            // Pending messages are dropped before the looper quits, so nothing queued here runs
            // after teardown.
            this.handler.removeCallbacksAndMessages((Object)null);
            this.handler.getLooper().quitSafely();
            // Once removed, the next getOrCreateProcessor for this id builds a fresh processor.
            processorManager.processors.remove(processorId);
            final WeakHandlerManager client = processorManager.client;
            final Message message = WeakHandlerManager.obtainMessage(processorId, 9, -1, -1);
            client.messageExecutor.execute(message);
            processorManager.processors.isEmpty();
        }
    }
    
    public final class ProcessorHandler extends StaticHandler<OplusSdkProcessor>
    {
        public ProcessorHandler(final Looper looper) {
            super(looper);
        }
    }
}
