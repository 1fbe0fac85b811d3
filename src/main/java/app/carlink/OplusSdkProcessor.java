/*
 * Represents one car app, keyed by processorId, with its own handler thread and a connector for
 * sending to the app. ProcessorManager creates and stores processors. When the connector's
 * connection drops, handleDisconnected stops the thread, removes the processor from the manager's
 * map and notifies the car service through the shared MessageExecutor.
 */
package app.carlink;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.heytap.opluscarlink.carkey.WeakHandlerManager;
import com.oplus.carlink.domain.utils.LogUtils2;
import com.oplus.carlink.domain.utils.StaticHandler;

import java.lang.ref.WeakReference;

public final class OplusSdkProcessor implements ExecutorOwner
{
    public ProcessorHandler handler;
    public String processorId;
    public Context context;
    public CarKeyCallback registry;
    public MessageSenderExecutor connector;
    
    /**
     * Builds the processor of one car app: its own handler thread receives the app's messages, and
     * its connector sends to the app. No processor is made for an empty package name.
     */
    public static OplusSdkProcessor create(final Context context, final String processorId, final CarKeyCallback registry) {
        if (TextUtils.isEmpty(processorId)) {
            return null;
        }
        final OplusSdkProcessor processor = new OplusSdkProcessor();
        processor.processorId = processorId;
        processor.context = context;
        processor.registry = registry;
        // Every processor starts its own thread, and it is quit only in handleDisconnected, so a
        // processor that never disconnects keeps its thread running.
        final HandlerThread thread = new HandlerThread("OplusSdkProcessor");
        thread.start();
        processor.handler = processor.new ProcessorHandler(thread.getLooper());
        processor.handler.targetRef = new WeakReference<>(processor);
        // The processor is passed to the connector as its ExecutorOwner, the interface whose
        // handleDisconnected it implements.
        processor.connector = new MessageSenderExecutor(context, processorId, processor);
        return processor;
    }

    @Override
    public final void handleDisconnected() {
        LogUtils2.logDebugLong("OplusSdkProcessor", "Service Disconnected.");
        final String processorId = this.processorId;
        // registry must be a ProcessorManager, or this cast throws ClassCastException.
        final ProcessorManager processorManager = (ProcessorManager)this.registry;
        synchronized (processorManager.mapLock) {
            // A null token removes every pending callback and message before the looper quits, so
            // none of them runs after teardown.
            this.handler.removeCallbacksAndMessages((Object)null);
            this.handler.getLooper().quitSafely();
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
