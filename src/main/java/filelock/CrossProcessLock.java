/*
 * Gives a named lock file a ReentrantLock that all instances for the same absolute path share, so
 * threads in one process queue on the same lock. The constructor finds or creates that lock under
 * the map's monitor. unlock closes any open channel, which releases any file lock taken through
 * it, and then releases the thread lock.
 */
package filelock;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class CrossProcessLock {
    // Keyed by the absolute path of a lock file.
    public static final HashMap<String, Lock> LOCKS_BY_PATH = new HashMap<>();
    public final boolean shared;
    // In-process lock shared by every instance for the same lock file.
    public final Lock threadLock;
    public final File lockFile;
    public FileChannel channel;

    public CrossProcessLock(String name, File lockDirectory, boolean shared) {
        this.lockFile = new File(lockDirectory, androidx.concurrent.futures.a_2.d(name, ".lck"));
        Lock threadLock;
        String lockFileCanonicalPath = lockFile.getAbsolutePath();
        // Holding the map's monitor makes lookup and insert one step, so two constructors for the
        // same path cannot create separate locks.
        synchronized (LOCKS_BY_PATH) {
            threadLock = LOCKS_BY_PATH.get(lockFileCanonicalPath);
            if (threadLock == null) {
                threadLock = new ReentrantLock();
                LOCKS_BY_PATH.put(lockFileCanonicalPath, threadLock);
            }
        }
        this.threadLock = threadLock;
        this.shared = shared;
    }

    public final void unlock() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
                // Ignored.
            }
        }
        // ReentrantLock throws IllegalMonitorStateException here if the calling thread does not
        // hold the lock.
        threadLock.unlock();
    }
}
