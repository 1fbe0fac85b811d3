/*
 * Holds one shared, deprecated, mutable reporter slot that stays null until assigned.
 */
package com.calnotec

class AccountApiHolder {
    companion object {
        @Deprecated("")
        var cache: ApiResultReporter? = null
    }
}
