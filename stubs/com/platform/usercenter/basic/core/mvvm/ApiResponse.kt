// Stand-in for the account SDK's MVVM call result (com.platform.usercenter.basic.core.mvvm.ApiResponse): an HTTP
// call's code, its body on success, or its error message.
package com.platform.usercenter.basic.core.mvvm

class ApiResponse<T>(val code: Int, val body: T?, val errorMessage: String?) {
    val isSuccessful: Boolean get() = code in 200..299 && errorMessage == null

    companion object {
        @JvmStatic
        fun <T> create(error: Throwable): ApiResponse<T> = ApiResponse(-1, null, error.message ?: "unknown error")

        @JvmStatic
        fun <T> success(body: T?): ApiResponse<T> = ApiResponse(200, body, null)
    }
}
