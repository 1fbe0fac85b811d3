/*
 * Shows a list of companies in a recycler view with a header, a loading dialog and an empty state.
 * onCreate sets up the toolbar and app bar, builds the adapter over the shared companyList, and
 * observes three LiveData values from CompanyInfoViewModel. An IO coroutine reads company names
 * and images from RusUtils, turns them into CompanyInfo items, switches between the list and the
 * empty views on the UI thread, and posts the items to the view model. It then posts the alert
 * list, either loaded through the view model or null. The alert observer merges images into
 * companyList and attaches the adapter.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.databinding.MoreSettingActivityBinding
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.utils.AppBarHeightAdjuster
import com.heytap.opluscarlink.carcontrol.viewmodel.CompanyInfoViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.LogUtils2
import app.CarStatusUtils
import app.clientid.ClientIdHelper
import h7.RusUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList

class MoreSettingActivity : BaseActivity() {
    /**
     * Lazy, so the layout is inflated on first use; setContentView in onCreate is the first
     * access.
     */
    private val binding: MoreSettingActivityBinding by lazy {
        MoreSettingActivityBinding.inflate(layoutInflater)
    }
    private val mRecyclerView: COUIPercentWidthRecyclerView by lazy {
        binding.rvCompanyList
    }
    private val mToolbar: COUIToolbar by lazy {
        binding.appbarLayout.toolbar
    }
    /**
     * Wraps the loading layout inside the binding; onPause hides it again.
     */
    private val mLoadingViewWrapper: LoadingDialogHelper by lazy {
        LoadingDialogHelper(binding.rlLoading.root)
    }
    /**
     * The adapter is handed this same list, so changes made here in place are what it shows after
     * notifyDataSetChanged.
     */
    private val companyList = ArrayList<CompanyInfo>()
    /**
     * Always true; returned by hasCardBackground.
     */
    private val swipeBackEnabled = true
    private var viewModel: CompanyInfoViewModel? = null

    private var adapter: CompanyInfoAdapter? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resets the navigation icon on every configuration change.
        mToolbar.setNavigationIcon(R.drawable.coui_back_arrow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils2.logInfo(TAG, "onCreate.")
        setContentView(binding.root)
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Runs the adjuster 100 ms later rather than immediately.
        appBarLayout?.postDelayed(AppBarHeightAdjuster(appBarLayout, this, null), 100L)
        val backgroundView = createBackgroundImageView()

        // Index 0 places the background view beneath the app bar's existing children.
        appBarLayout?.addView(backgroundView, 0, backgroundView.layoutParams)
        // Once ClientIdHelper is initialized, the whole included app bar is hidden.
        if (ClientIdHelper.initialized) {
            binding.appbarLayout.root.visibility = View.GONE
        }

        mToolbar.setBackgroundResource(R.drawable.oplus_card_window_background_selector)
        mRecyclerView.layoutManager = COUILinearLayoutManager(COUIRecyclerView.VERTICAL)
        adapter = CompanyInfoAdapter(this, companyList)
        val headerView = LayoutInflater.from(this).inflate(R.layout.more_setting_header_layout, mRecyclerView, false)
        adapter?.headerView = headerView
        // Signals the header as the item at position 0.
        adapter?.notifyItemInserted(0)
        adapter?.listener = EmptyCallback()
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, true)
        val carControlModelFactory =
            CarControlModelFactory.getInstance(application)
        // Scoped to this activity through the shared factory.
        viewModel = ViewModelProvider(this, carControlModelFactory)[CompanyInfoViewModel::class.java]
        viewModel?.loadingState?.observe(this) { show: Boolean ->
            if (show) {
                mLoadingViewWrapper.show(this)
            } else {
                mLoadingViewWrapper.hide()
            }
        }
        // Copies only into an empty companyList, so a later emission does not add duplicates; null
        // or empty lists change nothing.
        viewModel?.companyInfoList?.observe(this) { it: List<CompanyInfo>? ->
            it?.let {
                LogUtils2.logInfo(TAG, it.toString())
                if (it.isNotEmpty() && companyList.isEmpty()) {
                    companyList.addAll(it)
                }
            }
        }

        // A null or empty alert list skips the merge but still attaches the adapter and refreshes,
        // so posting null is enough to show the list.
        viewModel?.alertCompanyInfoList?.observe(this) { alertCompanyList ->
            alertCompanyList?.let {
                if (alertCompanyList.isNotEmpty()) {
                    // 遍历 companyList 并更新 companyImg
                    for (company in companyList) {
                        // 查找 alertCompanyList 中具有相同 companyId 的对象
                        val matchingAlertCompany = alertCompanyList.find { it.companyId == company.companyId }

                        // 如果找到了匹配项，并且 companyImg 不为空，则更新 companyImg
                        matchingAlertCompany?.let {
                            if (it.companyImg != null && it.companyImg!!.isNotEmpty()) {
                                company.companyImg = it.companyImg
                            }
                        }
                    }
                }
            }
            // The adapter is attached only here, so the recycler view shows nothing until an alert
            // value, even null, arrives.
            mRecyclerView.adapter = adapter
            adapter?.notifyDataSetChanged()
        }

        // Loading and waiting on RusUtils run on the IO dispatcher, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // 获取公司名字的 Map
            val map = RusUtils.companyNames
            // RUS数据为空，从保存的数据读取
            if (map.isEmpty()) {
                RusUtils.loadSavedData(CarStatusUtils.applicationContext)
            }
            // Blocks this coroutine until RusUtils is ready, before the map is iterated.
            RusUtils.waitForRus2()
            val rusList = mutableListOf<CompanyInfo>()
            // 遍历 Map 的条目
            for ((companyId, companyImg) in map) {
                // 创建 CompanyInfo 对象并添加到列表中（8 的二进制字符串 "1000"）
                val companyInfo = CompanyInfo(companyId, companyImg, abilities = 8.toString(2))
                rusList.add(companyInfo)
            }

            // View visibility is changed on the UI thread. An empty list hides the recycler view
            // and shows the image and info text instead.
            runOnUiThread {
                if (rusList.isEmpty()) {
                    mRecyclerView.visibility = View.GONE
                    binding.ivImage?.visibility = View.VISIBLE
                    binding.tvInfo?.visibility = View.VISIBLE
                } else {
                    mRecyclerView.visibility = View.VISIBLE
                    binding.ivImage?.visibility = View.GONE
                    binding.tvInfo?.visibility = View.GONE
                }
            }

            // postValue is used because this runs on a background thread; the companyInfoList
            // observer then fills companyList.
            viewModel?.companyInfoList?.postValue(rusList)
            val instance = MultiProcessSpManager.getInstance()
            // Alert data is loaded only when the statement is accepted and the user is logged in.
            // Every other path posts null so that the adapter still gets attached.
            if (instance.isStatementAcceptedDefault()) {
                val accountManager = AccountManager.getInstance()
                if (accountManager.isLogin()) {
                    viewModel?.let { CompanyInfoViewModel.loadAlertCompanyInfoList(it) }
                } else {
                    viewModel?.alertCompanyInfoList?.postValue(null)
                }
            } else {
                LogUtils2.logInfo(TAG, "Not agree user statement")
                viewModel?.alertCompanyInfoList?.postValue(null)
            }
        }
    }

    override fun hasCardBackground(): Boolean {
        return swipeBackEnabled
    }

    override fun onBackPressed() {
        LogUtils2.logInfo(TAG, "onBackPressed.")
        super.onBackPressed()
        // finish() is called after the superclass handling as well.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo(TAG, "onDestroy.")
    }

    override fun onPause() {
        super.onPause()
        mLoadingViewWrapper.hide()
    }

    companion object {
        private const val TAG = "MoreSettingActivity"
    }
}
