package scheduler.queue

import scheduler.queue.f_2
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Fixed ring of 128 slots; the producer index only grows and each slot is found by masking, so
 * index 130 maps to slot 2.
 */
internal class WorkQueue {

    @Volatile
    private var producerIndex = 0

    @Volatile
    private var consumerIndex = 0

    @Volatile
    private var lastScheduledTask: Any? = null

    @Volatile
    private var blockingTasksInBuffer = 0

    @JvmField
    val a: AtomicReferenceArray<f_2?> = AtomicReferenceArray(BUFFER_CAPACITY)

    /**
     * Retrieves and removes the head of this queue, or returns `null` if this queue is empty.
     * Can be called from any thread
     */
    fun b(): f_2? {
        // Retries after losing the index race or claiming a slot that was already emptied.
        while (true) {
            val lastConsumerIndex = consumerIndex
            // Both indexes only grow and may wrap past Int.MAX_VALUE, so the queue is empty
            // exactly when they are equal.
            if (lastConsumerIndex - producerIndex == 0) {
                return null
            }
            val index = lastConsumerIndex and MASK
            // Winning this CAS claims the index; only then is the slot emptied.
            if (d.compareAndSet(this, lastConsumerIndex, lastConsumerIndex + 1)) {
                // A null slot was already taken by c(), which does not move consumerIndex, so the
                // claimed index is skipped.
                val element = a.getAndSet(index, null) ?: continue
                // Mode 1 marks a blocking task
                if (element.b.b() == 1) {
                    e.decrementAndGet(this)
                }
                return element
            }
        }
    }

    /**
     * Tries to take the element at [index] when its blocking mode matches [stealBlocking].
     * Can be called from any thread.
     */
    fun c(
        index: Int,
        stealBlocking: Boolean,
    ): f_2? {
        val wrapped = index and MASK
        val value = a[wrapped] ?: return null
        // Returns null when the element's blocking mode differs from the one requested.
        if (value.b.b() == 1 != stealBlocking) return null
        // Keeps retrying while the slot still holds the same element, and gives up once another
        // thread has taken it.
        do {
            if (a.compareAndSet(wrapped, value, null)) {
                if (stealBlocking) {
                    e.decrementAndGet(this)
                }
                return value
            }
        } while (a[wrapped] == value)
        return null
    }

    /**
     * Add task to the queue, rejecting task on 'no more capacity'.
     */
    fun a(element: f_2): f_2? {
        // Returns the element itself when full and null when it was queued; at most 127 elements
        // are held, so one slot always stays free.
        val tasksInQueue = c.get(this) - d.get(this)
        if (tasksInQueue == BUFFER_CAPACITY - 1) return element
        // Counted before the slot is written, so the blocking count can briefly run ahead of the
        // buffer.
        if (element.b.b() == 1) e.incrementAndGet(this)
        // Wait until a consumer has cleared the slot.
        val index = producerIndex and MASK
        // The slot may still hold an element that a consumer has claimed but not yet cleared.
        while (a[index] != null) {
            Thread.yield()
        }
        // The slot is written before producerIndex moves, so a consumer that sees the new index
        // also sees the element.
        a.lazySet(index, element)
        c.incrementAndGet(this)
        return null
    }

    companion object {
        private const val BUFFER_CAPACITY = 128
        private const val MASK = BUFFER_CAPACITY - 1

        /**
         * Updaters find their fields by name at runtime, so a renamed field or one that is not
         * volatile makes creation throw.
         */
        @JvmField
        val c = AtomicIntegerFieldUpdater.newUpdater(
            WorkQueue::class.java,
            "producerIndex",
        )

        @JvmField
        val d = AtomicIntegerFieldUpdater.newUpdater(
            WorkQueue::class.java,
            "consumerIndex",
        )

        @JvmField
        val b = AtomicReferenceFieldUpdater.newUpdater(
            WorkQueue::class.java,
            Any::class.java,
            "lastScheduledTask",
        )

        @JvmField
        val e = AtomicIntegerFieldUpdater.newUpdater(
            WorkQueue::class.java,
            "blockingTasksInBuffer",
        )
    }
}
