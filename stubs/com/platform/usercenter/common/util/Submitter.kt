// Stand-in for the account SDK's result hand-over port (com.platform.usercenter.common.util.Submitter), which
// AcThreadPoolUtils.runInBlock gives its block.
package com.platform.usercenter.common.util

interface Submitter<R> {
    fun submit(value: R)
}
