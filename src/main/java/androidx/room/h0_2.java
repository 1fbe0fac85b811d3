package androidx.room;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs submitted tasks one after another on the wrapped executor.
public final class h0_2 implements Executor {
    public Runnable c;
    public final ArrayDeque<Runnable> b = new ArrayDeque<>();
    public final Executor a;

    public h0_2(Executor executor) {
        a = executor;
    }

    public final synchronized void a() {
        // An empty queue clears c, so the next execute starts its task at once.
        Runnable runnable = b.poll();
        c = runnable;
        if (runnable != null) {
            a.execute(runnable);
        }
    }

    @Override
    public final synchronized void execute(Runnable command) {
        // The wrapper starts the next queued task even when this one throws.
        b.offer(new Runnable() {
            @Override
            public final void run() {
                h0_2 executor = h0_2.this;
                try {
                    command.run();
                } finally {
                    executor.a();
                }
            }
        });
        // A non-null c means a task is running. New tasks wait in the queue so only one runs at a
        // time.
        if (c == null) {
            a();
        }
    }
}
