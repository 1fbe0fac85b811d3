/*
 * Draws one skill card, inflated from a layout into this ConstraintLayout, with a title, an icon
 * and an edit icon. bind fills the card from a CarSkillBean. A blank icon URL shows the
 * placeholder right away; any other URL is loaded asynchronously through Coil, which can also
 * decode SVG. The load is skipped when the URL matches the last one loaded successfully.
 * lastIconUrl is the state that bind and the load callbacks share. setCardViewElevation sets the
 * card's elevation and its shadow colors.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.target.Target
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2

class CarSkillView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Child views are found on first access, so they can only be used after init has inflated the
     * layout into this view.
     */
    private val cardView: ConstraintLayout by bindView(R.id.card_view)
    private val cardTitle: TextView by bindView(R.id.device_card_title)
    private val editIcon: ImageView by bindView(R.id.device_edit_icon)
    private val cardIcon: ImageView by bindView(R.id.device_card_icon)
    /**
     * URL of the icon that last loaded successfully; bind compares against it to avoid reloading
     * the same image when the row is bound again.
     */
    private var lastIconUrl: String? = null
    /**
     * Default icon, created once per view and used for blank URLs, while an image loads and when a
     * load fails.
     */
    private val placeholder by lazy {
        ContextCompat.getDrawable(context, R.drawable.ic_car_control_command_car_default)
    }
    private val gestureDetector by lazy {
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                val location = Rect()
                editIcon.getGlobalVisibleRect(location)
                if (location.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    editIcon.performClick()
                }

                return false
            }
        })
    }

    var onIconClick: ((CarSkillBean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.car_skill_view, this)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bind(card: CarSkillBean) {
        cardTitle.text = card.name
        LogUtils2.logDebugLong("CarSkillView", "card.iconUrl: " + card.iconUrl)
        // 设置图标
        val iconUrl = card.iconUrl.orEmpty()
        // A null URL is handled the same way as a blank URL.
        if (iconUrl != null) {

            val defaultPlaceholder = placeholder

            // A blank URL shows the placeholder and clears lastIconUrl.
            if (iconUrl.isBlank()) {
                // Cleared so that a later non-blank URL loads again, even if it matches the one
                // shown before.
                lastIconUrl = null
                // URL为空，直接设置默认占位符，不触发加载
                defaultPlaceholder?.let {
                    setIcon(it)
                }
            } else if (iconUrl != lastIconUrl) {
                // 图标未变化时无需重复加载
                LogUtils2.logDebugLong("CarSkillView", "set icon: $iconUrl")
                // Pixel size passed to Coil's size(), so the decoded image is scaled to this
                // square dimension rather than its full size.
                val fixWidth = context.resources.getDimensionPixelSize(R.dimen.mode_image_size)
                // 传递默认占位符给加载器
                val request = ImageRequest.Builder(context)
                    .placeholder(defaultPlaceholder)
                    .data(iconUrl)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .error(defaultPlaceholder)
                    .size(fixWidth)
                    .target(object : Target {
                        // Coil passes the request's placeholder here when the load starts, so the
                        // default icon shows until the image arrives.
                        override fun onStart(placeholder: Drawable?) {
                            placeholder?.let { setIcon(it) } // 安全地设置占位符
                        }

                        // lastIconUrl is recorded only on success, so a failed load is retried the
                        // next time bind gets that URL.
                        override fun onSuccess(result: Drawable) {
                            setIcon(result)
                            lastIconUrl = iconUrl // iconUrl在此作用域内是有效的
                        }

                        // Receives the request's error drawable, which is the same placeholder;
                        // lastIconUrl is left unchanged.
                        override fun onError(error: Drawable?) {
                            // 如果加载失败，显示优雅的降级图标
                            error?.let { setIcon(it) } // 安全地设置错误图标
                        }
                    })
                    .build()
                // Each load builds a new ImageLoader with crossfade and an SVG decoder. enqueue
                // returns at once, and the Target callbacks run later.
                ImageLoader.Builder(context)
                    .crossfade(true)
                    .componentRegistry(
                        ComponentRegistry.Builder().apply {
                            add(SvgDecoder(context))
                        }.build()
                    )
                    .build()
                    .enqueue(request)
            }
        }

        // 设置编辑图标
        editIcon.visibility = GONE

        // The background tint is cleared before the button background is set, and the icon image
        // is then tinted with the normal color. This runs on every bind, so recycled rows look the
        // same.
        cardIcon.backgroundTintList = null
        cardIcon.setBackgroundResource(R.drawable.mode_button_bg)
        cardIcon.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                R.color.skill_button_icon_normal_tint
            )
        )

        // Children are clipped neither to their bounds nor to this view's padding, so content such
        // as shadows can draw past them.
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Gives the adapter access to the title so it can set marquee options on it.
     */
    val titleTv get() = cardTitle
    /**
     * Sets the card's elevation and its ambient and spot shadow colors from theme-aware resources;
     * these shadow color setters need API 28.
     */
    fun setCardViewElevation(elevation: Float) {
        cardView.elevation = elevation
        cardView.outlineAmbientShadowColor = resources.getColor(
            R.color.drag_card_outline_ambient_shadow_color,
            context?.theme
        )

        cardView.outlineSpotShadowColor = resources.getColor(
            R.color.drag_card_outline_spot_shadow_color,
            context?.theme
        )
    }

    private fun setIcon(drawable: Drawable) {
        cardIcon.setImageDrawable(drawable)
    }

    fun setIconClick(click: (CarSkillBean) -> Unit) {
        onIconClick = click
    }

    /**
     * A marquee ellipsize on a TextView only scrolls while the view is selected; the adapter calls
     * this with true on every bind.
     */
    fun setTvSelect(isSelect: Boolean) {
        cardTitle.isSelected = isSelect
    }

}
