/*
 * Holds a process-wide application context and uses it to turn integer status codes into
 * StatusActionItem values, show toasts and convert dp to pixels. getStatusActionItem first asks
 * the ErrorMessageProvider for the code's message, then picks the title, button text, intent
 * action and extra data for each code, with a refresh item for codes it does not list. Each toast
 * helper tries to show its toast directly and, if that throws, posts the same toast to the main
 * looper. applicationContext is read by getStatusActionItem, showToast, showToastResId and
 * showToastMessage, so it must be assigned before any of them runs. The object is also a Gson
 * ObjectConstructor that builds empty LinkedHashSets.
 */
package app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import app.cache.JsonCacheManager
import app.carinfo.ErrorMessageProvider
import app.status.StatusActionItem

import com.google.gson.internal.ObjectConstructor
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.carlink.ProviderExtra
import com.oplus.carlink.domain.entity.control.CompanyInfo

object CarStatusUtils : ObjectConstructor<Any> {
    /**
     * Being lateinit, this must be assigned before the status-item builder or the context-less
     * toast helpers run, or reading it throws UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context

    fun logEnvCheck(value: String) {
        val stackTrace = Thread.currentThread().stackTrace
        val stack = stackTrace?.get(4)
        val str = if (stack == null) {
            "EnvCheck"
        } else {
            val className = stack.className
            // lastIndexOf returns -1 for a class name with no dot, so adding 1 gives 0 and the
            // whole name is kept.
            String.format(
                "%s.%s(Line:%d)",
                className.substring(className.lastIndexOf(".") + 1),
                stack.methodName,
                stack.lineNumber
            )
        }
        Log.e("EnvCheck_${str}", value)
    }

    // Synthetic stack frame placed under the "_COROUTINE" pseudo-package
    fun buildStackElement(
        tag: String,
        throwable: Exception
    ): StackTraceElement {
        // Only the top frame of throwable is used, and its file name and line are copied, so the
        // synthetic frame points at the same source position. With tag "load", the result reads as
        // class _COROUTINE.load, method _.
        val stackTraceElement = throwable.stackTrace[0]
        return StackTraceElement(
            "_COROUTINE.${tag}",
            "_",
            stackTraceElement.fileName,
            stackTraceElement.lineNumber
        )
    }

    /**
     * Maps a status code to the item the UI shows. The title is usually the provider's message for
     * the code, desc is the button or hint text, and action with actionType names an intent to
     * fire. Each branch returns directly, so the order of the cases does not change the result.
     * Any code not listed falls to the else branch.
     */
    fun getStatusActionItem(
        status: Int, errorMessageProvider: ErrorMessageProvider,
        extraData: String?
    ): StatusActionItem {
        // Fetched and logged for every code, including the branches that replace it with a fixed
        // string. It is a var only so that the else branch can swap it.
        var msg = errorMessageProvider.getMessageByCode(status)
        com.oplus.carlink.domain.utils.LogUtils2.logDebugLong(
            "CarStatusActionConstants",
            "getStatusActionItem:$status,msg:$msg"
        )
        when (status) {
            // Status 0 ignores msg and shows the connected string with no action.
            0 -> {
                return StatusActionItem(
                    status,
                    title = applicationContext.getString(R.string.connected),
                    desc = "",
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            1015 -> {
                return StatusActionItem(status, title = msg, desc = "", action = null, actionType = null)
            }

            // Codes 1004, 5001, 6005 and 5201 build the same item: the rebind intent action,
            // actionType 0 and the rebind-confirm button text. Code 5200 differs only in its
            // button text.
            1004 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = "oplus.intent.carlink.ACTION_REBIND_CAR", desc = applicationContext.getString(
                        R.string.rebind_dialog_confirm
                    ),
                    actionType = 0
                )
            }

            6001 -> {
                com.oplus.carlink.domain.utils.LogUtils2.logDebug("APP_ALREADY_UNINSTALL extraData:$extraData")
                // A null extraData skips parsing and leaves companyInfo null, so the item's
                // extraData is null too. Otherwise the JSON is parsed as CompanyInfo and only its
                // thirdpartyPkg is passed on.
                val companyInfo =
                    extraData?.let { JsonCacheManager.fromJson(CompanyInfo::class.java, it) }
                return StatusActionItem(
                    status,
                    title = msg,
                    desc = applicationContext.getString(
                        R.string.go_download
                    ),
                    action = null,
                    actionType = null,
                    extraData = companyInfo?.thirdpartyPkg
                )
            }

            6003 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    desc = applicationContext.getString(
                        R.string.refresh
                    ),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            5001 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = "oplus.intent.carlink.ACTION_REBIND_CAR", desc = applicationContext.getString(
                        R.string.rebind_dialog_confirm
                    ),
                    actionType = 0
                )
            }

            // This is the only code that carries the account-login intent action.
            10002 -> {
                return StatusActionItem(
                    status, title = msg,
                    action = "oplus.intent.carlink.ACTION_LOGIN_HEYTAP_ACCOUNT",
                    desc = applicationContext.getString(R.string.login),
                    actionType = 0,
                    extraData = null
                )
            }

            6005 -> {
                return StatusActionItem(
                    status, title = msg,
                    action = "oplus.intent.carlink.ACTION_REBIND_CAR", desc = applicationContext.getString(
                        R.string.rebind_dialog_confirm
                    ),
                    actionType = 0
                )
            }

            5201 -> {
                return StatusActionItem(
                    status, title = msg,
                    action = "oplus.intent.carlink.ACTION_REBIND_CAR", desc = applicationContext.getString(
                        R.string.rebind_dialog_confirm
                    ),
                    actionType = 0
                )
            }

            5200 -> {
                return StatusActionItem(
                    status, title = msg,
                    action = "oplus.intent.carlink.ACTION_REBIND_CAR", desc = applicationContext.getString(
                        R.string.car_status_abnormal_action_bind_v2
                    ),
                    actionType = 0
                )
            }

            // Codes 5210, 22002, 1015, 22200, 22201, 22101 and 22021 show msg alone, with an empty
            // desc and no action.
            5210 -> {
                return StatusActionItem(
                    status, title = msg,
                    action = null, desc = "",
                    actionType = null
                )
            }

            22002 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null, desc = "",
                    actionType = null
                )
            }

            // From here through 22000, most codes keep msg as the title and set only the desc
            // text, leaving action and actionType null.
            22209 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.turn_on),
                    actionType = null,
                    extraData = null
                )
            }

            22008 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.to_open),
                    actionType = null
                )
            }

            22009 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.recover),
                    actionType = null
                )
            }

            22010 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.recover),
                    actionType = null
                )
            }

            22018 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.connect),
                    actionType = null,
                    extraData = null
                )
            }

            22019 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.car_status_abnormal_action_authorized),
                    actionType = null,
                    extraData = null
                )
            }

            22020 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.pair),
                    actionType = null,
                    extraData = null
                )
            }

            22011 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.connect),
                    actionType = null,
                    extraData = null
                )
            }

            22004 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.turn_on),
                    actionType = null,
                    extraData = null
                )
            }

            22005 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    action = null,
                    desc = applicationContext.getString(R.string.pair),
                    actionType = null,
                    extraData = null
                )
            }

            22006 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    desc = applicationContext.getString(
                        R.string.connect
                    ),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            22200 -> {
                return StatusActionItem(status, title = msg, desc = "", action = null, actionType = null, extraData = null)
            }

            // Codes 22202, 22203 and 22204, like 0 and -20004, ignore msg and use fixed string
            // resources for the title.
            22202 -> {
                return StatusActionItem(
                    status,
                    title = applicationContext.getString(R.string.car_plus_connect),
                    desc = applicationContext.getString(R.string.disconnected),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            22203 -> {
                return StatusActionItem(
                    status,
                    title = applicationContext.getString(R.string.car_plus_connect),
                    desc = applicationContext.getString(R.string.connect),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            22204 -> {
                return StatusActionItem(
                    status,
                    title = applicationContext.getString(R.string.connecting),
                    desc = "",
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            22201 -> {
                return StatusActionItem(status, title = msg, desc = "", action = null, actionType = null, extraData = null)
            }

            22101 -> {
                return StatusActionItem(status, title = msg, desc = "", action = null, actionType = null, extraData = null)
            }

            22021 -> {
                return StatusActionItem(status, title = msg, desc = "", action = null, actionType = null, extraData = null)
            }

            22012 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    desc = applicationContext.getString(R.string.car_status_abnormal_action_authorized),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            22206 -> {
                return StatusActionItem(
                    status, title = msg,
                    desc = applicationContext.getString(R.string.go_authorize),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            // This is the only branch with actionType 2. Along with the reconnect intent action,
            // its extraData holds a ProviderExtra serialized to JSON through JsonCacheManager.
            2037 -> {
                return StatusActionItem(
                    status, title = msg,
                    desc = applicationContext.getString(
                        R.string.connect
                    ),
                    action = "oplus.intent.carlink.ACTION_RECONNECT_CAR",
                    actionType = 2,
                    extraData = JsonCacheManager.toJson(
                        ProviderExtra(null, "com.heytap.carlink.MyDeviceAppProvider", "reconnect_car", null)
                    )
                )
            }

            22000 -> {
                return StatusActionItem(
                    status,
                    title = msg,
                    desc = applicationContext.getString(R.string.connect),
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            -20004 -> {
                return StatusActionItem(
                    status, title = applicationContext.getString(
                        R.string.car_status_state_disconnected
                    ), desc = "",
                    action = null,
                    actionType = null,
                    extraData = null
                )
            }

            else -> {
                // The check compares against the localized unknown_error text. When the provider
                // returns that generic text, the get-status error message is shown instead. Every
                // unlisted code gets the refresh button text.
                if (msg == applicationContext.getString(R.string.unknown_error)) {
                    msg = applicationContext.getString(R.string.get_car_status_error)
                }
                return StatusActionItem(
                    status, title = msg,
                    desc = applicationContext.getString(R.string.refresh),
                    action = null,
                    actionType = null
                )
            }
        }
    }

    /**
     * This helper uses LENGTH_LONG, while the other toast helpers use LENGTH_SHORT. Null or empty
     * text shows nothing. The main-thread fallback runs only if makeText or show threw, so the
     * text there is already known to be non-empty.
     */
    fun showToast(text: CharSequence?) {
        try {
            if (!text.isNullOrEmpty()) {
                Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Not on a looper thread: show the toast on the main thread instead
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, text, Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * This is the short-duration variant for string resources. Any exception from makeText or show
     * leads to one retry posted on the main looper.
     */
    fun showToastResIdWithContext(res: Int, context: Context) {
        try {
            Toast.makeText(context, res, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, res, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun showToastWithContext(context: Context, text: CharSequence?) {
        // The null check sits outside the try, so both null and empty text return without posting
        // anything.
        if (text != null) {
            try {
                if (text.isNotEmpty()) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun showToastResId(res: Int) {
        // Delegates to the context variant with the stored applicationContext.
        showToastResIdWithContext(res, applicationContext)
    }

    fun showToastMessage(message: CharSequence?) {
        // Delegates to the context variant with the stored applicationContext, so null or empty
        // messages are ignored.
        showToastWithContext(applicationContext, message)
    }

    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds positive results to the nearest pixel. For example, dp 3
        // at density 2.625 is 7.875, plus 0.5 is 8.375, which truncates to 8.
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * This is the ObjectConstructor hook. Each call returns a new, empty LinkedHashSet, so
     * duplicates collapse and insertion order is kept.
     */
    override fun construct(): Any {
        return LinkedHashSet<Any>()
    }

}
