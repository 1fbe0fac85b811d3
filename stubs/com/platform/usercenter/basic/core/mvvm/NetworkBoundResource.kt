// Stand-in for the account SDK's cached network resource (com.platform.usercenter.basic.core.mvvm.NetworkBoundResource):
// shows the local copy (loadFromDb), fetches from the network when shouldFetch says so, saves a successful
// answer (saveCallResult) and shows the local copy again.
package com.platform.usercenter.basic.core.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

abstract class NetworkBoundResource<T> {
    protected val result = MediatorLiveData<Resource<T>>()
    private var dbSource: LiveData<T>? = null

    protected abstract fun loadFromDb(): LiveData<T>
    protected abstract fun shouldFetch(data: T?): Boolean
    protected abstract fun createCall(): LiveData<ApiResponse<T>>
    protected abstract fun saveCallResult(item: T)

    fun asLiveData(): LiveData<Resource<T>> = result

    fun start() {
        result.value = Resource.loading(null)
        val source = loadFromDb()
        dbSource = source
        result.addSource(source) { data ->
            result.removeSource(source)
            if (shouldFetch(data)) {
                fetchFromNetwork(this)
            } else {
                result.addSource(source) { result.value = Resource.success(it) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun fetchFromNetwork(resource: NetworkBoundResource<*>?) {
            @Suppress("UNCHECKED_CAST")
            val r = resource as NetworkBoundResource<Any?>? ?: return
            val call = r.createCall()
            r.result.addSource(call) { response ->
                r.result.removeSource(call)
                handleApiResponse(r, response)
            }
        }

        @JvmStatic
        fun handleApiResponse(resource: NetworkBoundResource<*>?, response: ApiResponse<*>?) {
            @Suppress("UNCHECKED_CAST")
            val r = resource as NetworkBoundResource<Any?>? ?: return
            if (response != null && response.isSuccessful) {
                r.saveCallResult(response.body)
                val source = r.loadFromDb()
                r.dbSource = source
                r.result.addSource(source) { r.result.value = Resource.success(it) }
            } else {
                r.result.value = Resource.error(response?.code ?: -1, response?.errorMessage ?: "no response", null)
            }
        }
    }
}
