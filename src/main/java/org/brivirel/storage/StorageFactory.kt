/*
 * Holds one process-wide map of IStorage by rpk string. The holder object creates the single
 * instance on the first getInstance call.
 */
package org.brivirel.storage

import androidx.annotation.Keep

class StorageFactory {
    val storages: HashMap<String, IStorage> = HashMap<String, IStorage>()

    private object InstanceHolder {
        val instance = StorageFactory()
    }

    @Keep
    companion object {
        fun getInstance(): StorageFactory {
            return InstanceHolder.instance
        }
    }
}
