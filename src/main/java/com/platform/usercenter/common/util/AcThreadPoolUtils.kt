/*
 * Provides process-wide executors and lock helpers for running work on or off the Android main
 * thread. A single private instance holds four lazily created executors and a main-looper Handler.
 * The static runOn* methods only forward a Runnable to one of these, so each executor is built the
 * first time it is used. Alongside them, readLock and writeLock wrap ReentrantReadWriteLock
 * sections, and runInBlock turns a callback-style call into a blocking one with an optional
 * timeout.
 */
package com.platform.usercenter.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.jvm.internal.Ref

/**
 * @Description:子线程工具, 用于异步操作。
 */
class AcThreadPoolUtils {

    /**
     * General-purpose pool: with the unbounded LinkedBlockingQueue, submitted tasks wait in the
     * queue whenever all core threads are busy. Idle threads above the core size end after
     * KEEP_ALIVE_TIME seconds.
     */
    private val workerThread: ThreadPoolExecutor by lazy {
        //线程池
        ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                LinkedBlockingQueue()
        )
    }
    /**
     * One named thread, so tasks given to runOnSchedulerThread run one at a time in submission
     * order.
     */
    private val schedulerThread: ExecutorService by lazy {
        //线程池, 单线程
        Executors.newSingleThreadExecutor {
            Thread(it, "AcAccountSchedulerThread")
        }
    }

    /**
     * Cached pool that reuses idle threads and creates a new named thread when none is free, so
     * callbacks do not wait behind each other.
     */
    private val schedulerCallBackThread: ExecutorService by lazy {
        //线程池, 回调时使用
        Executors.newCachedThreadPool {
            Thread(it, "schedulerCallBackThread")
        }
    }

    /**
     * Single default-named thread, so IO tasks run strictly in submission order.
     */
    private val ioThread: ExecutorService by lazy {
        //线程池， 用于io操作
        Executors.newSingleThreadExecutor()
    }

    /**
     * Bound to the main looper; runOnMainThread uses it only when the caller is not already on the
     * main thread.
     */
    private val mainThread: Handler by lazy {
        //主线程
        Handler(Looper.getMainLooper())
    }

    companion object {

        private const val KEEP_ALIVE_TIME = 1L //1s

        /**
         * Created together with the companion, but its executors stay unbuilt until a runOn*
         * method first touches them.
         */
        private val INSTANCE = AcThreadPoolUtils()

        /**
         * CPU数量
         */
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * Example: with 4 processors the core size is 5 and the maximum is 9.
         */
        private val CORE_POOL_SIZE = CPU_COUNT + 1
        private val MAX_POOL_SIZE = CPU_COUNT * 2 + 1

        /**
         * 判断当前线程是否是主线程
         */
        @JvmStatic
        fun isMainThread(): Boolean {
            return Looper.myLooper() == Looper.getMainLooper()
        }


        /**
         * 加ReentrantReadWriteLock的读锁
         */
        @JvmStatic
        inline fun <T> readLock(lock: ReentrantReadWriteLock, action: () -> T): T {
            // The lambda is inlined, so a return inside action leaves the caller while the finally
            // block still releases the read lock.
            val readLock = lock.readLock()
            readLock.lock()
            try {
                return action()
            } finally {
                readLock.unlock()
            }
        }

        /**
         * 加ReentrantReadWriteLock的写锁
         */
        @JvmStatic
        inline fun <T> writeLock(lock: ReentrantReadWriteLock, action: () -> T): T {
            val readLock = lock.readLock()
            // The flag is true when this thread holds no write lock, and only then are its read
            // holds counted; a thread that already holds the write lock can re-enter without
            // dropping its reads.
            val writeHolds = lock.writeHoldCount == 0 // 当前写锁持有为0
            val readHolds = if (writeHolds) lock.readHoldCount else 0 // 当前读锁持有数
            // ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so a thread
            // holding reads would block forever on writeLock.lock(). Every read hold is therefore
            // released first. Example: a readHoldCount of 2 means two unlocks here and two locks
            // again in finally.
            repeat(readHolds) { readLock.unlock() } // 先释放全部读锁
            val writeLock = lock.writeLock()
            writeLock.lock()
            try {
                return action()
            } finally {
                // Read locks are taken back while the write lock is still held, which is a
                // downgrade the lock permits, so the caller ends with the same read holds it came
                // in with.
                repeat(readHolds) { readLock.lock() } // 恢复读锁
                writeLock.unlock()
            }
        }


        /**
         * 将代码块放入当前线程并同步等待结果
         */
        @JvmStatic
        fun <R> runInBlock(timeout: Long, async: (Submitter<R>) -> Unit): R? {
            // Counted down by submit, so await returns as soon as the first value arrives.
            val latch = CountDownLatch(1) // 一次性计数器
            val result: Ref.ObjectRef<R?> = Ref.ObjectRef()
            try {
                // async runs on the calling thread; it may submit right away or hand the Submitter
                // to another thread that submits later.
                async(object : Submitter<R> {
                    override fun submit(value: R) {
                        result.element = value
                        latch.countDown()
                    }
                })
                // A timeout of 0 means wait without limit. Any other value is a timeout in
                // milliseconds, after which the method returns whatever was stored, or null if
                // submit has not been called yet.
                if (timeout == 0L) {
                    latch.await()
                } else {
                    latch.await(timeout, TimeUnit.MILLISECONDS)
                }
            } catch (e: Exception) {
                // An exception from async or an interrupt during await is logged and not rethrown,
                // so the caller gets the stored value or null.
                AcLogUtil.e("AcThreadPoolUtils", "runInBlock error: ${e.message}")
            }
            return result.element
        }

        /**
         * 在IOThread中运行。
         */
        @JvmStatic
        fun runOnIoThread(runnable: Runnable) {
            INSTANCE.ioThread.execute(runnable)
        }

        /**
         * 在mainThread中运行。
         */
        @JvmStatic
        fun runOnMainThread(runnable: Runnable) {
            // Runs the task inline when already on the main thread, keeping it in order with the
            // caller; otherwise it is queued on the main looper.
            if (isMainThread()) {
                runnable.run()
            } else {
                INSTANCE.mainThread.post(runnable)
            }
        }

        /**
         * 在schedulerCallBackThread中运行。
         */
        @JvmStatic
        fun runOnSchedulerCallBackThread(runnable: Runnable) {
            INSTANCE.schedulerCallBackThread.execute(runnable)
        }

        /**
         * 在schedulerThread中运行。
         */
        @JvmStatic
        fun runOnSchedulerThread(runnable: Runnable) {
            INSTANCE.schedulerThread.execute(runnable)
        }

        /**
         * 在workerThread中运行。
         */
        @JvmStatic
        fun runOnWorkerThread(runnable: Runnable) {
            INSTANCE.workerThread.execute(runnable)
        }
    }
}
