/*
 * Keeps one app-wide map from processorId to OplusSdkProcessor, guarded by mapLock, and creates
 * processors on first request. It also holds the shared WeakHandlerManager and WelvoFenManager
 * instances. Processors remove themselves from the map under the same lock when disconnected, so a
 * later request builds a fresh processor.
 */
package app.carlink;

import android.content.Context;
import android.os.Message;
import android.util.ArrayMap;

import com.heytap.opluscarlink.carkey.WeakHandlerManager;
import com.oplus.carlink.domain.utils.LogUtils2;

public final class ProcessorManager implements CarKeyCallback
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    public static volatile ProcessorManager sInstance;
    public static final Object sInstanceLock;
    public final Object mapLock;
    public final Context context;
    public final ArrayMap<String, OplusSdkProcessor> processors;
    public final WeakHandlerManager client;
    public final WelvoFenManager keyManager;
    
    public ProcessorManager(final Context context) {
        this.mapLock = new Object();
        this.context = context;
        this.processors = new ArrayMap<String, OplusSdkProcessor>();
        this.client = WeakHandlerManager.getInstance(context);
        this.keyManager = WelvoFenManager.getInstance(context);
    }
    
    public static ProcessorManager getInstance(final Context context) {
        if (ProcessorManager.sInstance == null) {
            synchronized (ProcessorManager.sInstanceLock) {
                if (ProcessorManager.sInstance == null) {
                    // Only the first caller's context is used, and only its application context is
                    // kept.
                    ProcessorManager.sInstance = new ProcessorManager(context.getApplicationContext());
                }
            }
        }
        return ProcessorManager.sInstance;
    }
    
    public final OplusSdkProcessor getOrCreateProcessor(final String processorId) {
        synchronized (this.mapLock) {
            OplusSdkProcessor oplusSdkProcessor;
            // For example, the first call with a package name creates, stores and returns a
            // processor, and a second call returns the same one; an empty id gets null from
            // create, nothing is stored, and null is returned each time.
            if ((oplusSdkProcessor = this.processors.get(processorId)) == null) {
                oplusSdkProcessor = OplusSdkProcessor.create(this.context, processorId, this);
                if (oplusSdkProcessor != null) {
                    this.processors.put(processorId, oplusSdkProcessor);
                }
                LogUtils2.logDebugLong("ProcessorManager", "Create processor " + oplusSdkProcessor);
            }
            return oplusSdkProcessor;
        }
    }
    
    public final void sendBindResultComplete(final String processorId) {
        final OplusSdkProcessor oplusSdkProcessor = this.getOrCreateProcessor(processorId);
        if (oplusSdkProcessor == null) {
            LogUtils2.logErrorWithTag("ProcessorManager", "Processor is null when send reply");
            return;
        }
        LogUtils2.logVerbose("OplusSdkProcessor", "Send handle bind result complete event.");
        final Message obtain = Message.obtain();
        // what is Integer.MIN_VALUE + 2, that is -2147483646.
        obtain.what = Integer.MIN_VALUE + 2;
        oplusSdkProcessor.connector.sendOrCacheMessage(obtain);
    }
    
    static {
        sInstanceLock = new Object();
    }
}
