/*
 * Shows the car's available control skills in a four-column grid that the user reorders by
 * dragging, and keeps a view model told of the order. onCreate builds the skill list from the car
 * status looked up with the "carId" extra and posts it to the view model; the view model's
 * LiveData observer diffs the list into the lazily built adapter. New lists, drag moves and
 * edit-mode changes all run updateSkillSort, which sends the adapter's list to the view model and
 * rechecks reset. The reset LiveData then sets the button's enabled state and colour, and onPause
 * resends the order once any sort update has run.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.CarStatusUtils
import app.clientid.ClientIdHelper
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.GridSpacingItemDecoration
import com.heytap.opluscarlink.carcontrol.view.utils.AppBarHeightAdjuster
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.oplus.carlink.controlsdk.CarControlManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import java.util.ArrayList
import theme.ThemeAttrResolver

/**
 * description: 车控技能编辑界面
 */
class CarSkillEditActivity : BaseActivity() {

    private val toolbar: COUIToolbar by bindView(R.id.toolbar)
    private val dividerLine: View by bindView(R.id.divider_line)
    private val skillRecyclerView by bindView<CarSkillRecyclerView>(R.id.rv_common_skill)

    internal val allSkillAdapter: CarSkillAdapter by lazy {
        CarSkillAdapter(this, { item ->
            LogUtils2.logDebugLong(TAG, "onItemClick:${item} ")
        }, { _: CarSkillBean, viewHolder: RecyclerView.ViewHolder ->
            // 手动开始拖动
            val itemTouchHelper = skillRecyclerView.itemTouchHelper
            // Drag requests do nothing until the helper is stored on the RecyclerView in onCreate.
            // Drags are refused (and logged) by the helper when dragging is not enabled or the
            // holder belongs to another RecyclerView.
            itemTouchHelper?.startDrag(viewHolder)
            // The drag lambda returns false whether or not a drag started.
            false
        }).apply {
            // Diffs whatever skillBeans starts with against an empty list, so the adapter begins
            // empty and is told of each removal; the range update that follows covers zero items.
            val carSkills = ArrayList<CarSkillBean>()
            val diffCallback = SkillDiffCallback(skillBeans, carSkills)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
            skillBeans = carSkills
            notifyItemRangeChanged(0, carSkills.size)
        }
    }
    internal val pageScrollView: ViewGroup by bindView(R.id.nsv_page)


    private val resetButton: TextView by bindView(R.id.tv_reset)

    internal val carSkillViewModel: CarSkillViewModel by lazy {
        ViewModelProvider(
            this,
            CarControlModelFactory.getInstance(this.application)
        )[CarSkillViewModel::class.java]
    }

    override fun hasCardBackground(): Boolean = true

    /**
     * 当前顺序是否已更改，用以是否要更新排序
     */
    private var sortDirty = false

    /**
     * 更新当前的排序
     */
    internal fun updateSkillSort() {
        // This sets the flag onPause checks; nothing in this class clears it, so once set every
        // later pause resends the order.
        sortDirty = true
        carSkillViewModel.updateCarSkillSort(allSkillAdapter.skillBeans)
        carSkillViewModel.checkResetEnabled(allSkillAdapter.skillBeans)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // refresh back navigation icon.
        toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_skill_edit_activity)
        // On the outer screen the activity closes before any view setup, so the lazy adapter and
        // view model are never created.
        if (ScreenUtils.getCurrentScreenType(this@CarSkillEditActivity) == ScreenUtils.ScreenType.SCREEN_TYPE_OUTER) {
            LogUtils2.logErrorWithTag(TAG, "Do not support in mini APP, destroy")
            finish()
            return
        }
        val scrollPaddingListener = ScrollPaddingListener(this@CarSkillEditActivity)
        // findViewById may return null here; every app bar step below is null-safe and is skipped
        // in that case.
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        setSupportActionBar(findViewById<COUIToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        appBarLayout?.postDelayed(
            AppBarHeightAdjuster(appBarLayout, this@CarSkillEditActivity, scrollPaddingListener),
            100
        )
        // Add background image
        val backgroundImage = createBackgroundImageView()
        // Index 0 makes the image the app bar's first child, so it draws beneath the other
        // children.
        appBarLayout?.addView(backgroundImage, 0, backgroundImage.layoutParams)

        if (ClientIdHelper.initialized) {
            dividerLine.visibility = View.GONE
        }
        toolbar.setBackgroundResource(R.drawable.oplus_card_window_background_selector)
        // init common skills
        carSkillViewModel.skillBeansLiveData.observe(this) { skillBeans ->
            val diffCallback = SkillDiffCallback(allSkillAdapter.skillBeans, skillBeans)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(allSkillAdapter))
            allSkillAdapter.skillBeans = skillBeans.toMutableList()
            updateSkillSort()
        }

        // reset button state
        carSkillViewModel.resetEnabledLiveData.observe(this) {
            resetButton.isEnabled = it
            resetButton.setTextColor(
                if (it) ThemeAttrResolver.resolveColor(
                    R.attr.couiColorContainerTheme,
                    this
                ) else getColor(R.color.grey_enable_click_text_color)
            )
        }
        carSkillViewModel.editModeLiveData.observe(this) {
            // 编辑状态变化
            updateSkillSort()
        }
        resetButton.visibility = View.VISIBLE

        val itemSpace = CarStatusUtils.dpToPx(this, -4f)
        skillRecyclerView.adapter = allSkillAdapter
        // init Rv
        skillRecyclerView.apply {
            this.addItemDecoration(GridSpacingItemDecoration(itemSpace))
            // The positions are ignored, and any move resends the adapter's whole list. This must
            // be set before the drag callback below, which receives onItemMoved's value when it is
            // constructed.
            this.onItemMoved = { fromMovePosition, toMovePosition ->
                updateSkillSort()
            }
            // 禁用条目变更动画
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
            ViewCompat.setNestedScrollingEnabled(this, true)
            layoutManager = GridLayoutManager(context, 4)
            val itemTouchCallback = DragItemTouchHelperCallback(
                adapter as CarSkillAdapter,
                onItemMoved
            )
            val helper = ItemTouchHelper(itemTouchCallback)
            // The helper is stored before attaching so the adapter's drag lambda can reach it.
            itemTouchHelper = helper
            //添加拖动事件
            // Detaches from any earlier RecyclerView and binds the helper's touch handling here.
            helper.attachToRecyclerView(this)
        }
        resetButton.setOnClickListener(ResetClickListener(this))

        // This is null when the intent has no "carId" extra; the same value keys the car status
        // lookup below.
        carSkillViewModel.selectedInstruction = intent.getStringExtra("carId")
        val skillList = mutableListOf<CarSkillBean>()
        val carStatus =
            CarControlManager.getInstance().getCarStatus(carSkillViewModel.selectedInstruction)
        // With no status or no instructions the list stays empty; each bean's quick flag is copied
        // from its instruction over the false default.
        carStatus?.availableInstructions?.forEach {
            val bean = it.toCarSkillBean()
            bean.isQuickFeatures = it.quickFlag
            skillList.add(bean)
        }
        // postValue delivers on the main thread later, so the observer diffs this list after
        // onCreate returns, while initSkillFeatures gets it now.
        carSkillViewModel.skillBeansLiveData.postValue(skillList)
        carSkillViewModel.initSkillFeatures(skillList)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebugLong(TAG, "onDestroy")
    }

    override fun onPause() {
        // This skips updateSkillSort when no update has run, such as after the early finish in
        // onCreate, where the adapter and view model were never built.
        if (sortDirty) {
            updateSkillSort()
        }
        super.onPause()
    }

    companion object {
        const val NO_POSITION = 0
        private const val TAG = "CarSkillEditActivity"
    }
}
