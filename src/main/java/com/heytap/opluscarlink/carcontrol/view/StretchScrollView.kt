package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The detail page's scroll view; the platform ScrollView stretches its content at the edges on
 * over-scroll.
 */
open class StretchScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs)
