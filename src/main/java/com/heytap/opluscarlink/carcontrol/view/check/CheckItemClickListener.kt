package com.heytap.opluscarlink.carcontrol.view.check

import android.content.Intent
import android.provider.Settings.ACTION_BLUETOOTH_SETTINGS
import android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
import android.provider.Settings.ACTION_SETTINGS
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import androidx.lifecycle.lifecycleScope
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CheckItemClickListener(
    private val activity: WelvoFenCheckActivity,
    private val adapter: CheckItemAdapter
) : CheckItemAdapter.OnItemClickListener {


    /**
     * Clicks on items not in state 3 are ignored. Otherwise the item becomes the activity's
     * current item before any action.
     */
    override fun onItemClick(pos: Int) {
        val checkItems = WelvoFenCheckActivity.checkItems
        val item = adapter.items[pos]
        LogUtils2.logDebugLong("WelvoFenCheckActivity", "onClickListener:$item")
        // Only items waiting for a user action (state 3) react to clicks
        if (item.state != 3)
            return
        activity.currentItem = item
        when (item.key) {
            "KEY_CHECK_CAR_APP" -> {
                // Picks the entry whose companyId matches the activity. A null list or no match
                // only logs.
                CarStateManager.getInstance()
                    .getCompanyInfoList(5000L)?.firstOrNull {
                        it.companyId == activity.companyId
                    }?.let {
                        ComponentUtils.openMarketDetail(
                            activity, it.thirdpartyPkg,
                            MarketDisplayType.HALF_SCREEN
                        )
                    } ?: kotlin.run {
                    LogUtils2.logDebugLong("WelvoFenCheckActivity", "thirdpartyPkg is null,$activity")
                }
            }

            "KEY_CHECK_BLUETOOTH" -> {
                // If Bluetooth settings can't be started, this falls back to general settings. The
                // fallback itself is not guarded.
                runCatching {
                    val intentBLE = Intent().apply {
                        action = ACTION_BLUETOOTH_SETTINGS
                    }
                    activity.startActivity(intentBLE)
                }.apply {
                    onFailure {
                        val intent = Intent(ACTION_SETTINGS)
                        activity.startActivity(intent)
                    }
                }
            }

            "KEY_CHECK_GPS" -> {
                // Uses the same fallback to general settings as the Bluetooth case.
                runCatching {
                    val intentGPS = Intent(ACTION_LOCATION_SOURCE_SETTINGS)
                    activity.startActivity(intentGPS)
                }.apply {
                    onFailure {
                        val intent = Intent(ACTION_SETTINGS)
                        activity.startActivity(intent)
                    }
                }
            }

            "KEY_CHECK_OPPO_ACCOUNT" -> {
                // handleLoginAccount runs on the IO dispatcher, not the main thread.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.handleLoginAccount()
                }

            }

            "KEY_CHECK_FAST_CONNECT_DEVICE" -> {
                runCatching {
                    // Targets the settings package explicitly. On failure it logs and opens
                    // general settings.
                    val intent = Intent("oplus.intent.action.settings.STRENGTHEN_SERVICE")
                    intent.setPackage("com.android.settings")
                    intent.putExtra(
                        ":settings:fragment_args_key",
                        "key_system_strengthen_service_accessory_framework"
                    )
                    activity.startActivity(intent)
                }.apply {
                    onFailure {
                        LogUtils2.logErrorWithThrowable(
                            "WelvoFenCheckActivity", "goStrengthenService is failed", it
                        )
                        val intent = Intent(ACTION_SETTINGS)
                        activity.startActivity(intent)
                    }
                }
            }

            "KEY_BLUETOOTH_UNLOCK_OPENED" -> {
                // The item stays in state 3 and a toast is shown, so the user can click again
                // after enabling it.
                if (!AppUtils.isBluetoothUnlockOpened(activity)) {
                    CarStatusUtils.showToastResId(R.string.open_settings_strengthen_service_oaf)
                    return
                }
                // The index comes from the activity's checkItems but is used with the adapter, so
                // both lists must share order.
                val curPosition = checkItems.indexOf(item)
                // Mark the item as in progress
                item.state = 1
                activity.adapter.notifyItemChanged(curPosition)
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.openBleLock(item, curPosition)
                }

            }

        }
    }



}
