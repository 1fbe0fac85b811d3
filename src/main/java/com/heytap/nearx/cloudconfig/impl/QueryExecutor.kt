/*
 * Runs one config code's queries against the entity provider the controller creates for it,
 * shaping the result through an IDataWrapper. newQuery chooses the plain executor or the
 * observable subclass. realQuery dispatches on the provider's concrete type; for database
 * providers it converts query keys once and maps each entity through a registered converter. Any
 * exception is logged and the wrapper receives an empty list, so callers get the wrapper's
 * fallback instead of the exception.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.EntityConverter
import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.api.QueryConverter
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.util.concurrent.atomic.AtomicBoolean

open class QueryExecutor<T>(private val cloudConfig: CloudConfigCtrl, val configCode: String) {

    companion object {
        fun <T> newQuery(
            cloudConfig: CloudConfigCtrl,
            configCode: String,
            observable: Boolean = false
        ): QueryExecutor<T> = if (observable) {
            ObservableQueryExecutor<T>(cloudConfig, configCode)
        } else {
            QueryExecutor(cloudConfig, configCode)
        }
    }

    val TAG = "Observable[$configCode]"

    /**
     * Makes query-key conversion happen once per executor; later queries with non-empty maps skip
     * conversion.
     */
    private val isQueryConverted = AtomicBoolean(false)

    private val entityProvider = cloudConfig
        .newEntityProvider(configCode, 0) as EntityProvider<Any>

    private fun convertQueryParams(
        converter: Any?,
        queries: MutableMap<String, String>?
    ) {
        // Leaves the map untouched when it is null or empty or when the converter does not
        // implement QueryConverter.
        if (queries.isNullOrEmpty() || converter !is QueryConverter) return
        val convertQuery = converter.convertQuery(queries)
        // Replaces the contents in place, so the caller's query params now carry the converted
        // keys and values.
        queries.apply {
            clear()
            putAll(convertQuery)
        }
    }

    private fun <T> entityConverter(params: EntityQueryParams, elementType: Class<T>): EntityConverter<T, Any>? {
        val result = cloudConfig
            .entityConverter(elementType, params.entityType()) as EntityConverter<T, Any>?
        when {
            // With no query maps, the flag stays false and conversion can still happen on a later
            // query that has maps.
            params.queryMap.isNullOrEmpty() && params.queryLike.isNullOrEmpty() -> return result
            !isQueryConverted.get() -> {
                convertQueryParams(result, params.queryMap)
                convertQueryParams(result, params.queryLike)
                isQueryConverted.set(true)
            }
        }
        return result
    }

    open fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper = IDataWrapper.default): R? {
        return realQuery(queryParams, adapter)
    }

    fun <R> realQuery(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        return try {
            val entityQueryResult = entityProvider.run {
                when(this) {
                    is EntityDBProvider ->{
                        val converter = entityConverter(queryParams, CoreEntity::class.java)
                        // Null entities are dropped; when there is no converter or it returns
                        // null, the raw entity is kept.
                        this.queryEntities(queryParams).filterNotNull().map {
                            converter?.convert(it) ?: it
                        }
                    }
                    is EntityPluginFileProvider -> this.queryEntities(queryParams)
                    is EntityFileProvider -> this.queryEntities(queryParams)
                    else -> emptyList()
                }
            }
            cloudConfig.logger.v(
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${entityProvider::class.java.simpleName}" +
                    ", \nQueryResult：$entityQueryResult"
            )

            // The adapter turns the list into the final value, for example only the first entity
            // when a single result type is requested.
            adapter.wrap(queryParams, entityQueryResult)
        } catch (e: Exception) {
            cloudConfig.logger.e(
                "Query[$configCode]",
                "query entities failed , reason is $e"
            )
            // After a failure the wrapper gets an empty list, so the default wrapper falls back to
            // the params' default value.
            adapter.wrap(queryParams, emptyList<T>())
        }
    }
}
