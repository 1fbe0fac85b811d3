/*
 * ContentProvider that exposes main-process operations only through call(): reading and writing
 * the user statement status, reporting whether the fusion statement is supported, recording the
 * authorized privacy version, and initializing car control. call() dispatches on the method name
 * and returns a Bundle. Getters put their result under a fixed key, while setters, initCarControl,
 * the privacy notice and unknown methods return an empty Bundle. The insert, query, update, delete
 * and getType methods do no work. onCreate initializes StatementManager with the provider context,
 * or with CarStatusUtils.applicationContext when that context is null.
 */
package com.heytap.opluscarlink.ipc

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.commonlayer.statement.StatementManager
import com.oplus.carlink.domain.utils.LogUtils2

class MainProcessProvider : ContentProvider() {
    companion object {
        private const val TAG = "MainProcessProvider"
    }
    override fun onCreate(): Boolean {
        LogUtils2.info(TAG, "onCreate")
        // Uses CarStatusUtils.applicationContext when the provider has no context yet.
        StatementManager.init(context ?: CarStatusUtils.applicationContext)
        return false
    }
    /**
     * The data operations are not supported: insert, query and getType return null, and update and
     * delete report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
    override fun getType(uri: Uri): String? {
        return null
    }
    @SuppressLint("ContentProviderCall")
    override fun call(method: String, arg: String?, bundle: Bundle?): Bundle? {
        LogUtils2.debug(TAG, "method: $method")
        // This empty Bundle is what callers get back for every method that does not replace it.
        var response = Bundle()
        when (method) {
            "getUserStatementStatus" -> {
                response = handleGetStatementStatus()
            }
            "setUserStatementStatus" -> {
                handleSetStatementStatus(bundle)
            }
            "initCarControl" -> {
                initCarControl()
            }
            "isSupportFusionStatement" -> {
                response = isSupportFusionStatement()
            }
            "notifyPrivacyResult" -> {
                // A null bundle is ignored without logging, unlike setUserStatementStatus, which
                // logs a warning.
                bundle?.let { handleNotifyPrivacyResult(it) }
            }
            else -> {
            }
        }
        return response
    }
    private fun handleGetStatementStatus(): Bundle {
        // The result is false when the provider has no context; otherwise the stored acceptance
        // comes from MultiProcessSpManager.
        val result: Boolean = context?.let { MultiProcessSpManager.getInstance().isStatementAcceptedDefault() } ?: false
        return Bundle().apply { putBoolean("userStatementStatus", result) }
    }
    private fun handleSetStatementStatus(bundle: Bundle?) {
        if (bundle == null) {
            LogUtils2.warn(TAG, "set user statement, extras is null")
            return
        }
        // A missing key is read as false, so the statement is stored as not accepted.
        val acceptUserStatement: Boolean = bundle.getBoolean("userStatementStatus", false)
        context?.let { MultiProcessSpManager.getInstance().setUserStatementStatus(it, acceptUserStatement) }
    }
    private fun isSupportFusionStatement(): Bundle{
        val isSupport: Boolean = StatementManager.isSupportFusionStatement()
        return bundleOf(
            Pair("support_fusion_statement_result", isSupport)
        )
    }
    private fun handleNotifyPrivacyResult(extras: Bundle) {
        // A missing privacyVersion is passed on as -1.
        val version: Int = extras.getInt("privacyVersion", -1)
        StatementManager.updateAuthorizedVersion(version)
    }
    private fun initCarControl() {
        // Car state is initialized first, and then all devices are refreshed, in that order.
        CarStateManager.getInstance().initManager()
        DeviceCenterManager.updateAllDevice()
    }
}
