/*
 * Runs tasks on one shared thread pool that starts new threads rather than queuing work.
 */
package org.torderen.android.digitalkey;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    /**
     * One more than the processor count, for example 9 on an 8-core device; this is the core size,
     * with 64 as the ceiling.
     */
    public final static int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    public final ThreadPoolExecutor executor;

    public static synchronized TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public TaskExecutor() {
        // A SynchronousQueue holds no tasks, so each task needs a free or new thread; once 64 are
        // busy, the default policy throws RejectedExecutionException from execute. Threads above
        // the core count end after 60 idle seconds.
        executor = new ThreadPoolExecutor(POOL_SIZE, 64, 60,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public synchronized void execute(Runnable task) {
        executor.execute(task);
    }


    public static final class Holder {
        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}
