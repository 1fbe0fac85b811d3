/*
 * Runs six environment checks for one car and shows which ones failed. onCreate fills the shared
 * companion list, binds it to the adapter, starts the looping halo and launches initViewAction on
 * IO. startCheckItem walks the list: UI steps switch to Main, and doCheckItem runs on the caller's
 * dispatcher, writing each item's state. checkResult then reads those states. currentItem connects
 * an item's click to a recheck in onResume.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import carcontrol.databinding.CheckFragmentBinding
import checkitem.CheckItem
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.view.PanelActionClickListener
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.rke.WalletProviderManager
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The bluetooth key check screen: runs the check items one by one for the car given by the
 * "carId" and "companyId" extras, then shows the result.
 */
class WelvoFenCheckActivity : AppCompatActivity() {

    lateinit var binding: CheckFragmentBinding
    /**
     * Built directly rather than through a ViewModel provider, so a recreated activity gets a
     * fresh instance.
     */
    val viewModel = CheckStateViewModel()
    lateinit var adapter: CheckItemAdapter
    lateinit var progressBar: CircleProgressBar
    var companyId: String = ""
    var carId: String = ""
    /**
     * While null, onResume rechecks nothing.
     */
    var currentItem: CheckItem? = null
    private var haloAnimator: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        companyId = intent.getStringExtra("companyId") ?: ""
        carId = intent.getStringExtra("carId") ?: ""
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_key_check)
        binding.setViewModel(viewModel)
        progressBar = binding.cpProgressBar
        // checkItems lives in the companion and outlives this instance, so it is cleared first;
        // without the clear, a second launch would hold twelve items instead of six.
        checkItems.clear()
        checkItems.addAll(createCheckItems())
        adapter = CheckItemAdapter(this, checkItems)
        adapter.listener = CheckItemClickListener(this, adapter)
        binding.mRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.mRecyclerView.adapter = adapter
        binding.buttonFirst.setOnClickListener(PanelActionClickListener(2, this))
        binding.buttonSecond.setOnClickListener {
            // If the car app check passed, this button closes the screen; otherwise it reruns the
            // checks off the main thread.
            if (viewModel.carAppInstalled.get() == true) {
                finish()
            } else {
                lifecycleScope.launch(Dispatchers.IO) { retryCoroutine(this@WelvoFenCheckActivity) }
            }
        }
        // Scales the halo 1 → 1.1 → 1 on both axes over 1500 ms; the listener is handed the set
        // itself.
        haloAnimator = AnimatorSet().apply {
            duration = 1500
            playTogether(
                ObjectAnimator.ofFloat(binding.imgOrangeCheckHalo01, "scaleX", *haloScales),
                ObjectAnimator.ofFloat(binding.imgOrangeCheckHalo01, "scaleY", *haloScales)
            )
            addListener(LoopAnimatorListener(this))
            start()
        }
        lifecycleScope.launch(Dispatchers.IO) { initViewAction() }
    }

    /**
     * Back from the page a clicked item opened: that item is checked again.
     */
    override fun onResume() {
        super.onResume()
        val item = currentItem ?: return
        // The unlock item is not rechecked on return.
        if (item.key != "KEY_BLUETOOTH_UNLOCK_OPENED") {
            lifecycleScope.launch(Dispatchers.IO) { retryCheckItemCoroutine(item, this@WelvoFenCheckActivity) }
        }
    }

    override fun onDestroy() {
        // Listeners are removed before cancel, because cancel reports the end to the listeners
        // that are still attached.
        haloAnimator?.removeAllListeners()
        haloAnimator?.cancel()
        haloAnimator = null
        super.onDestroy()
    }

    /**
     * The list order is both the check order and the adapter positions.
     */
    private fun createCheckItems() = listOf(
        CheckItem("KEY_CHECK_CAR_APP", R.string.check_item_car_app_title,
            R.string.check_item_car_app_summary, R.string.check_item_car_app_button),
        CheckItem("KEY_CHECK_BLUETOOTH", R.string.check_item_bluetooth_title,
            R.string.check_item_bluetooth_summary, R.string.check_item_turn_on),
        CheckItem("KEY_CHECK_GPS", R.string.check_item_gps_title,
            R.string.check_item_gps_summary, R.string.check_item_turn_on),
        CheckItem("KEY_CHECK_OPPO_ACCOUNT", R.string.check_item_account_title,
            R.string.check_item_account_summary, R.string.check_item_account_button),
        CheckItem("KEY_CHECK_FAST_CONNECT_DEVICE", R.string.check_item_fast_connect_title,
            R.string.check_item_fast_connect_summary, R.string.check_item_turn_on),
        CheckItem("KEY_BLUETOOTH_UNLOCK_OPENED", R.string.check_item_unlock_title,
            R.string.check_item_unlock_summary, R.string.check_item_turn_on)
    )

    suspend fun startCheck() {
        startCheckItem(this)
    }

    /**
     * Sets the item's state: 2 when its condition holds, 3 when the user has to act.
     */
    suspend fun doCheckItem(item: CheckItem) {
        // Any exception thrown inside counts as a failed check, so the item gets state 3. Example:
        // if no company in the list matches companyId, the car app check yields false. A missing
        // Bluetooth or location service also yields false, while an unknown key passes.
        val ok = runCatching {
            when (item.key) {
                "KEY_CHECK_CAR_APP" -> CarStateManager.getInstance().getCompanyInfoList(5000L)
                    .firstOrNull { it.companyId == companyId }
                    ?.let { AppUtils.isAppInstalled(this, it.thirdpartyPkg) } ?: false
                "KEY_CHECK_BLUETOOTH" ->
                    getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true
                "KEY_CHECK_GPS" ->
                    getSystemService(LocationManager::class.java)?.isLocationEnabled == true
                "KEY_CHECK_OPPO_ACCOUNT" -> AccountManager.instance.isLogin()
                "KEY_CHECK_FAST_CONNECT_DEVICE" -> AppUtils.isBluetoothUnlockOpened(this)
                "KEY_BLUETOOTH_UNLOCK_OPENED" -> WalletProviderManager.isBleUnlockOpened(this, carId)
                else -> true
            }
        }.getOrDefault(false)
        LogUtils2.logDebugLong("WelvoFenCheckActivity", "doCheckItem ${item.key}:$ok")
        // This is a plain field write; the row shows the new state only after the caller notifies
        // the adapter on Main.
        item.state = if (ok) 2 else 3
    }

    suspend fun handleLoginAccount() {
        AccountManager.instance.login()
    }

    suspend fun openBleLock(item: CheckItem, position: Int) {
        openBleLockCoroutine(this, item, position)
    }

    /**
     * Sets the top margin of the halo and progress area.
     */
    fun requestLayout(marginTop: Int) {
        val layout = binding.clHaloAndProgressBar
        (layout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = marginTop
            layout.layoutParams = it
        }
    }

    companion object {
        val checkItems = ArrayList<CheckItem>()
        val haloScales = floatArrayOf(1f, 1.1f, 1f)
        val overshootCurve = floatArrayOf(0.3f, 0f, 0.1f, 1.2f)
        val standardCurve = floatArrayOf(0.3f, 0f, 0.1f, 1f)

        /**
         * Runs every item in order: each is marked in progress, checked, then shown with the bar.
         */
        suspend fun startCheckItem(activity: WelvoFenCheckActivity) {
            // All six items are reset on Main before the loop starts.
            withContext(Dispatchers.Main) { resetCheckItemCoroutine(activity) }
            for ((index, item) in checkItems.withIndex()) {
                // Each item is marked in progress before its check runs, and its animation plays
                // after; six items take six such rounds.
                withContext(Dispatchers.Main) { activity.markItemChecked(item, index) }
                activity.doCheckItem(item)
                withContext(Dispatchers.Main) { startCheckItemAnimation(activity, index) }
            }
        }

        /**
         * Shows the result once no item is in progress; the failed items are those left in state 3.
         */
        suspend fun checkResult(activity: WelvoFenCheckActivity, isNeedAnimator: Boolean) {
            // If any item is still in state 1, the result waits. Example: states 2,3,2,2,3,2 give
            // a failed list of the Bluetooth and fast-connect items.
            if (checkItems.any { it.state == 1 }) return
            val failed = checkItems.filter { it.state == 3 }.toMutableList()
            withContext(Dispatchers.Main) { activity.checkRusultResult(failed, isNeedAnimator) }
        }
    }
}

/**
 * This marks the item on the caller's thread; retry code is expected to call it from Main.
 */
internal fun retryCheckItemUpdate(item: CheckItem, activity: WelvoFenCheckActivity, index: Int) {
    activity.markItemChecked(item, index)
}

internal fun retryCheckItemNotify(activity: WelvoFenCheckActivity, index: Int) {
    // RecyclerView adapter notifications must be made on the main thread.
    activity.adapter.notifyItemChanged(index)
}
