/*
 * Implements three callback interfaces in one class, choosing behaviour by kind where it matters.
 * apply ignores both kind and its argument, and starts a transaction on the database's writable
 * handle. toLogStr builds a log line from either a response or a global config. onPreferenceClick
 * routes a click to one of two fragments and reports it as handled in both branches.
 */
package androidx.room

import androidx.preference.Preference
import arch.Function
import com.heytap.msp.bean.Response
import com.heytap.msp.sdk.base.common.log.MspLog
import com.heytap.msp.sdk.base.common.util.JsonUtil
import com.heytap.msp.sdk.core.GlobalConfigCallback
import com.heytap.msp.sdk.core.RequestHandler
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPreferenceFragmentNew
import com.heytap.opluscarlink.carcontrol.view.MultiBindCarFragment

class y_2(
    val kind:Int,
    val target:Any?
) : Function<Any?, Any?>, MspLog.LogInfoCallBack, Preference.OnPreferenceClickListener {
    override fun apply(database: Any?): Any? {
        val room = target as RoomDatabase
        room.f()
        val db = room.d.getWritableDatabase()
        room.e.e(db)
        // With write-ahead logging on, a non-exclusive transaction is started so readers can keep
        // going during the write; otherwise an ordinary transaction is begun.
        if (db.isWriteAheadLoggingEnabled()) {
            db.beginTransactionNonExclusive()
        } else {
            db.beginTransaction()
        }
        // The transaction is still open when apply returns, so the caller has to end it on the
        // same database.
        return null
    }

    override fun toLogStr(): String {
        // Kind 1 formats a response, and every other kind reads a config from the callback.
        when (kind) {
            1 -> {
                val response = target as Response?
                val code = RequestHandler.Callback.code
                // A null response is written as the text "null" instead of failing.
                return "response data:" + if (response == null) "null" else response.toString()
            }
            else -> {
                val config = (target as GlobalConfigCallback).config
                // initGlobalConfig runs before globalConfig is serialized, so building the log
                // string also initializes the config.
                config.initGlobalConfig()
                return "reqGlobalConf.onResponse:" + JsonUtil.beanToJson(config.globalConfig)
            }
        }
    }

    override fun onPreferenceClick(arg: Preference): Boolean {
        when (kind) {

            // Kind 3 hands the click to the detail fragment's static handler; every other kind
            // goes to the multi-bind fragment.
            3 -> {
                val fragment = target as CarControlDetailPreferenceFragmentNew?
                CarControlDetailPreferenceFragmentNew.handlePreferenceClick(fragment)
                return true
            }

            else -> {
                val bindFragment = target as MultiBindCarFragment
                val index = MultiBindCarFragment.DEFAULT_INDEX
                val multiCarListFragment = bindFragment.carListFragment
                // When there is no car list fragment the click does nothing, but it is still
                // reported as handled.
                if (multiCarListFragment != null) {
                    multiCarListFragment.gotoAddCarActivity()
                }
                return true
            }
        }
    }

}
