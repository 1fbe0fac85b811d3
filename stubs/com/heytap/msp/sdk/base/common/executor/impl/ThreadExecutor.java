// Stand-in for the MSP base SDK's worker pool (com.heytap.msp.sdk.base.common.executor.impl.ThreadExecutor):
// one process-wide pool of background threads that runs the SDK's tasks.
package com.heytap.msp.sdk.base.common.executor.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadExecutor {
    private static final ThreadExecutor INSTANCE = new ThreadExecutor();
    private final AtomicInteger count = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "msp-worker-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private ThreadExecutor() {
    }

    public static ThreadExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
