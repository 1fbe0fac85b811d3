package oaf

/**
 * Told when the accessory discovery service connects and when the connection is lost.
 */
interface OafCallback {
    fun onConnected()

    fun onDisconnected()
}
