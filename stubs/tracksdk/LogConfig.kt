// Stand-in for the tracking SDK's configuration (tracksdk.LogConfig): the shared rate limit state.
package tracksdk

import trackcore.FireWallState

object LogConfig {
    @JvmField
    val fireWallState = FireWallState()
}
