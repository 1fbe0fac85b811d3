/*
 * Runs one requested method as a suspendable task and reports the outcome to an ICallback as a
 * Bundle. Subclasses supply execute, and handleMethod wraps it so that an error thrown by the
 * task, or by delivering its result, becomes an error bundle with a numeric code instead of
 * propagating. The helper methods read car and company ids from the request Bundle and check them
 * against CarStateManager, throwing TaskException codes that the error path later turns into
 * bundles. The companion holds process-wide state: a running flag, and a map of image URIs granted
 * to caller packages that is guarded by synchronizing on the map itself.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.ICallback
import com.oplus.carlink.controlsdk.Constant
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.export.ExportCarInfo
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.exception.TaskException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * T is the result type of execute; a result that is neither Unit nor null is sent to the caller as
 * JSON.
 */
abstract class AbstractHandleMethodTask<T> (internal val context: Context) {

    val carStateManager = CarStateManager.instance

    abstract fun getTaskName(): String

    @Throws(AccountException::class, TaskException::class)
    protected abstract suspend fun execute(context: Context, params: Bundle) : T

    open suspend fun handleMethod(params: Bundle, callback: ICallback) {
        val simpleName = this::class.java.simpleName
        LogUtils2.logDebugLong(simpleName, "handleMethod:" + getTaskName())
        // runCatching captures every Throwable from execute, coroutine cancellation included, so a
        // task failure never escapes handleMethod and is only reported through the callback.
        val result = runCatching { execute(context, params) }
        var exception = result.exceptionOrNull()
        // If delivering the success bundle throws, that error goes through the error path below,
        // so the caller gets an error bundle instead.
        if (result.isSuccess) {
            try {
                callback.onResult(buildResultBundle(this, result.getOrNull()))
            } catch (e: Throwable) {
                exception = e
            }
        }
        // exception is cleared only after the error bundle has been delivered; if this second
        // callback also throws, exception stays set and the run is logged as failed.
        if (exception != null) {
            try {
                callback.onResult(buildExceptionBundle(exception))
                exception = null
            } catch (e: Throwable) {
                exception = e
            }
        }
        // 运行结束
        LogUtils2.logDebugLong("AbstractHandleMethodTask", "handleMethod:" + if (exception == null) "success" else "failed")
    }

    /**
     * Returns a non-empty company id that CarStateManager knows; an unknown id raises 20002 inside
     * getCompanyId2.
     */
    fun requireCompanyId(params: Bundle): String {
        return getCompanyId2(params, false) ?: throw TaskException(10005)
    }

    @Throws(TaskException::class)
    fun requireCarId(params: Bundle) : String {
        return getCarId(params, false) ?: throw TaskException(10005)
    }

    /**
     * Raises TaskException 20000 when AccountManager reports that no user is logged in.
     */
    @Throws(AccountException::class, TaskException::class)
    suspend fun checkIsLogin() {
        if (!AccountManager.instance.isLogin()) {
            throw TaskException(20000)
        }
    }

    @Throws(TaskException::class)
    fun getCarId(params: Bundle, throwIfNotExist: Boolean): String? {
        var carId = params.getString("car_id")
        // An empty string is treated the same as a missing key.
        carId = if (carId.isNullOrEmpty()) null else carId
        if (carId == null && !throwIfNotExist) {
            throw TaskException(10005)
        }

        // The car is looked up under the given company id, which may be null; an id that is not
        // found that way raises 20003.
        carId?.let {
            var companyId = params.getString("company_id")
            companyId = if (companyId.isNullOrEmpty()) null else companyId
            if (carStateManager.getCarInfoById(it, companyId) == null)
                throw TaskException(20003)
        }
        return carId
    }

    @Throws(TaskException::class)
    fun getCompanyId2(params: Bundle, throwIfNotExist: Boolean): String? {
        var companyId = params.getString("company_id")
        companyId = if (companyId.isNullOrEmpty()) null else companyId
        if (companyId == null && !throwIfNotExist) {
            throw TaskException(10005)
        }

        companyId?.let {
            if (carStateManager.getCompanyInfo(it) == null)
                throw TaskException(20002)
        }
        return companyId
    }

    /**
     * TaskException and ApiException keep their own codes, a coroutine timeout becomes 10004 and
     * anything else becomes -1. A null message becomes empty, and buildErrorBundle then replaces
     * it.
     */
    fun buildExceptionBundle(exception: Throwable): Bundle {
        return when (exception) {
            is TaskException -> {
                buildErrorBundle(exception.code, exception.message ?: "")
            }
            is TimeoutCancellationException -> {
                buildErrorBundle(10004, exception.message ?: "")
            }
            is ApiException -> {
                buildErrorBundle(exception.code, exception.message ?: "")
            }
            else -> buildErrorBundle(-1, exception.message ?: "")
        }
    }

    /**
     * An empty message is replaced by the text that Constant.getErrorMessageByCode returns for the
     * code.
     */
    fun buildErrorBundle(code: Int, message: String) : Bundle {
        LogUtils2.logDebugLong(this::class.java.simpleName, "code:$code, msg:$message")
        return bundleOf(
            "code" to code,
            "error_message" to message.ifEmpty { Constant.getErrorMessageByCode(code) }
        )
    }

    companion object {
        internal val running = AtomicBoolean(false)

        /** Image URIs read-granted to each package; revoked on dispose. */
        val grantedUris = HashMap<String, MutableList<Uri>>()

        /**
         * Raises 20001 unless the statement-accepted flag in the multi-process preferences reads
         * as accepted.
         */
        fun checkAvailability() {
            if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault())
                throw TaskException(20001)
        }

        internal fun <T> buildResultBundle(task: AbstractHandleMethodTask<T>, result: T?): Bundle {
            // Unit and null both leave "data" null. For example, a task returning an object gets
            // code 0 with the object's Gson JSON, while a task returning Unit gets code 0 and no
            // data.
            val dataJson =
                if (result == Unit || result == null) null else Gson().toJson(result)
            LogUtils2.logDebugLong(task::class.java.simpleName, "dataJson:$dataJson")
            return bundleOf(
                "code" to 0,
                "error_message" to "",
                "data" to dataJson
            )
        }

        /**
         * 授权图片
         */
        fun ExportCarInfo.grantImagePermission(cxt: Context, packageName: String?) {
            // A null package name skips granting entirely.
            packageName ?: return
            val imageUri = image

            // The lock keeps the check-then-add on the shared map consistent across concurrent
            // callers, and each URI is stored only once per package even when it is granted again.
            synchronized(grantedUris) {
                // Use runCatching to ignore any error while parsing or granting the uri
                runCatching {
                    val uri = Uri.parse(imageUri)
                    // Only content-scheme URIs are recorded and granted; any other scheme, or a
                    // failure while parsing, leaves the map unchanged.
                    if (uri.scheme == "content") {
                        val uris = grantedUris.getOrPut(packageName) { ArrayList() }
                        if (!uris.contains(uri)) {
                            uris.add(uri)
                        }
                        cxt.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }
        }
    }
}
