/*
 * Builds the car-switching panel content shown inside a bottom sheet: it inflates a list layout
 * into the base fragment's content area, asks the view model for the car list and company list,
 * and redraws as its LiveData emits. A car list emission fills the shared lists, picks the current
 * car (or the first), loads that car's company info and hands the car to an embedded bind-car
 * fragment. That fragment is put into the panel once company info arrives. Tapping a row switches
 * the current car through CarControlManager and closes the panel.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.CarStatusUtils
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.utils.dismissBottomSheetFragment
import com.heytap.opluscarlink.carcontrol.viewmodel.ChangeCarViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logInfo

class MultiCarListFragment : BaseCarControlFragment() {

    /**
     * The factory gets the host activity's Application, or the application context from
     * CarStatusUtils cast to Application when the fragment has no activity.
     */
    private val viewModelProvider by lazy {
        val appContext = CarStatusUtils.applicationContext
        ViewModelProvider(
            this,
            CarControlModelFactory.getInstance(
                activity?.application ?: appContext as Application
            )
        )
    }
    internal val mViewModel: ChangeCarViewModel by lazy {
        viewModelProvider[ChangeCarViewModel::class.java]
    }
    /**
     * Inflated with no parent and attached to contentView only in initView(), so the layout params
     * of its root are not applied at inflation.
     */
    private val mContentView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.panel_select_car, null, false)
    }

    private var mRecyclerView: COUIPercentWidthRecyclerView? = null
    private var mAdapter: CarInfoAdapter? = null
    /**
     * The adapter is built over these same list objects, so observers refill them in place with
     * clear and addAll and then notify the adapter, instead of swapping in new lists.
     */
    private val mListData = ArrayList<CarInfo>()
    private val mCompanyListData = ArrayList<CompanyInfo>()
    private var changeInfoTextVIew: TextView? = null
    private val mBindCarFragment = MultiBindCarFragment()
    /**
     * Counts how many more times a null car list may trigger a reload; a non-null list resets it
     * to 3, so at most three reloads happen in a row.
     */
    private var retryTimes = RETRY_TIMES

    /**
     * Empty extras mean the view model is created only from what the CarControlModelFactory
     * supplies.
     */
    override val defaultViewModelCreationExtras: CreationExtras get() = CreationExtras.Empty

    override fun initOnBackKeyListener() {
        dialogOnKeyListener = DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only ACTION_UP dismisses, so one press of the back key (DOWN then UP) dismisses
                // once.
                if (event?.action == KeyEvent.ACTION_UP) {
                    dismissPanel()
                }
            }
            // Returning false leaves the key event unconsumed, so the dialog's own handling still
            // runs.
            return@OnKeyListener false
        }
    }

    /**
     * Views are found and attached before the view model is asked for data and observed, so a list
     * that arrives at once already has a RecyclerView and title to work with.
     */
    override fun initView(view: View?) {
        with(dragView) {
            isInvisible = true
        }
        initOutSideViewClickListener()
        initOnBackKeyListener()
        initView()
        setPaddingBottom(R.id.clRootView)
        initViewModel()
        observerData()
        super.initView(view)
    }

    private fun initView() {

        mBindCarFragment.carListFragment = this
        with(mContentView) {
            initToolbar()
            (contentView as ViewGroup).addView(this)
            mRecyclerView = findViewById(R.id.rv_binding_car_list)
            mRecyclerView?.setOverScrollEnable(false)
            changeInfoTextVIew = findViewById(R.id.tv_select_car)
        }
        hideDragView()
    }

    private fun initRecycleView(list: List<CarInfo>) {
        // With zero or one car the list and its title are hidden and the sheet gets a fixed
        // height; the parent fragment must be a COUIBottomSheetDialogFragment or the cast throws.
        if (shouldHideRecycleView(list)) {
            changeInfoTextVIew?.isVisible = false
            mRecyclerView?.isVisible = false
            (parentFragment as COUIBottomSheetDialogFragment).setHeight(PANEL_HEIGHT_SINGLE_CAR)
        } else {
            mRecyclerView?.also {
                it.layoutManager = COUILinearLayoutManager(RecyclerView.VERTICAL)
                hideDragView()
                // A new adapter is made on every call over the shared lists, so each car list
                // emission rebuilds the adapter.
                mAdapter = CarInfoAdapter(it.context, mListData, mCompanyListData)
                it.adapter = mAdapter
                mAdapter?.let { adapter ->
                    adapter.listener = OnItemClickListener(adapter, this)
                }
                ViewCompat.setNestedScrollingEnabled(it, false)
            }

        }
    }


    private class OnItemClickListener(
        private val adapter: CarInfoAdapter,
        private val fragment: MultiCarListFragment
    ) : CarInfoAdapter.OnItemSelectedListener {
        override fun onItemSelected(position: Int) {
            logInfo(TAG, "onItemClick: ${adapter.carList[position].name}")
            // The panel closes only when the manager reports that the current car was changed; on
            // false the panel stays open.
            if (CarControlManager.getInstance()
                    .setCurrentCarByCarId(adapter.carList[position].carId)
            ) {
                fragment.dismissPanel()
            }

        }

    }

    private fun initToolbar() {
        toolbar.apply {
            this.isVisible = true
            title = getString(R.string.my_car_card)
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.menu_multi_car_panel)
            val cancelMenu = menu.findItem(R.id.cancel)
            cancelMenu.setOnMenuItemClickListener {
                dismissPanel()
                return@setOnMenuItemClickListener true
            }
        }
    }


    private fun initViewModel() {
        mViewModel.run {

            updateCarInfoList()
            loadCompanyInfoList()
        }

    }

    private fun observerData() {
        // A null company list triggers one more load request, with no limit on how often this
        // happens.
        mViewModel.companyInfoList.observe(this) { companyInfoList ->
            // Reload when there is no list
            companyInfoList?.also {
                mCompanyListData.clear()
                mCompanyListData.addAll(it)
                mAdapter?.notifyDataSetChanged()
            } ?: mViewModel.loadCompanyInfoList()
        }
        mViewModel.carInfoList.observe(this) { carInfoList ->
            carInfoList?.also {
                retryTimes = RETRY_TIMES
                mListData.clear()
                mListData.addAll(it)
                // Falls back to the first item when no car is marked as current
                val currentCar = it.firstOrNull { it2 -> it2.isCurrentCar }
                // The selected index is that of the first car marked current; e.g. for [A,
                // B(current), C] it is 1, and with none marked it is 0.
                val position = if (currentCar != null) it.indexOf(currentCar) else 0
                mAdapter?.run {
                    logInfo(
                        "BindCarListAdapter",
                        "setSelectPosition: $position"
                    )
                    selectedPosition = position

                }
                // Falls back to the first car, matching the selected position above.
                var carInfo = it.firstOrNull { it2 -> it2.isCurrentCar }
                    ?: it.firstOrNull()
                // Company info is requested for the chosen car; its result reaches companyInfo and
                // then initPreference().
                carInfo?.let { info -> mViewModel.updateCompanyInfo(info.companyId) }
                mAdapter?.notifyDataSetChanged()
                initRecycleView(it)
                carInfo?.let { info -> mBindCarFragment.carInfo = info }
            } ?: run {
                // A null list re-requests the cars while retries remain; after three null
                // emissions in a row the panel stops asking.
                if (retryTimes > 0) {
                    mViewModel.updateCarInfoList()
                    retryTimes--
                }
            }
        }
        mViewModel.companyInfo.observe(this) {
            it?.let { it1 ->
                initPreference(it1)
            }
        }

    }


    /**
     * True for an empty list too, so no cars is treated like a single car.
     */
    private fun shouldHideRecycleView(list: List<CarInfo>) = list.size <= 1

    private fun initPreference(companyInfo: CompanyInfo) {
        try {
            mBindCarFragment.companyInfo = companyInfo
            // replace (not add) keeps a single instance in the container when company info arrives
            // again; a failing transaction, such as a commit after state is saved, is only logged.
            childFragmentManager.beginTransaction().replace(R.id.fl_bind_car, mBindCarFragment).commit()
        } catch (e: java.lang.Exception) {
            logInfo(TAG, "initPreference exception,${e.message}")
        }
    }

    /**
     * The bottom sheet is dismissed first, and the add-car screen is started from the callback
     * with 999 used as both the extra's value and the request code.
     */
    fun gotoAddCarActivity() {
        activity?.let {
            (parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(
                it
            ) {
                val intent = Intent()
                intent.component = ComponentName(it, AddCarActivity::class.java)
                intent.putExtra("KEY_REQUEST_SHOW_PANEL_CODE", 999)
                ComponentUtils.startActivityResultSafely(
                    it,
                    intent,
                    999
                )
            }
        }

    }

    override fun onDestroy() {
        logDebugLong("MultiCarListFragment", "onDestroy")
        super.onDestroy()
    }

    override fun onHide(isHideOnFirstPanel: Boolean?) {
        logInfo("MultiCarListFragment", "onHide, isHideOnFirstPanel\uff1a$isHideOnFirstPanel")
        super.onHide(isHideOnFirstPanel)

    }

    companion object {
        const val TAG = "MultiCarListFragment"
        const val RETRY_TIMES = 3
        const val PANEL_HEIGHT_SINGLE_CAR = 1080
    }
}
