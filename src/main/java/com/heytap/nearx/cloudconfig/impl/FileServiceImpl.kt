/*
 * Caches the latest File for each config code and offers one observable per config that emits it.
 * watch hooks into a file provider's change callback: a file that differs from the cached one is
 * stored in fileMap and pushed to the observable under that code. file and listFiles only read
 * this cache, and a miss in file asks the controller to preload the config. A new subscriber gets
 * the file cached at subscribe time, and later changes arrive through watch.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.api.FileService
import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.cloudconfig.observable.OnSubscribe
import logging.Logger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(
    private val cloudconfig: CloudConfigCtrl,
    private val logger: Logger
) : FileService {

    /**
     * A null argument is logged as the text "null", because the nullable toString extension is
     * used.
     */
    private fun print(any: Any?, tag: String = "FileService") {
        logger.info(tag, any.toString())
    }

    private val fileMap: ConcurrentHashMap<String, File> = ConcurrentHashMap()

    private val configObservableMap: ConcurrentHashMap<String, Observable<File?>> = ConcurrentHashMap()

    /**
     * On a miss this returns null right after requesting the preload; within this class the cache
     * is only filled by watch.
     */
    override fun file(configId: String): File? = fileMap[configId]
        ?: kotlin.run {
            cloudconfig.preloadIfConfigUnExists(configId)

            print("config【$configId】 is uncached, check file online .. ")

            null
        }

    /**
     * toList copies the values, so the returned list does not follow later cache changes.
     */
    override fun listFiles(): List<File> = fileMap.values.toList()

    override fun observeFile(configId: String): Observable<File?> {
        var observable = configObservableMap[configId]
        if (observable == null) {
            cloudconfig.newEntityProvider(configId, 2)

            observable = Observable.create(object : OnSubscribe<File?> {
                override fun call(subscriber: (File?) -> Unit) {
                    // The subscribe step emits only when a file is cached; on a miss, file()
                    // triggers the preload and nothing is emitted until watch pushes a file.
                    file(configId)?.apply {
                        subscriber.invoke(this)
                    }
                }
            }, {
                // Removes the cached observable so the next observeFile call for this id builds a
                // new one.
                configObservableMap.remove(configId)
            })

            // putIfAbsent settles concurrent callers: the one that inserts second discards its own
            // observable and returns the stored one.
            val previous = configObservableMap.putIfAbsent(configId, observable)
            if (previous != null) {
                observable = previous
            }
        }
        return observable!!
    }

    internal fun watch(provider: EntityProvider<*>) {
        if (provider is EntityFileProvider) {
            provider.observeFileChanged { configCode, file ->
                if (fileMap[configCode] != file) {
                    fileMap[configCode] = file
                    // Map keys are unique, so this matches at most one observable.
                    configObservableMap.filterKeys {
                        it == configCode
                    }.forEach { (_, observable) ->
                        observable.invoke(file)
                    }
                    print("on File configChanged: $configCode -> $file ..")
                }
            }
        }
        if (provider is EntityPluginFileProvider) {
            provider.observeFileChanged { configCode, file ->
                if (fileMap[configCode] != file) {
                    fileMap[configCode] = file
                    configObservableMap.filterKeys {
                        it == configCode
                    }.forEach { (_, observable) ->
                        observable.invoke(file)
                    }
                    print("on File configChanged: $configCode -> $file ..")
                }
            }
        }
    }
}
