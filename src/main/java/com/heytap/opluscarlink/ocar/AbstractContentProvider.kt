/*
 * Exposes named suspend handlers through ContentProvider.call, while the table operations return
 * null or zero. A subclass registers handlers in setup, which onCreate runs before initializing
 * the app's control layer. Each call blocks its binder thread in runBlocking, checks the UWB
 * enable flag, and dispatches by method name through one shared handler map.
 */
package com.heytap.opluscarlink.ocar

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.CarStatusUtils
import com.heytap.opluscarlink.AppInitializer
import com.heytap.opluscarlink.commonlayer.utils.UwbConfig
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.runBlocking

abstract class AbstractContentProvider : ContentProvider() {

    companion object {
        const val TAG = "AbstractContentProvider"
    }

    private val contentMethodRegistry = ContentMethodRegistry()

    override fun call(
        method: String,
        arg: String?,
        extras: Bundle?
    ): Bundle? = runBlocking {
        // Any exception, including the NoSuchMethodException for an unregistered name, is
        // swallowed, so the caller gets null instead of an error.
        runCatching {
            // With the flag off, no handler runs and the caller gets a Bundle whose "code" is -1.
            if (!UwbConfig.getEnable()) {
                Bundle().apply {
                    putInt("code", -1)
                }
            } else {
                contentMethodRegistry.executeMethod(method, arg, extras)
            }
        }.getOrNull()
    }

    override fun onCreate(): Boolean {
        // Handlers are registered before app initialization; a null context falls back to
        // CarStatusUtils.applicationContext.
        setup(contentMethodRegistry)
        AppInitializer.initControl(context ?: CarStatusUtils.applicationContext)
        return true
    }

    abstract fun setup(registry: ContentMethodSetup)

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    fun interface ContentMethodSetup {
        fun register(
            method: String,
            handler: suspend (String?, Bundle?) -> Bundle?,
        ): MethodUnregisterHandle
    }

    class ContentMethodRegistry : ContentMethodSetup {
        val handlers = HashMap<String, suspend (String?, Bundle?) -> Bundle?>()

        override fun register(
            method: String,
            handler: suspend (String?, Bundle?) -> Bundle?,
        ): MethodUnregisterHandle {
            val unregister = MethodUnregisterHandle(this, method, handler)
            // Registering a name that is already present replaces its earlier handler.
            handlers[method] = handler
            return unregister
        }

        @Throws(NoSuchMethodException::class)
        suspend fun executeMethod(method: String, arg: String?, extras: Bundle?): Bundle? {
            val handler = handlers[method]
                ?: throw NoSuchMethodException("unregistered method $method")
            // Each extras entry is logged before dispatch; null extras skip logging and reach the
            // handler as null.
            extras?.apply {
                for (key in keySet() ?: emptySet()) {
                    val object_ = get(key)
                    LogUtils2.logDebugLong(TAG, "executionContentMethod $method:key:$key,value:$object_")
                }
            }
            return handler.invoke(arg, extras)
        }
    }
}
