/*
 * Inflates the cell_linking layout and offers setters that restyle its title, linking body and
 * link-again TextViews. The link-again text gets a ripple background and a click handler that
 * forwards to reconnectListener. The handler reads the field at click time, so a listener set
 * after construction still applies. Views are found through the same lazy id-to-view map as the
 * linked cell.
 */
package com.oplus.iotui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.heytap.opluscarlink.R
import java.util.HashMap
import ui.ripple.TextRippleDrawable

class IoTLinkingCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    /**
     * Because viewCache is declared below this block, its null initializer runs afterward, so the
     * map filled here is dropped and the next lookup builds a new one.
     */
    init {
        inflate(context, R.layout.cell_linking, this)
        (findCachedView(R.id.mTextLinkAgain) as TextView).background =
            TextRippleDrawable(context)
        (findCachedView(R.id.mTextLinkAgain) as TextView).setOnClickListener(object :
            OnClickListener {
            // The listener is null until one is set, and until then a tap does nothing.
            override fun onClick(v: View?) {
                reconnectListener?.onClick(v)
            }
        })
    }

    //region findCachedView
    @JvmField
    var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null counts as a miss, so an id absent from the layout is searched again on
        // every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
    //endregion

    fun setLinkAgainBodyTextColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextLinkAgain) as TextView).setTextColor(color)
    }

    fun setLinkAgainTextAppearance(@StyleRes resId: Int) {
        (findCachedView(R.id.mTextLinkAgain) as TextView).setTextAppearance(resId)
    }

    /**
     * Sets the same view's text color as setLinkAgainBodyTextColor, so whichever is called last
     * wins.
     */
    fun setLinkAgainTextThemeColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextLinkAgain) as TextView).setTextColor(color)
    }
    @JvmField
    var reconnectListener: OnClickListener? = null

    fun setReconnectListener(listener: OnClickListener) {
        this.reconnectListener = listener
    }

    fun setLinkTitleTextAppearance(@StyleRes resId: Int) {
        (findCachedView(R.id.mTextLinkTitle) as TextView).setTextAppearance(resId)
    }

    fun setLinkTitleTextColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextLinkTitle) as TextView).setTextColor(color)
    }

    fun setLinkingBodyTextAppearance(@StyleRes resId: Int) {
        (findCachedView(R.id.mTextLinking) as TextView).setTextAppearance(resId)
    }

    fun setLinkingBodyTextColor(@ColorInt color: Int) {
        (findCachedView(R.id.mTextLinking) as TextView).setTextColor(color)
    }
}
