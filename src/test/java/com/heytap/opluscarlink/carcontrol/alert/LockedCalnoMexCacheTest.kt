/*
 * Checks LockedCalnoMexCache over a repository backed by the app's Room database, and checks that
 * calls into CalnoMexManager all complete while the database is held by another transaction. The
 * first test inserts three alerts and traces their status through updates keyed by serial id and
 * deletions keyed by alert id. The second test holds a transaction open on another thread and
 * queues four inserts and 200 queries on the IO dispatcher. It then releases the transaction and
 * requires every call to finish within 20 seconds.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import carlink.repository.CalnoMexRepositoryImpl
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class LockedCalnoMexCacheTest {

    /**
     * The alert id and message id are derived from the serial id, so alert("s2") has alertId
     * alert-s2.
     */
    private fun alert(serialId: String) = CalnoMex(
        serialId = serialId,
        alertId = "alert-$serialId",
        companyId = "company",
        message = Message("m-$serialId", "type", "sub", "title", "content", "typeName", "subName", 0),
        timestamp = 1L,
    )

    @Test
    fun alertsGoThroughTheCarAlertTableAndStatusesFollowTheirKeys() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val cache = LockedCalnoMexCache(CalnoMexRepositoryImpl(CarLinkDatabase.getInstance(app).calnoMexDao()))
        cache.insertOrUpdateCarAlerts(arrayListOf(alert("s1"), alert("s2"), alert("s3")))
        // An alert saved without a message status reads back with status 1.
        assertEquals(listOf(1, 1, 1), cache.allCarAlerts.sortedBy { it.serialId }.map { it.calnoMexMessageStatus })

        // Status updates are keyed by serial id, deletion by alert id (status 3) and spares reported rows (4).
        cache.updateMessageStatus(2, "company", "s1")
        cache.updateMessageStatus(4, "company", "s3")
        cache.deleteCalnoMex("company", "alert-s2")
        // s3 already has status 4, and this deletion leaves it at 4 rather than 3.
        cache.deleteCalnoMex("company", "alert-s3")
        // Traced: s1 has 2 from its update, s2 has 3 from its deletion, and s3 keeps 4, giving 2,
        // 3, 4 once sorted by serial id.
        assertEquals(listOf(2, 3, 4), cache.allCarAlerts.sortedBy { it.serialId }.map { it.calnoMexMessageStatus })
        // Only s2 carries status 3, so filtering on that single status returns s2 alone.
        assertEquals(listOf("s2"), cache.filterByMessageStatus(listOf(3)).map { it.serialId })
    }

    @Test
    fun alertCallsQueuedWhileTheTaskLoopWaitsForTheDatabaseAllGetTheirAnswer() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Another writer holds the database, so the task loop waits in its next transaction.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        val writer = Thread {
            // runInTransaction keeps the database locked until the Runnable returns, and the
            // Runnable blocks on release.
            CarLinkDatabase.getInstance(app).runInTransaction(Runnable { held.countDown(); release.await() })
        }.apply { start() }
        // Waits so that every call below starts while the lock is held.
        held.await()
        val scope = CoroutineScope(Dispatchers.IO)
        try {
            runBlocking {
                val inserts = (1..4).map { scope.launch { CalnoMexManager.insertCarAlerts(emptyList()) } }
                // The pauses let the inserts start waiting before the queries are queued behind
                // them, and let the queries queue before the lock is released.
                Thread.sleep(500)
                val queries = (1..200).map { scope.async { CalnoMexManager.queryCarAlerts() } }
                Thread.sleep(500)
                release.countDown()
                // If any call never gets its answer, withTimeout throws after 20 seconds and fails
                // the test instead of hanging.
                withTimeout(20000) {
                    inserts.joinAll()
                    assertEquals(200, queries.awaitAll().size)
                }
            }
        } finally {
            // Counting down again in finally frees the writer even if the body threw; countDown on
            // a latch already at zero has no effect.
            release.countDown()
            writer.join()
        }
    }
}
