// Stand-in for the vendor account SDK's result wrapper (com.platform.usercenter.account.ams.apis.beans.AcApiResponse).
package com.platform.usercenter.account.ams.apis.beans

import com.platform.usercenter.account.ams.ipc.ResponseEnum

class AcApiResponse<T> @JvmOverloads constructor(
    val code: Int,
    val msg: String? = null,
    val data: T? = null
) {
    val isSuccess: Boolean
        get() = code == ResponseEnum.SUCCESS.code
}
