/*
 * Returns one IStorage per rpk string. On the first request for an rpk it creates a StorageImpl
 * and caches it in StorageFactory's shared map. The lookup and the insert run while holding a lock
 * on that map, so two callers here cannot both create an instance for the same rpk.
 */
package org.brivirel.storage

import androidx.annotation.Keep

class InstantStorage {
    @Keep
    companion object {
        const val TAG = "InstantStorage"

        fun getStorage(rpk: String): IStorage? {
            val instance = StorageFactory.getInstance()
            synchronized(instance.storages) {
                var storage: IStorage? = null
                storage = instance.storages[rpk]
                if (storage == null) {
                    storage = StorageImpl()
                    storage.rpk = rpk
                    instance.storages.put(rpk, storage)
                }
                return storage
            }
        }
    }
}
