package refresh

/**
 * Told by the mini app's BounceLayout when a pull passes the refresh threshold.
 */
interface BounceListener {
    fun onRefresh()
}
