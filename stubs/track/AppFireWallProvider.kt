// Stand-in for the tracking SDK's firewall provider (track.AppFireWallProvider): the rate limit
// state, made on first read.
package track

import trackcore.FireWallState
import tracksdk.LogConfig

object AppFireWallProvider {
    val state: FireWallState
        get() = LogConfig.fireWallState
}
