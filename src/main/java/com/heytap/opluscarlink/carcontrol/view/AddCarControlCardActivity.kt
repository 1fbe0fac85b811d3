/*
 * A transparent activity that opens a card store detail page for card type 10000586, then closes
 * itself when the user comes back. The first onResume starts the deep link and sets
 * hasNavigatedToCardStore, and the next onResume finishes. The flag is saved in
 * onSaveInstanceState and read back in onCreate, so a recreated activity finishes instead of
 * opening the store a second time.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import cardrequest.util.CardRequestLog
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.utils.LogUtils2

class AddCarControlCardActivity : BaseTransparentActivity() {
    /**
     * False until the store has been opened; it survives recreation under the key
     * key_has_navigated.
     */
    var hasNavigatedToCardStore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            hasNavigatedToCardStore = savedInstanceState.getBoolean("key_has_navigated", false)
        }
        LogUtils2.logDebugLong(TAG, "onCreate hasNavigatedToCardStore=$hasNavigatedToCardStore")
    }

    override fun onResume() {
        super.onResume()
        // Only navigate to card store once
        if (!hasNavigatedToCardStore) {
            LogUtils2.logDebugLong(TAG, "skipToCardStore CARD_TYPE=10000586")
            val activityName = javaClass.name
            LogUtils2.logDebugLong("CardRequestUtils", "skipToCardStore type:10000586, activityName: $activityName")
            val pkg: String = packageName
            val content = "skipToCardStore,cardType:10000586,packageName:$pkg,activityName:$activityName"
            Log.i("CardRequestSDK.CardReqFacade", CardRequestLog.format(content))
            // The deep link carries this activity's class name and package as well as the card
            // type.
            val uri = "assistantscreen://cardstore/detailPage?astActivity=$activityName&astPkg=$pkg&cardType=10000586"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            hasNavigatedToCardStore = true
        } else {
            // Returned from card store, finish this transparent activity
            LogUtils2.logDebugLong(TAG, "returned from card store, finishing")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key_has_navigated", hasNavigatedToCardStore)
    }

    companion object {
        const val TAG = "AddCarControlCardActivity"
    }
}
