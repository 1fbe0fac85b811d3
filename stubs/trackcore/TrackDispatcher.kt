// Stand-in for the tracking SDK's worker (trackcore.TrackDispatcher): runs tracking work in order
// on one background thread.
package trackcore

import java.util.concurrent.Executors

object TrackDispatcher {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "track-dispatcher") }

    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }
}
