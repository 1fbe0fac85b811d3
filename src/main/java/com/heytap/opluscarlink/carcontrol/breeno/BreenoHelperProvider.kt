/*
 * Turns a command sent through this ContentProvider's call entry point into a result Bundle of
 * apiproxy_biz_* keys. For execute_command, doCarControl reads the command and source, hands them
 * to BreenoControlManager, collects the matched instruction through a callback, parses the JSON
 * reply with Gson into Response, and picks result builders by the reply code. The builders all
 * write into one shared Bundle, so a later builder overwrites keys an earlier one set; for
 * example, buildCloseAI resets the card type to 0. buildCardHeaderData caches an icon file, grants
 * its content uri to one package and schedules a revoke through revokeUriJob. The query, insert,
 * update, delete and getType overrides only log and return null or -1.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.FileProvider
import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.AppInitializer
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.UriPermissionUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

@SuppressLint("InlinedApi")
class BreenoHelperProvider : ContentProvider() {

    companion object {
        private const val TAG = "BreenoHelperProvider"
        private const val METHOD_EXECUTE_COMMAND = "execute_command"

        private const val EXTRA_KEY_COMMAND = "command"
        private const val EXTRA_KEY_SOURCE = "source"

        private const val CODE_SUCCESS = 0
        private const val CODE_FAIL = 1

        private const val MESSAGE_OK = "ok"
        private const val MESSAGE_FAILED = "failed"
        private const val MESSAGE_TIMEOUT = "TIME_OUT"

        private const val API_OPEN = "api_open"
        private const val API_CLOSE = "api_close"
        private const val BREENO_IC_CARLINK_WEBP_NAME = "ic_carlink.webp"

        private const val CARD_TYPE_SWITCH = 1
        private const val CARD_TYPE_JUMP = 8
        private const val CARD_TYPE_JUMP_BY_ACTIVITY = 3
        private const val CARD_TYPE_JUMP_BY_DEEPLINK = 2

        private const val APIPROXY_RESULT_CODE = "resultCode"
        private const val APIPROXY_BIZ_CODE = "apiproxy_biz_code"
        private const val APIPROXY_BIZ_MESSAGE = "apiproxy_biz_message"
        private const val APIPROXY_BIZ_TEXT = "apiproxy_biz_text"
        private const val APIPROXY_BIZ_ICON_URI = "apiproxy_biz_iconUri"
        private const val APIPROXY_BIZ_TTS = "apiproxy_biz_tts"
        private const val APIPROXY_BIZ_CARD_HEADER = "apiproxy_biz_card_header"
        private const val APIPROXY_BIZ_UI_CARD_TYPE = "apiproxy_biz_ui_card_type"
        private const val APIPROXY_BIZ_CLOSE_AI = "apiproxy_biz_close_ai"

        private const val APIPROXY_BIZ_SWITCH_STATUS = "apiproxy_biz_switch_status"
        private const val APIPROXY_BIZ_SWITCH_NAME = "apiproxy_biz_switch_name"
        private const val APIPROXY_BIZ_SWITCH_SWITCH_SUB_TITLE = "apiproxy_biz_switch_switch_sub_title"
        private const val APIPROXY_BIZ_SWITCH_OPEN_API = "apiproxy_biz_switch_open_api"
        private const val APIPROXY_BIZ_SWITCH_CLOSE_API = "apiproxy_biz_switch_close_api"

        private const val APIPROXY_BIZ_PARAM_LIST_API = "apiproxy_biz_param_list_api"
        private const val APIPROXY_BIZ_API_LIST_API = "apiproxy_biz_api_list_api"
        private const val APIPROXY_BIZ_LIST_ITEM_JSON = "apiproxy_biz_list_item_json"
        private const val APIPROXY_BIZ_JUMP_DATA = "apiproxy_biz_jump_data"
    }

    private val callLock = ReentrantLock(true)

    /**
     * Holds the pending delayed revoke of the header icon grant. Every header uses the same cached
     * file uri, so cancelling the earlier job leaves the newest job to revoke the grant 3 seconds
     * after the last header build.
     */
    private var revokeUriJob: Job? = null

    /**
     * Falls back to CarStatusUtils.applicationContext when the provider context is null.
     * Initialization and the network-state listener are started here so they are in place before
     * any call arrives.
     */
    override fun onCreate(): Boolean {
        LogUtils2.logDebugLong(TAG, "onCreate")
        val applicationContext = context ?: CarStatusUtils.applicationContext
        AppInitializer.init2(applicationContext)
        BreenoControlManager.getInstance().startNetStateListen()
        return true
    }

    /**
     * Any method name other than execute_command returns an empty Bundle. An exception thrown
     * while building the result is caught by runCatching and replaced with the default failed
     * bundle (code 1000). releaseLock is guarded, so calling it both in finally and on failure
     * does not throw.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // The calling package is read only for the log line.
        val callingPackage = callingPackage
        LogUtils2.logDebugLong(TAG, "call: method=$method, arg=$arg, extras=$extras, callingPackage=$callingPackage")
        return runCatching {
            try {
                if (extras != null) {
                    val keys: Set<String>? = extras.keySet()
                    if (keys != null) {
                        for (key in keys) {
                            LogUtils2.logDebugLong(TAG, "key=$key, value=${extras[key]}")
                        }
                    }
                }

                val result = Bundle()
                if (method == METHOD_EXECUTE_COMMAND) {
                    doCarControl(result, extras)
                }

                LogUtils2.logDebugLong(TAG, "result: $result")
                result
            } finally {
                releaseLock()
            }
        }.getOrElse { throwable ->
            LogUtils2.logErrorWithThrowable(TAG,"call: method=$method onFailure",throwable)
            releaseLock()
            buildDefaultFailedResult()
        }
    }


    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        LogUtils2.logDebugLong(TAG, "query")
        return null
    }


    override fun getType(uri: Uri): String? {
        LogUtils2.logDebugLong(TAG, "getType")
        return null
    }


    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        LogUtils2.logDebugLong(TAG, "insert")
        return null
    }


    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtils2.logDebugLong(TAG, "delete")
        return -1
    }


    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtils2.logDebugLong(TAG, "update")
        return -1
    }



    /**
     * Builds a standalone failure Bundle with code 1000 and the message ErrorCodeManager maps to
     * that code. call returns it when an exception escapes.
     */
    private fun buildDefaultFailedResult(): Bundle {
        val bundle = Bundle()
        buildFailedResult(bundle, 1000, ErrorCodeManager.getInstance().getMessageByCode(1000))
        return bundle
    }

    /**
     * Sets card type 0 and message "failed", and uses the same text for both display and TTS. The
     * text defaults to empty.
     */
    private fun buildFailedResult(result: Bundle,code:Int, text: String = "") {
        result.putInt(APIPROXY_BIZ_UI_CARD_TYPE, 0)
        result.putInt(APIPROXY_BIZ_CODE, code)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_FAILED)
        result.putString(APIPROXY_BIZ_TEXT, text)
        result.putString(APIPROXY_BIZ_TTS, text)
    }

    /**
     * Puts fixed code 1 and the close flag, but no text and no card type. The caller adds
     * buildCloseAI to set the card type to 0.
     */
    private fun buildFailedAndCloseAIResult(result: Bundle) {
        result.putInt(APIPROXY_BIZ_CODE, 1)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_FAILED)
        result.putInt(APIPROXY_BIZ_CLOSE_AI,1)
    }

    /**
     * Callers run this after the other builders so its card type 0 replaces any earlier card type.
     */
    private fun buildCloseAI(result: Bundle) {
        result.putInt(APIPROXY_BIZ_UI_CARD_TYPE, 0)
        result.putInt(APIPROXY_BIZ_CLOSE_AI,1)
    }

    /**
     * Leaves the card type untouched, so a switch card type set earlier by buildSwitchState stays
     * in the result.
     */
    private fun buildSuccessResult(result: Bundle,text: String) {
        result.putInt(APIPROXY_BIZ_CODE, 0)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_OK)
        result.putString(APIPROXY_BIZ_TEXT, text)
        result.putString(APIPROXY_BIZ_TTS, text)
    }


    private fun buildSwitchState(result: Bundle,extras: Bundle?,cmd:ControlInstruction?,item: CarInfo.Instruction?) {
        // Status is open only when the value is "OPEN" and the instruction is not the lock-car
        // one. For example, LOCK_CAR with "OPEN" gives status 0, and a null cmd also gives 0.
        val openState = cmd?.instructionValue == "OPEN" && cmd?.instruction != InstructionType.LOCK_CAR.instructionName
        // The open and close API names are copied from the request extras. Each becomes an empty
        // string when it is missing or when extras is null.
        val openApi = extras?.getString(API_OPEN, "") ?: ""
        val closeApi = extras?.getString(API_CLOSE, "") ?: ""
        LogUtils2.logDebugLong(TAG,"carInfoInstruction:$item,cmdInstruction:$cmd")
        result.putInt(APIPROXY_BIZ_UI_CARD_TYPE, CARD_TYPE_SWITCH)
        result.putInt(APIPROXY_BIZ_SWITCH_STATUS, if (openState) 1 else 0)
        result.putString(APIPROXY_BIZ_SWITCH_NAME, item?.name ?: "")
        result.putString(APIPROXY_BIZ_SWITCH_OPEN_API, openApi)
        result.putString(APIPROXY_BIZ_SWITCH_CLOSE_API, closeApi)
        buildCardHeaderData(result)
    }

    /**
     * Writes a JSON header that always has headerName. It has icon keys only when the cached icon
     * uri could be produced.
     */
    private fun buildCardHeaderData(result: Bundle) {
        val context = CarStatusUtils.applicationContext
        val json = JSONObject()
        val name = context.getString(R.string.car_steward)
        // Cache the header icon as a webp file and expose it through the FileProvider
        val iconUri: Uri? = synchronized(AppUtils.lock) {
            val file = File(context.cacheDir, BREENO_IC_CARLINK_WEBP_NAME)
            val error = if (file.exists()) {
                null
            } else {
                runCatching {
                    val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_carlink)
                    // WEBP_LOSSY is used from API 30 onward and plain WEBP below that. Both run at
                    // quality 100.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 100, it) }
                    } else {
                        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.WEBP, 100, it) }
                    }
                    bitmap.recycle()
                }.exceptionOrNull()
            }
            // On failure the partly written file is deleted so the next call tries the encode
            // again. The header is then built without icon keys.
            if (error != null) {
                LogUtils2.logErrorWithThrowable("AppUtils", "getDrawableUri error", error)
                file.delete()
                null
            } else {
                FileProvider.getUriForFile(context, "com.heytap.opluscarlink.fileprovider", file)
            }
        }
        if (iconUri != null) {
            UriPermissionUtils.grantUriPermissionForAllPackages(context, iconUri, "com.heytap.speechassist")
            revokeUriJob?.cancel()
            // Take the temporary uri grant back after a short delay
            revokeUriJob = CoroutineScope(Dispatchers.IO).launch {
                delay(3000)
                UriPermissionUtils.revokeUriPermissionForAllPackages(context, iconUri, "com.heytap.speechassist")
            }
            // The light and dark header icons point to the same uri.
            json.put("headerIcon", iconUri.toString())
            json.put("headerDarkIcon", iconUri.toString())
        }
        json.put("headerName", name)
        result.putString(APIPROXY_BIZ_CARD_HEADER, json.toString())
    }

    private fun buildWatchTimeOut(result: Bundle) {
        result.putInt(APIPROXY_RESULT_CODE, -1)
        result.putString(APIPROXY_BIZ_MESSAGE, MESSAGE_TIMEOUT)
    }

    /**
     * A null command (extras is null) skips straight to the code 1000 failure at the end. The
     * source defaults to "PHONE" when it is absent.
     */
    private fun doCarControl(result: Bundle, extras: Bundle?) {
        val command = extras?.getString(EXTRA_KEY_COMMAND, "")
        val source = extras?.getString(EXTRA_KEY_SOURCE, "PHONE") ?: "PHONE"
        LogUtils2.logDebugLong(TAG,"command:$command")
        command?.let {
            var carInfoInstruction : CarInfo.Instruction? = null
            var cmdInstruction : ControlInstruction? = null
            // The callback stores the matched instruction and command. The switch check below sees
            // them only if the callback has already run by the time onControl returns.
            BreenoControlManager.getInstance().onControl(source, it, extras, null) { item,cmd ->
                carInfoInstruction =item
                cmdInstruction =cmd
            }?.let {
                val resp = Gson().fromJson(it, Response::class.java)
                // Every branch returns, so the fallback after this block is reached only for a
                // null command or a null reply. Trace for code 0 with a switch-style instruction:
                // card type 1, switch status and APIs, then code 0 with message "ok" and the reply
                // content as text.
                when(resp.code.toInt()) {
                    -20002 -> {
                        // The failure keeps the reply's code and content. buildCloseAI then adds
                        // the close flag.
                        buildFailedResult(result,resp.code.toInt(),resp.data.content ?: "")
                        buildCloseAI(result)
                        return
                    }
                    0 -> {
                        // Only switch-style instructions get a switch card. Other styles return
                        // just the success fields.
                        if (carInfoInstruction?.style == ControlButtonStyle.SWITCH.style) {
                            buildSwitchState(result,extras,cmdInstruction,carInfoInstruction)
                        }
                        buildSuccessResult(result, resp.data.content ?: "")
                        return
                    }
                    -20001, -20000 -> {
                        // These codes are reported as success with the reply content, plus the
                        // close flag and card type 0.
                        buildSuccessResult(result, resp.data.content ?: "")
                        buildCloseAI(result)
                        return
                    }
                    22208 -> {
                        LogUtils2.logDebugLong(TAG,"buildFailedAndCloseAIResult")
                        // This code returns code 1 and the close flag, with no text.
                        buildFailedAndCloseAIResult(result)
                        buildCloseAI(result)
                        return
                    }
                    else -> {
                        // Any other code is passed through as a failure that carries the reply's
                        // content.
                        buildFailedResult(result, resp.code.toInt(),resp.data.content ?: "")
                        return
                    }
                }


            }
        }
        LogUtils2.logDebugLong(TAG, "doCarControl: failed context=$context")
        // Reached only when no reply was parsed.
        buildFailedResult(result,1000, ErrorCodeManager.getInstance().getMessageByCode(1000))
    }


    private fun getInstructionIconUri(instruction: CarInfo.Instruction,country:Int): String? {
        val icons = instruction.iconUrls ?: return null
        return if (instruction.style == ControlButtonStyle.CLICK.style) {
            icons.whiteOpenIconUrl
        } else {
            if (country==0)
            icons.whiteCloseIconUrl else icons.whiteOpenIconUrl
        }
    }

    /**
     * Unlocks only when the current thread holds callLock. Otherwise ReentrantLock.unlock would
     * throw IllegalMonitorStateException.
     */
    private fun releaseLock() {
        if (callLock.isHeldByCurrentThread) {
            callLock.unlock()
        }
    }
}
