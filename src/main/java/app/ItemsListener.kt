/*
 * Receives item lists updated for a named device, and lists of removed items.
 */
package app

interface ItemsListener {
    fun onItemsUpdated(device: String, items: ArrayList<*>)
    fun onItemsRemoved(items: ArrayList<*>)
}
