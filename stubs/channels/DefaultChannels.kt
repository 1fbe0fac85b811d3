// Stand-in for the channel SDK's default channel set (channels.DefaultChannels): the one channel
// the app opens for its clients, answered by the channel service.
package channels

object DefaultChannels {
    val defaults: Map<String, String> = mapOf(
        "default" to "org.brivirel.features.channel.ChannelService"
    )
}
