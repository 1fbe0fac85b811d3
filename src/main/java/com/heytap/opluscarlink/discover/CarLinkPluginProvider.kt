/*
 * Receives BLE car-discovery reports through ContentProvider.call and decides whether to forward
 * each one to the car key handler. call checks the bundle and the method name and answers with a
 * result_code. handleBleCarFound then reads the filter id, app id and ScanResult from the bundle.
 * It stops in lost mode and keeps paused uploads paused unless the signal is weak enough to
 * resume. It then compares the scan RSSI with the threshold stored on the WelvoFenManager key
 * before queuing the bundle on the DiscoverManager car key helper.
 */
package com.heytap.opluscarlink.discover

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.core.util.CommonUtils
import app.carlink.WelvoFenManager
import com.heytap.opluscarlink.carkey.WeakHandlerManager
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.LogUtils2
import carlink.oaf.discovery.DiscoverManager

class CarLinkPluginProvider : ContentProvider() {
    companion object {
        private const val TAG = "CarLinkPluginProvider"
        /**
         * Paused uploads resume only when the scan RSSI is at or below this value: a scan at -85
         * resumes, one at -70 stays paused.
         */
        private const val RESUME_SCAN_UPLOAD_RSSI = -80
        private const val METHOD_NOTIFY_CAR_FOUND = "notifyCarFound"
    }

    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Provides a bunch of additional methods.
     * @return return bundle with result code
     * code(int)：
     *  0：success
     *  1：failed
    */
    @SuppressLint("RestrictedApi")
    override fun call(method: String, arg: String?, bundle: Bundle?): Bundle? {
        LogUtils2.logInfo(TAG, "method = $method")
        CommonUtils.reportBackgroundLaunch()
        val ret = Bundle()
        // A missing bundle fails with code 1 before the method name is even checked.
        if (bundle == null) {
            ret.putInt("result_code", 1)
            return ret
        }
        if (method == METHOD_NOTIFY_CAR_FOUND) {
            // Code 0 is returned whenever the method matches, even when handleBleCarFound stops
            // early without forwarding anything.
            handleBleCarFound(bundle)
            ret.putInt("result_code", 0)
        } else {
            LogUtils2.logInfo(TAG, "Doesn't define this method")
            ret.putInt("result_code", 1)
        }
        return ret
    }

    private fun handleBleCarFound(bundle: Bundle?) {
        val filterId = bundle?.getString("oplus_car_link_plugin_key_filter_id")
        val appId = bundle?.getString("oplus_car_link_plugin_key_app_id")
        val scanResult = bundle?.getParcelable<ScanResult>("oplus_car_link_plugin_key_scan_result")

        val context = context ?: return

        if (AppUtils.isLostMode(context)) {
            StatisticsUtils.uploadError(TAG, appId, filterId, "In lost mode, carKey should be disabled!")
            return
        }

        val welvoFen = WelvoFenManager.getInstance(context).getKey(filterId)

        // This is null only when no key matches filterId or the key has no bundle; a key bundle
        // without "rssi" gives 0, which lets the threshold check below pass.
        val targetRssi = welvoFen?.bundle?.getInt("rssi", 0)
        if (targetRssi == null) {
            StatisticsUtils.uploadError(TAG, appId, filterId, "rssi is null when handle BLE car found")
        }
        LogUtils2.logInfo(TAG, "handleBleCarFound rssi is ${scanResult?.rssi}")
        // A null ScanResult never resumes a paused pair; after resumeUpload the scan still has to
        // pass the threshold check below.
        if (DiscoverManager.getInstance(context).pausedUploads.contains(DiscoverManager.DiscoveryKey(appId, filterId))) {
            if (scanResult == null || scanResult.rssi > RESUME_SCAN_UPLOAD_RSSI) {
                LogUtils2.logInfo(TAG, "car $appId and $filterId is paused!")
                return
            } else {
                StatisticsUtils.uploadError(TAG, appId, filterId, "car is resumed since rssi is ${scanResult.rssi}")
                DiscoverManager.getInstance(context).resumeUpload(appId, filterId)
            }
        }

        // When targetRssi is null, the uploaded error above is the only effect and nothing is
        // forwarded.
        if (targetRssi != null) {
            LogUtils2.logInfo(TAG, "target rssi is $targetRssi and current rssi is ${scanResult?.rssi}")
            // Only negative thresholds filter: with a target of -70, a scan at -75 is rejected and
            // one at -60 is forwarded, and a missing ScanResult is always rejected.
            if (targetRssi < 0 && (scanResult == null || scanResult.rssi < targetRssi)) {
                StatisticsUtils.uploadError(TAG, appId, filterId, "rssi $targetRssi is lower than required ${scanResult?.rssi}")
                return
            } else {
                // Hand the discovery bundle to the car key handler as message 5
                val carKeyHelper = DiscoverManager.getInstance(context).carKeyHelper
                val message = WeakHandlerManager.obtainMessage(bundle, 5, -1, -1)
                carKeyHelper.messageExecutor.execute(message)
            }
        }
    }

    /**
     * Every table operation is a stub: query, getType and insert return null, while delete and
     * update return -1.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }
}
