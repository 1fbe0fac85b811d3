package com.oplus.systembarlib

/**
 * System bar host
 */
interface SystemBarHost {
    /** Before the host's content is created. */
    fun onBeforeCreate() {}

    /** The host's action bar is bound. */
    fun onBindActionBar() {}

    /** After the host's content is created. */
    fun onAfterCreate() {}
}
