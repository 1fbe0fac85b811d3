/*
 * Fans item update and removal events out to each registered listener, holding them through weak
 * references so registration does not keep a listener alive.
 */
package com.heytap.httpdns

import app.ItemsListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object HttpDnsListenerDispatcher : ItemsListener {

    val listeners: CopyOnWriteArrayList<WeakReference<ItemsListener>> = CopyOnWriteArrayList()


    override fun <T> onItemsUpdated(host: String, list: ArrayList<T>) {
        // Cleared references are skipped but stay in the list, and the copy-on-write list lets
        // listeners be added while a dispatch is iterating.
        for (item in listeners) {
            val listener = item.get()
            listener?.let {
                it.onItemsUpdated(host, list)
            }
        }
    }


    override fun <T> onItemsRemoved(list: ArrayList<T>) {
        for (item in listeners) {
            val listener = item.get()
            listener?.let {
                it.onItemsRemoved(list)
            }
        }
    }
}
