// Stand-in for the account SDK's network-only resource (com.platform.usercenter.basic.core.mvvm.NetworkResource):
// starts the call that createCall() gives and turns its ApiResponse into a Resource on asLiveData().
package com.platform.usercenter.basic.core.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

abstract class NetworkResource<T> {
    protected val result = MediatorLiveData<Resource<T>>()

    protected abstract fun createCall(): LiveData<ApiResponse<T>>

    fun asLiveData(): LiveData<Resource<T>> = result

    fun start() {
        result.value = Resource.loading(null)
        val call = createCall()
        result.addSource(call) { response ->
            result.removeSource(call)
            handleApiResponse(this, response)
        }
    }

    companion object {
        @JvmStatic
        fun handleApiResponse(resource: NetworkResource<*>?, response: ApiResponse<*>?) {
            @Suppress("UNCHECKED_CAST")
            val r = resource as NetworkResource<Any?>? ?: return
            r.result.value = when {
                response == null -> Resource.error(-1, "no response", null)
                response.isSuccessful -> Resource.success(response.body)
                else -> Resource.error(response.code, response.errorMessage, null)
            }
        }
    }
}
