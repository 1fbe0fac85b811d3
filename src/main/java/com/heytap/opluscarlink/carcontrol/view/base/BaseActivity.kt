/*
 * Base activity that sets up an activity delegate, trims the window title, registers itself in the
 * activity stack and shows a shared loading dialog. showLoadingDialog and hideLoadingDialog both
 * take the same lock and share loadingDialog and loadingStartTime. Together they keep the dialog
 * visible for at least one second and at most about fifteen. onStart tints the window background
 * according to hasCardBackground, which subclasses can override. createBackgroundImageView also
 * uses that flag.
 */
package com.heytap.opluscarlink.carcontrol.view.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import activitydelegate.ActivityDelegate
import com.oplus.systembarlib.SystemBarHost
import background.WindowBackground
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.utils.dismissDelayed
import com.oplus.anim.EffectiveAnimationView
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import com.oplus.systembarlib.BaseSystemBarActivity
import com.oplus.systembarlib.SystemBarStyle
import stack.ActivityStack
import systembar.style.SystemBarStyleUpdater
import theme.ThemeAttrResolver
import dialog.CoUIAlertDialogBuilder

abstract class BaseActivity : BaseSystemBarActivity(), SystemBarHost, ViewTreeObserver.OnWindowAttachListener {
    lateinit var mActivityDelegate: ActivityDelegate
    /**
     * Holds the most recently shown loading dialog; it stays set after dismissal, so later hide
     * calls act on the same instance.
     */
    var loadingDialog: AlertDialog? = null
    /**
     * Wall-clock millis at which the current loading dialog was shown, used for the minimum and
     * maximum display times.
     */
    private var loadingStartTime: Long = 0
    /**
     * Becomes true when onCreate receives a bundle written by onSaveInstanceState.
     */
    private var recreated = false

    /**
     * 创建挂载锁，防止并发
     */
    private val lock: Any = Any()

    /**
     * Subclasses may replace this style, as BaseTransparentActivity does.
     */
    override fun createSystemBarStyle(): SystemBarStyle {
        return SystemBarStyleUpdater(this)
    }

    final override fun onBeforeCreate() {
    }

    final override fun onBindActionBar() {

    }
    final override fun onAfterCreate() {

    }
    final override fun onContentChanged() {
        // Reading the delegate fails if onCreate has not set it up yet
        mActivityDelegate
    }
    /**
     * The delegate must be assigned before the title and stack steps, since onContentChanged reads
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            recreated = it.getBoolean(EXTRA_RECREATE, false)
        }
        val delegate = ActivityDelegate(this)
        mActivityDelegate = delegate
        val actionbar = supportActionBar
        val binder = delegate.host
        // onBindActionBar is called on the host only when an action bar exists, and onAfterCreate
        // is always called.
        if (actionbar != null) {
            binder.onBindActionBar()
            actionbar.setDisplayHomeAsUpEnabled(true)
        }
        binder.onAfterCreate()
        val fullTitle: String = title.toString()
        Log.d("TitleDelegate", "setTitle fullTitle:$fullTitle")
        // Keeps only the last "/" segment of the title, unless that segment is "MotionKit"; for
        // example "Car/MotionKit" becomes "Car" and "Car/Seat" becomes "Seat".
        val split: List<String> = fullTitle.split("/")
        val changeTitle = split[split.size - 1]
        title = if(changeTitle == "MotionKit"){
            split[split.size -2]
        }else{
            split[split.size - 1]
        }
        ActivityStack.instance.add(this)

    }

    override fun onDestroy() {
        // Forced hiding skips the one-second minimum, so no delayed dismissal waits on a destroyed
        // activity.
        hideLoadingDialog(true)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val delegate = mActivityDelegate
        // Both the up arrow and the cancel action finish the activity; super is still called for
        // every item.
        if (item.itemId == android.R.id.home || item.itemId == R.id.action_cancel) {
            delegate.activity.finish()
        } else {
            LogUtils2.logWarning("ActivityDelegate","don't define this item")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marks the bundle so that the next onCreate sets recreated.
        outState.putBoolean(EXTRA_RECREATE, true)
    }

    override fun onStart() {
        super.onStart()
        val themeAttrId =
            if (hasCardBackground()) R.attr.couiColorBackgroundWithCard else R.attr.couiColorBackground
        WindowBackground.instance.setColor(ThemeAttrResolver.resolveColor(themeAttrId, baseContext))
    }

    /**
     * Registered on the dialog's decor view in showLoadingDialog, so this restarts the progress
     * animation whenever that window attaches or detaches.
     */
    override fun onWindowAttached() {
        loadingDialog?.let {
            it.findViewById<EffectiveAnimationView>(R.id.progress)?.playAnimation()
        }
    }

    override fun onWindowDetached() {
        loadingDialog?.let {
            it.findViewById<EffectiveAnimationView>(R.id.progress)?.playAnimation()
        }
    }

    fun showLoadingDialog(cancelable: Boolean) {
        synchronized(lock) {
            // No dialog is shown for an activity that is finishing or destroyed.
            if (isFinishing || isDestroyed) {
                return
            }
            // Any earlier dialog is force-dismissed first, so only one loading dialog exists at a
            // time.
            hideLoadingDialog(true)
            loadingStartTime = System.currentTimeMillis()
            val builder = CoUIAlertDialogBuilder(
                this,
                R.style.COUIAlertDialog_Rotating
            ).apply {
                setOnKeyListener(LoadingDialogKeyListener(cancelable, this@BaseActivity))
                setCancelable(cancelable)
            }
            val alertDialog = builder.show()
            alertDialog.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(this)
            alertDialog.window?.decorView?.apply {
                findViewById<TextView>(R.id.progress_tips)?.text =
                    resources.getString(R.string.loading)
                val progress = requireViewById<EffectiveAnimationView>(R.id.progress)
                // Restarting on each animation end makes the progress animation loop.
                progress.addAnimatorListener(AnimationEndListener(progress))
            }

            // The delay is 15000 ms minus the time spent building the dialog, so it auto-dismisses
            // about 15 s after loadingStartTime.
            val actionDelayTime = loadingStartTime + 15*1000L - System.currentTimeMillis()
            alertDialog.dismissDelayed(actionDelayTime) {}
            loadingDialog = alertDialog
        }
    }

    /**
     * The lookup runs on first access, so the view must exist by then or requireViewById throws.
     */
    fun <T : View> bindView(id: Int): Lazy<T> = lazy { requireViewById<T>(id) }

    /**
     * Replays the animation each time it ends, giving an endless loop.
     */
    private class AnimationEndListener(private val view: EffectiveAnimationView) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.playAnimation()
        }
    }

    /**
     * Unless forced, the dialog stays up for at least 1000 ms: shown at t=0 and hidden at t=300,
     * it is dismissed after a 700 ms delay. dismissCallback is passed as the completion block to
     * dismissDelayed.
     */
    fun hideLoadingDialog(force: Boolean = false, dismissCallback: (() -> Unit)? = null) {
        synchronized(lock) {
            if(force || System.currentTimeMillis() - loadingStartTime > 1000){
                loadingDialog?.dismissDelayed(0){
                    dismissCallback?.invoke()
                }
            }else{
                loadingDialog?.dismissDelayed(loadingStartTime + 1000 - System.currentTimeMillis()) {
                    dismissCallback?.invoke()
                }
            }
        }
    }


    /**
     * Subclasses return true to use the card-style window background colour and drawable.
     */
    open fun hasCardBackground(): Boolean {
        return false
    }

    /**
     * Builds a full-width view whose height is the status bar height, for use as a status bar
     * backdrop.
     */
    fun createBackgroundImageView(): ImageView {
        val screenHeight = ScreenUtils.getStatusBarHeight(baseContext)
        return ImageView(baseContext).apply {
            background = getDrawable(
                if (hasCardBackground()) R.drawable.oplus_card_window_background_selector else R.drawable.oplus_custom_window_background_selector
            )
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )
        }
    }
    companion object {
        private const val EXTRA_RECREATE = "extra_recreate"
    }
}
