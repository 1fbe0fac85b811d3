package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.core.view.GestureDetectorCompat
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

    /**
     * The apply block diffs the initial list against an empty one, so the adapter starts empty and
     * is filled only by the LiveData observer.
     */
    private val allSkillAdapter: CarSkillAdapter by lazy {
        CarSkillAdapter(this, { item ->
            LogUtils2.logDebugLong(TAG, "onItemClick:${item} ")
        }, { _: CarSkillBean, viewHolder: RecyclerView.ViewHolder ->
            // 手动开始拖动
            val itemTouchHelper = skillRecyclerView.itemTouchHelper
            // Drag requests do nothing until the helper is stored on the RecyclerView in onCreate.
            if (itemTouchHelper != null) {
                val dragFlags: Int = itemTouchHelper.m
                    .d(itemTouchHelper.r, viewHolder)
                // 0xff0000 为拖动方向的标志位
                if ((ItemTouchHelper.Callback.b(
                        dragFlags,
                        ViewCompat.e_2.d(itemTouchHelper.r)
                    ) and 0xff0000) == 0
                ) {
                    // The request is logged and dropped when the combined flags carry no drag
                    // bits.
                    Log.e(
                        "ItemTouchHelper",
                        "Start drag has been called but dragging is not enabled"
                    )
                } else if (viewHolder.itemView
                        .parent !== itemTouchHelper.r
                ) {
                    // A view holder whose item view belongs to another RecyclerView is refused.
                    Log.e(
                        "ItemTouchHelper",
                        "Start drag has been called with a view holder which is not a child of "
                                + "the RecyclerView which is controlled by this ItemTouchHelper."
                    )
                } else {
                    // Any earlier tracker is recycled before a new one is obtained, so only one is
                    // held at a time.
                    if (itemTouchHelper.t != null) {
                        itemTouchHelper.t!!.recycle()
                    }
                    itemTouchHelper.t = VelocityTracker.obtain()
                    itemTouchHelper.i = 0f
                    itemTouchHelper.h = 0f
                    itemTouchHelper.r(viewHolder, ItemTouchHelper.ACTION_STATE_DRAG)
                }
            }
            // Always false, whichever branch ran.
            false
        }).apply {
            val carSkills = ArrayList<CarSkillBean>()
            val diffCallback = SkillDiffCallback(skillBeans, carSkills)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
            skillBeans = carSkills
            notifyItemRangeChanged(0, carSkills.size)
        }
    }
    private val pageScrollView: View by bindView(R.id.nsv_page)


    private val resetButton: TextView by bindView(R.id.tv_reset)

    private val carSkillViewModel: CarSkillViewModel by lazy {
        ViewModelProvider(
            this,
            CarControlModelFactory.getInstance(this.application)
        )[CarSkillViewModel::class.java]
    }

    override val hasCardBackground: Boolean = true

    /**
     * 当前顺序是否已更改，用以是否要更新排序
     */
    private var sortDirty = false

    /**
     * 更新当前的排序
     */
    private fun updateSkillSort() {
        // Marks the order as changed so onPause pushes it again.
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
        // On the outer screen the page closes before any view or observer is set up.
        if (ScreenUtils.getCurrentScreenType(this@CarSkillEditActivity) == ScreenUtils.ScreenType.SCREEN_TYPE_OUTER) {
            LogUtils2.logErrorWithTag(TAG, "Do not support in mini APP, destroy")
            finish()
            return
        }
        val scrollPaddingListener = ScrollPaddingListener(this@CarSkillEditActivity)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
        setSupportActionBar(findViewById<COUIToolbar>(R.id.toolbar))
        supportActionBar?.m(true)
        // Posted with a 100 ms delay so the adjuster runs after the first layout pass.
        appBarLayout?.postDelayed(
            AppBarHeightAdjuster(appBarLayout, this@CarSkillEditActivity, scrollPaddingListener),
            100
        )
        // Add background image
        val backgroundImage = createBackgroundImageView()
        // Index 0 puts the image behind every other app-bar child.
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
            allSkillAdapter.skillBeans = skillBeans
            // Every list update also pushes the order and re-checks the reset state.
            updateSkillSort()
        }

        // reset button state
        carSkillViewModel.resetEnabledLiveData.observe(this) {
            resetButton.isEnabled = it
            resetButton.setTextColor(
                if (it) ThemeAttrResolver.getAttrColor(
                    R.attr.couiColorContainerTheme,
                    this
                ) else getColor(R.color.grey_enable_click_text_color)
            )
        }
        // Any edit-mode change re-saves the current order.
        carSkillViewModel.editModeLiveData.observe(this) {
            // 编辑状态变化
            updateSkillSort()
        }
        resetButton.visibility = View.VISIBLE

        // A negative spacing of -4 dp pulls the grid items closer together.
        val itemSpace = CarStatusUtils.dpToPx(this, -4f)
        skillRecyclerView.adapter = allSkillAdapter
        // init Rv
        skillRecyclerView.apply {
            this.addItemDecoration(GridSpacingItemDecoration(itemSpace))
            // Only the fact of a move matters; the positions are not used.
            this.onItemMoved = { fromMovePosition, toMovePosition ->
                updateSkillSort()
            }
            // 禁用条目变更动画
            (itemAnimator as DefaultItemAnimator).g = false
            ViewCompat.i_2.t(this, true)
            layoutManager = GridLayoutManager(context, 4)
            // Receives the onItemMoved lambda assigned above, so that assignment has to come
            // first.
            val itemTouchCallback = DragItemTouchHelperCallback(
                adapter as CarSkillAdapter,
                onItemMoved
            )
            val helper = ItemTouchHelper(itemTouchCallback)
            // Stored before binding so the adapter's drag lambda can start drags by hand.
            itemTouchHelper = helper
            //添加拖动事件
            val attachedRecyclerView = helper.r
            // Binding is done here by hand and is skipped when the helper is already attached to
            // this view.
            if (attachedRecyclerView !== this) {
                val touchListener = helper.z
                if (attachedRecyclerView != null) {
                    // 先从原 RecyclerView 上解除绑定
                    attachedRecyclerView.removeItemDecoration(helper)
                    helper.r.removeOnItemTouchListener(touchListener)
                    helper.r.removeOnChildAttachStateChangeListener(helper)
                    val recoverAnimations = helper.p
                    for (index in recoverAnimations.size - 1 downTo 0) {
                        val recoverAnimation = recoverAnimations[0]
                        recoverAnimation.g.cancel()
                        helper.m.a(helper.r, recoverAnimation.e)
                    }
                    // The list is emptied only after every animation in it has been cancelled.
                    recoverAnimations.clear()
                    helper.w = null
                    val velocityTracker = helper.t
                    if (velocityTracker != null) {
                        velocityTracker.recycle()
                        helper.t = null
                    }
                    val gestureListener = helper.y
                    if (gestureListener != null) {
                        gestureListener.a = false
                        helper.y = null
                    }
                    if (helper.x != null) {
                        helper.x = null
                    }
                }
                helper.r = this
                val res = resources
                // Swipe escape velocities come from dimension resources, so they scale with screen
                // density.
                helper.f = res.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity)
                helper.g = res.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity)
                helper.q = ViewConfiguration.get(helper.r.context).scaledTouchSlop
                helper.r.addItemDecoration(helper)
                helper.r.addOnItemTouchListener(touchListener)
                helper.r.addOnChildAttachStateChangeListener(helper)
                helper.y = helper.ItemTouchHelperGestureListener()
                helper.x = GestureDetectorCompat(helper.r.context, helper.y)
            }
        }
        resetButton.setOnClickListener(ResetClickListener(this))

        // May be null when the extra is absent; it is also the key used to look up the car status.
        carSkillViewModel.selectedInstruction = intent.getStringExtra("carId")
        val skillList = mutableListOf<CarSkillBean>()
        val carStatus =
            CarControlManager.getInstance().getCarStatus(carSkillViewModel.selectedInstruction)
        // A missing status or instruction list leaves skillList empty.
        carStatus?.availableInstructions?.forEach {
            val bean = it.toCarSkillBean()
            // The quick flag is copied separately after conversion.
            bean.isQuickFeatures = it.quickFlag
            skillList.add(bean)
        }
        // postValue delivers later on the main thread, so initSkillFeatures runs before the
        // observer sees this list.
        carSkillViewModel.skillBeansLiveData.postValue(skillList)
        carSkillViewModel.initSkillFeatures(skillList)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebugLong(TAG, "onDestroy")
    }

    override fun onPause() {
        // Once any order update has happened, the order is pushed again before the page leaves the
        // foreground.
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
