/*
 * Keeps one process-wide CarlinkContext, built lazily through Factory.getInstance, that holds the
 * Context passed on its first creation.
 */
package app.carlink

import android.content.Context

class CarlinkContext {

    lateinit var context: Context

    object Factory {
        /**
         * Later calls return the existing instance and ignore their context argument; the volatile
         * field lets threads skip the lock once it is set.
         */
        fun getInstance(context: Context): CarlinkContext {
            // Double-checked locking around the shared instance
            var currentInstance = instance ?: run {
                synchronized(this) {
                    var instance2 = instance
                    if (instance2 == null) {
                        instance2 = CarlinkContext()
                        instance2.context = context
                        CarlinkContext.instance = instance2
                    }
                    instance2
                }
            }
            return currentInstance
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: CarlinkContext? = null
        val factory: Factory = Factory
    }
}
