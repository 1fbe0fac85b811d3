// Stand-in for the tracking SDK's rate limit state (trackcore.FireWallState): at most maxRequests
// events of one identity within periodMillis.
package trackcore

import android.util.LruCache
import java.util.Queue

class FireWallState(@JvmField val maxRequests: Int = 20, @JvmField val periodMillis: Long = 60_000L) {
    @JvmField
    val requestTimes = LruCache<String, Queue<Long>>(100)
}
