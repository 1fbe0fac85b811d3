/*
 * Implements a tappable control tile that inflates an icon, label, rotating spinner, pulsing
 * long-press halo and optional redirect arrow into itself. Touches flow through onTouchEvent,
 * which animates the icon and reports through Listener. A plain button toggles once per press,
 * either after a one-second hold or on release. A long-press button instead reports onLongPress on
 * a still hold of one second or more. Appearance comes from shared fields: loading shows the
 * spinner and hides the icon, and otherwise updateVisualState paints checked or unchecked styling
 * from checked, selectedColor, isEnabled and allEnabled.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import theme.ThemeAttrResolver

import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.target.Target

import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CarSkillButton(context: Context) : ConstraintLayout(context) {
    internal val iconView: ImageView

    val nameTv: TextView

    internal val progressBar: ProgressBar

    private val longPressBackground: View

    val modeText: LinearLayout

    private var jumpIconView: ImageView? = null

    /**
     * While true, touches are ignored and the icon area shows only the spinner; change it through
     * setLoadingState so the view is refreshed.
     */
    private var loading = false

    private var listener: Listener? = null

    /**
     * Last drawable passed to setIcon, kept so the icon can be restored after loading clears the
     * ImageView's drawable.
     */
    private var icon: Drawable? = null

    /**
     * URL of the most recent remote icon request, used to skip repeat loads; cleared on failure so
     * the same URL can be retried.
     */
    private var iconUrl: String? = null

    /**
     * Null is treated as unchecked both when toggling and when styling, so the first toggle from
     * null reports true.
     */
    internal var checked: Boolean? = null

    private var supportLongPress = false

    /**
     * Halo animation started on ACTION_DOWN, held so ACTION_UP or ACTION_CANCEL can stop it.
     */
    private var longPressAnimator: AnimatorSet? = null

    /**
     * Pending delayed toggle from the latest press on a plain button; whether it is still active
     * on release decides who fires onToggle.
     */
    var job: Job? = null

    /**
     * Position and wall-clock time of the last ACTION_DOWN, compared on ACTION_UP to detect a
     * still, long hold.
     */
    var lastX: Float = 0.0f

    var lastY: Float = 0.0f

    var lastTime: Long = 0L

    companion object {
        const val ZERO = 0
    }

    /**
     * Second enable switch combined with isEnabled for both touch handling and dimming;
     * setEnableState must be called for a change to show.
     */
    var allEnabled = true

    /**
     * Optional background tint for the checked state; null leaves the checked background untinted.
     */
    private var selectedColor: Int? = null

    private val barAnimator: ObjectAnimator

    init {
        View.inflate(getContext(), R.layout.long_press_mode_button, this)
        val carSkillLayout: ConstraintLayout = findViewById(R.id.car_skill)!!
        iconView = requireViewById(R.id.image)
        nameTv = requireViewById(R.id.mode_name)
        progressBar = requireViewById(R.id.control_progress)
        longPressBackground = requireViewById(R.id.long_press_bg)
        jumpIconView = findViewById(R.id.button_jump_icon)
        modeText = requireViewById(R.id.mode_text)
        // The spinner rotates one full turn per second while the view is in a window;
        // progressBar visibility decides whether it is seen.
        barAnimator =
            ObjectAnimator.ofFloat(progressBar, "rotation", 0f, 360f).apply {
                duration = 1000 // 1秒转一圈
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
            }
        // Started at construction; after a detach cancels it, onAttachedToWindow starts it again.
        barAnimator.start()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!barAnimator.isStarted) {
            barAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        barAnimator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event, or a disabled, loading or globally disabled button, is consumed with no
        // effect.
        if (event == null) return true
        if (!isEnabled || loading || !allEnabled) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animatePress()
                animatePress()
                lastX = event.x
                lastY = event.y
                lastTime = System.currentTimeMillis()
                // Long-press buttons show a repeating 717 ms halo that fades from opaque to clear
                // while growing from 73% to full size, and return before the delayed toggle is
                // scheduled, so they never call onToggle.
                if (supportLongPress) {
                    longPressBackground.visibility = View.VISIBLE
                    val animatorSet = AnimatorSet()
                    animatorSet.duration = 717L
                    animatorSet.interpolator = COUIMoveEaseInterpolator()
                    val alphaAnimator =
                        ObjectAnimator.ofFloat(longPressBackground, "alpha", 1f, 0f)
                    alphaAnimator.repeatCount = ValueAnimator.INFINITE
                    val scaleXAnimator =
                        ObjectAnimator.ofFloat(longPressBackground, "scaleX", 0.73f, 1f)
                    scaleXAnimator.repeatCount = ValueAnimator.INFINITE
                    val scaleYAnimator =
                        ObjectAnimator.ofFloat(longPressBackground, "scaleY", 0.73f, 1f)
                    scaleYAnimator.repeatCount = ValueAnimator.INFINITE
                    animatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator)
                    animatorSet.start()
                    longPressAnimator = animatorSet
                    return true
                }
                // Plain buttons schedule a toggle one second out, switching to the main thread
                // before calling the listener; releasing earlier cancels it and toggles at once
                // instead, so a press yields one onToggle either way.
                job = CoroutineScope(Dispatchers.IO).launch {
                    delay(1000)
                    withContext(Dispatchers.Main) {
                        listener?.onToggle(!(checked ?: false))
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // The icon springs back from 92% to full size over 340 ms, undoing the 200 ms
                // shrink in animatePress.
                val releaseInterpolator = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
                val releaseScaleXAnimator =
                    ObjectAnimator.ofFloat(iconView, "scaleX", 0.92f, 1f).apply {
                        this.interpolator = releaseInterpolator
                    }
                val releaseScaleYAnimator =
                    ObjectAnimator.ofFloat(iconView, "scaleY", 0.92f, 1f).apply {
                        this.interpolator = releaseInterpolator
                    }
                val releaseAnimatorSet = AnimatorSet().apply {
                    playTogether(releaseScaleXAnimator, releaseScaleYAnimator)
                    duration = 340
                }
                releaseAnimatorSet.start()
                if (supportLongPress) {
                    longPressBackground.visibility = View.GONE
                    longPressAnimator?.cancel()
                }
                // An active job means the finger lifted within the one-second delay, so the toggle
                // is delivered now instead of waiting.
                if (job?.isActive == true) {
                    job?.cancel()
                    listener?.onToggle(!(checked ?: false))
                }
                val x = event.x
                val y = event.y
                val dx = abs(x - lastX)
                val dy = abs(y - lastY)
                val duration = System.currentTimeMillis() - lastTime
                // On a long-press button, long press means the finger moved under 10 px on both
                // axes and was held at least 1000 ms. For example, down at t=0 and up at t=1200
                // after 4 px of drift calls onLongPress.
                if (supportLongPress && dx < 10 && dy < 10 && duration >= 1000) {
                    listener?.onLongPress(checked == true)
                }
            }

            // A cancelled gesture stops the halo and drops any pending toggle without notifying
            // the listener.
            MotionEvent.ACTION_CANCEL -> {
                if (supportLongPress) {
                    longPressBackground.visibility = View.GONE
                    longPressAnimator?.cancel()
                }
                job?.cancel()
            }
        }
        // Every action is consumed, so this view keeps receiving the rest of the gesture.
        return true
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setSupportLongPress(supportLongPress: Boolean) {
        this.supportLongPress = supportLongPress
    }

    /**
     * When either this view or allEnabled is off, dims the icon to (255 * 0.30).toInt() = 76 alpha
     * and switches the label to the tertiary color; outside loading it also repaints the
     * background so the disabled checked variant is used.
     */
    fun setEnableState(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        val enableAlpha = (255 * (if (isEnabled && allEnabled) 1f else 0.30f)).toInt()
            .coerceAtMost(255)
        iconView.imageAlpha = enableAlpha
        val textColor = if (isEnabled && allEnabled) {
            ThemeAttrResolver.resolveColor(
                R.attr.couiColorLabelSecondary, context
            )
        } else {
            ThemeAttrResolver.resolveColor(
                R.attr.couiColorLabelTertiary, context
            )
        }
        nameTv.setTextColor(textColor)
        if (!loading) {
            updateVisualState(checked, false)
        }
    }

    fun setIcon(@DrawableRes redId: Int) {
        ContextCompat.getDrawable(context, redId)?.let { setIcon(it) }
    }

    fun setIcon(drawable: Drawable) {
        icon = drawable
        iconView.setImageDrawable(drawable)
    }

    /**
     * Only the REDIRECT style sets the arrow image, leaving its visibility as it is; any other
     * value, including null, hides it.
     */
    fun setJumpIcon(jumpIcon: String?) {
        jumpIconView = findViewById(R.id.button_jump_icon)
        if (jumpIcon == ControlButtonStyle.REDIRECT.style) {
            jumpIconView?.setImageResource(R.drawable.button_jump)
        } else {
            jumpIconView?.visibility = View.GONE
        }
    }

    /**
     * Repeated calls with the current state are logged and ignored; a real change swaps between
     * spinner and icon through updateLoadingState.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (loading == isLoading) {
            Log.d("CarSkillButton", "current loading state is same")
            return
        }
        loading = isLoading
        updateLoadingState()
    }

    fun setName(name: String) {
        nameTv.text = name
        iconView.contentDescription = name
    }

    fun setSelect(selected: Boolean) {
        nameTv.isSelected = selected
    }

    /**
     * The color is stored for later repaints and applied at once only when checked and not
     * loading, since the loading and unchecked looks clear the background tint.
     */
    fun setSelectedColor(color: Int) {
        selectedColor = color
        val checked = checked ?: return
        if (checked && !loading) {
            iconView.setBackgroundTintList(selectedColor?.let { ColorStateList.valueOf(it) })
        }
    }

    /**
     * A blank URL shows the placeholder without a request, and a URL equal to the last requested
     * one is skipped even while that request is running. Each callback that gets a drawable sets
     * it and then calls updateLoadingState, so a result arriving during loading is stored in icon
     * but stays hidden behind the spinner.
     */
    fun loadIcon(icon: String, placeholder: Drawable?) {
        if (icon.isBlank()) {
            placeholder?.let { setIcon(it) }
            return
        }
        if (icon == iconUrl) return
        iconUrl = icon
        val bgSize = context.resources.getDimensionPixelSize(R.dimen.mode_image_size)
        val request = ImageRequest.Builder(context)
            .data(icon)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .placeholder(placeholder)
            .error(placeholder)
            .size(bgSize)
            .target(object : Target {

                override fun onStart(placeholder: Drawable?) {
                    placeholder?.let {
                        setIcon(it)
                        updateLoadingState()
                    }
                }

                override fun onSuccess(result: Drawable) {
                    setIcon(result)
                    iconUrl = icon
                    updateLoadingState()
                }


                override fun onError(error: Drawable?) {
                    iconUrl = null
                    error?.let {
                        setIcon(it)
                        updateLoadingState()
                    }
                }
            }).build()

        // A new loader with crossfade and an SVG decoder is built per call, so SVG URLs decode as
        // well as bitmaps.
        val imageLoader = ImageLoader.Builder(context)
            .crossfade(true)
            .componentRegistry(
                ComponentRegistry.Builder().apply {
                    add(SvgDecoder(context))
                }.build()
            )
            .build()
        imageLoader.enqueue(request)
    }

    /**
     * Rebuilds the icon from the stored drawable, because loading sets the ImageView's image to
     * null. Checked draws the selected background, or its disabled variant when either enable flag
     * is off, with a white icon and the selectedColor tint. Anything else, null included, draws
     * the normal background and icon tint. With animation, the fade-in is posted so it starts
     * after this call returns.
     */
    internal fun updateVisualState(checked: Boolean?, animation: Boolean) {
        val drawable = icon
        iconView.setImageDrawable(drawable)
        if (checked == true) {
            if (isEnabled && allEnabled) {
                iconView.setBackgroundResource(R.drawable.mode_button_bg_selected)
            } else {
                iconView.setBackgroundResource(R.drawable.mode_button_bg_selected_disable)
            }
            iconView.setImageTintList(ColorStateList.valueOf(Color.WHITE))
            iconView.setBackgroundTintList(selectedColor?.let { ColorStateList.valueOf(it) })
            if (animation) {
                iconView.post { fadeInIcon() }
            }
        } else {
            iconView.setBackgroundTintList(null)
            iconView.setBackgroundResource(R.drawable.mode_button_bg)
            iconView.setImageTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context, R.color.skill_button_icon_normal_tint
                    )
                )
            )
            if (animation) iconView.post { fadeInIcon() }
        }
    }

    /**
     * Fades the icon from fully transparent to opaque over 340 ms on a checked-state change; the
     * curve rises quickly and eases out at the end.
     */
    private fun fadeInIcon() {
        val ofFloat = ObjectAnimator.ofFloat(iconView, "alpha", 0.0f, 1.0f)
        ofFloat.interpolator = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
        ofFloat.duration = 340
        ofFloat.start()
    }

    /**
     * Loading swaps the icon for the spinner on a plain untinted background; leaving loading hides
     * the spinner and repaints from checked without animation.
     */
    private fun updateLoadingState() {
        if (loading) {
            iconView.setBackgroundResource(R.drawable.mode_button_bg)
            iconView.setImageDrawable(null)
            progressBar.visibility = View.VISIBLE
            iconView.setBackgroundTintList(null)
        } else {
            progressBar.visibility = View.GONE
            updateVisualState(checked, false)
        }
    }

    /**
     * Shrinks the icon to 92% in 200 ms on an ease-in-out curve; ACTION_UP restores it.
     */
    private fun animatePress() {
        val interpolator = PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f)
        val buttonScaleXAnimator =
            ObjectAnimator.ofFloat(iconView, "scaleX", 1f, 0.92f).apply {
                this.interpolator = interpolator
            }
        val buttonScaleYAnimator =
            ObjectAnimator.ofFloat(iconView, "scaleY", 1f, 0.92f).apply {
                this.interpolator = interpolator
            }
        val buttonAnimatorSet = AnimatorSet().apply {
            playTogether(buttonScaleXAnimator, buttonScaleYAnimator)
            duration = 200
        }
        buttonAnimatorSet.start()
    }

    /**
     * Callbacks from onTouchEvent: onToggle receives the inverse of the current checked value,
     * with null treated as false, and onLongPress receives whether the button is currently
     * checked.
     */
    interface Listener {
        fun onToggle(checked: Boolean)

        fun onLongPress(checked: Boolean)
    }
}
