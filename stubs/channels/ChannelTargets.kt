// Stand-in for the channel SDK's target table (channels.ChannelTargets): the channel ids this
// process serves, filled from DefaultChannels when the app starts its channels.
package channels

import java.util.concurrent.ConcurrentHashMap

object ChannelTargets {
    /** Channel id -> name of the component that answers it. */
    val targets = ConcurrentHashMap<String, String>()
}
