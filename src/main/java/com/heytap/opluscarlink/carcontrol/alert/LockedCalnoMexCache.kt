/*
 * Wraps an alert repository with an in-memory copy of all alerts guarded by a read-write lock.
 * Each write goes to the delegate and then reloads the full list while still holding the write
 * lock. Reads load the list once, on first use, then hand out copies taken under the read lock.
 * Because a ReentrantReadWriteLock cannot upgrade a read hold to a write hold, lockWrite drops the
 * thread's read holds first.
 */
package com.heytap.opluscarlink.carcontrol.alert

import carlink.repository.CalnoMexRepositoryImpl
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import repository.CarAlertRepository
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

class LockedCalnoMexCache(delegate: CalnoMexRepositoryImpl) :
    CarAlertRepository {
    private val delegate: CarAlertRepository = delegate
    private val alerts = mutableListOf<CalnoMex>()
    private val lock = ReentrantReadWriteLock()
    private val loaded = AtomicBoolean(false)

    /**
     * Each access returns a new copy, so callers may modify it without affecting the cache.
     */
    override val allCarAlerts: MutableList<CalnoMex>
        get() = getCachedAlerts()

    override fun insertOrUpdateCarAlerts(carAlerts: ArrayList<CalnoMex>) {
        lock.lockWrite {
            delegate.insertOrUpdateCarAlerts(carAlerts)
            // Reloading inside the write lock means readers never see the list half cleared or out
            // of step with the delegate.
            refresh()
        }
    }

    override fun updateMessageStatus(
        status: Int,
        companyId: String,
        serialId: String
    ) {
        lock.lockWrite {
            delegate.updateMessageStatus(status, companyId, serialId)
            refresh()
        }
    }

    override fun deleteCalnoMex(companyId: String, alertId: String) {
        lock.lockWrite {
            delegate.deleteCalnoMex(companyId, alertId)
            refresh()
        }
    }

    /**
     * Returns the first match in a copy, or null when nothing matches.
     */
    fun findAlert(companyId: String, serialId: String): CalnoMex? {
        return getCachedAlerts().find {
            it.companyId == companyId && it.serialId == serialId
        }
    }

    /**
     * An empty status list yields an empty result.
     */
    fun filterByMessageStatus(calnoMexMessageStatus: List<Int>) = getCachedAlerts()
        .filterTo(ArrayList<CalnoMex>()) { it.calnoMexMessageStatus in calnoMexMessageStatus
        }

    fun filterByStatus(status: Int, calnoMexMessageStatus: List<Int>) = getCachedAlerts()
        .filterTo(ArrayList<CalnoMex>()) { it.message.status == status
                && it.calnoMexMessageStatus in calnoMexMessageStatus
        }

    /**
     * Callers must hold the write lock, since this clears and refills the shared list.
     */
    private fun refresh() {
        alerts.clear()
        alerts += delegate.allCarAlerts
    }

    fun getCachedAlerts(): MutableList<CalnoMex> {
        // Double-checked: the flag is tested again under the write lock, so concurrent first reads
        // load only once.
        if (!loaded.get()) {
            lock.lockWrite {
                if (!loaded.get()) {
                    refresh()
                    loaded.set(true)
                }
            }
        }
        return lock.read {
            alerts.toMutableList()
        }
    }

    // 获取写锁前释放当前线程持有的读锁, 结束后重新获取
    private fun <T> ReentrantReadWriteLock.lockWrite(block: () -> T): T {
        val readLock = this.readLock()
        var readLockCount = 0
        // When the thread already holds the write lock, reentry succeeds without releasing reads.
        // Example: a thread with 2 read holds releases both, locks for writing, then retakes both.
        if (writeHoldCount == 0) {
            readLockCount = readHoldCount
            for (i in 0 until readLockCount) {
                readLock.unlock()
            }
        }
        val writeLock = this.writeLock()
        writeLock.lock()
        return try {
            block()
        } finally {
            // Read holds are retaken before the write lock is released, which the lock permits as
            // a downgrade.
            for (i in 0 until readLockCount) {
                readLock.lock()
            }
            writeLock.unlock()
        }
    }
}
