// Stand-in for the account SDK's request helper (com.platform.usercenter.common.util.AcRequestHelper): keeps the
// authorisation result of each app id in the app's preferences (as JSON, under a cache name) and checks one
// before it is kept.
package com.platform.usercenter.common.util

import android.content.Context
import com.platform.usercenter.account.ams.ipc.AuthResponse

object AcRequestHelper {
    private const val PREFS = "ac_request_cache"
    private const val AUTH_LOCAL = "AuthLocal"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun <T> getCache(context: Context, name: String, appId: String, type: Class<T>): T? =
        AcJsonUtils.fromJson(prefs(context).getString("$name:$appId", null), type)

    @JvmStatic
    fun removeCache(context: Context, name: String, appId: String) {
        prefs(context).edit().remove("$name:$appId").apply()
    }

    /** An authorisation result is kept only with an access token. */
    @JvmStatic
    fun isValidAuth(response: AuthResponse): Boolean = !response.accessToken.isNullOrEmpty()

    @JvmStatic
    fun saveAuth(context: Context, response: AuthResponse, appId: String) {
        prefs(context).edit().putString("$AUTH_LOCAL:$appId", AcJsonUtils.toJson(response)).apply()
    }
}
