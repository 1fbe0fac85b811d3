// Stand-in for the account SDK's call-with-error-body helper (com.platform.usercenter.basic.core.mvvm.BaseApiResponseAndErrorData):
// a call whose answer becomes a Resource of the data, or of the parsed error data on failure.
package com.platform.usercenter.basic.core.mvvm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class BaseApiResponseAndErrorData<T, E> {
    protected val result = MutableLiveData<Resource<T>>()
    var errorData: E? = null
        protected set

    /** Reads the error data out of a failed answer's message. */
    protected abstract fun parseError(message: String?): E?

    fun asLiveData(): LiveData<Resource<T>> = result

    companion object {
        @JvmStatic
        fun onResponse(task: BaseApiResponseAndErrorData<*, *>, response: ApiResponse<*>?) {
            @Suppress("UNCHECKED_CAST")
            val t = task as BaseApiResponseAndErrorData<Any?, Any?>
            if (response != null && response.isSuccessful) {
                t.result.value = Resource.success(response.body)
            } else {
                t.errorData = t.parseError(response?.errorMessage)
                t.result.value = Resource.error(response?.code ?: -1, response?.errorMessage, null)
            }
        }
    }
}
