// Stands in for the device-id SDK's "AP id" lookup (the app-scoped anonymous id that cloud requests
// carry as apId): one random id per installation, kept in the app's preferences.
package androidx.core.view

import android.content.Context
import app.CarStatusUtils
import java.util.UUID

object ApIdHelper {
    private const val PREFS = "ap_id_local"
    private const val KEY = "ap_id"

    @JvmStatic
    fun getApId(): String? {
        val prefs = CarStatusUtils.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        synchronized(this) {
            prefs.getString(KEY, null)?.let { return it }
            val id = UUID.randomUUID().toString()
            prefs.edit().putString(KEY, id).apply()
            return id
        }
    }
}
