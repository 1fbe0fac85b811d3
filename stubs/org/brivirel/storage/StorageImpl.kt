// Stand-in for the quick-app card SDK's storage (org.brivirel.storage.StorageImpl): data an app shares with
// one quick app (rpk), kept in preferences named after it, each value with the time it was set.
package org.brivirel.storage

import android.content.Context

class StorageImpl : IStorage {
    var rpk: String? = null

    override fun setSharedData(context: Context, key: String, value: String, time: Long): Int {
        val name = rpk ?: return -1
        val ok = context.getSharedPreferences("shared_data_$name", Context.MODE_PRIVATE).edit()
            .putString(key, value)
            .putLong("$key#time", time)
            .commit()
        return if (ok) 0 else -1
    }
}
