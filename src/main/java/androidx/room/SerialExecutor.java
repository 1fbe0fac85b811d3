package androidx.room;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs submitted tasks one after another on the wrapped executor.
public final class SerialExecutor implements Executor {
    public Runnable active;
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Executor executor;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public final synchronized void scheduleNext() {
        // An empty queue clears active, so the next execute starts its task at once.
        Runnable runnable = tasks.poll();
        active = runnable;
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    @Override
    public final synchronized void execute(Runnable command) {
        // The wrapper starts the next queued task even when this one throws.
        tasks.offer(new Runnable() {
            @Override
            public final void run() {
                SerialExecutor serialExecutor = SerialExecutor.this;
                try {
                    command.run();
                } finally {
                    serialExecutor.scheduleNext();
                }
            }
        });
        // A non-null active means a task is running. New tasks wait in the queue so only one runs at a
        // time.
        if (active == null) {
            scheduleNext();
        }
    }
}
