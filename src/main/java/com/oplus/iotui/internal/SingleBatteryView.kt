/*
 * Shows one battery's level as a progress bar and a number, with a charging icon and an optional
 * type icon. The color, charging and power setters each store their value and then call
 * refreshProgress, which redraws the text, the bar and its tint from all three values together.
 * setOrientation inflates the layout and binds the lateinit views, so init runs it before any
 * setter can touch them. Calling it again replaces every child view.
 */
package com.oplus.iotui.internal

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.heytap.opluscarlink.R
import com.oplus.mydevices.sdk.device.BatteryType

import com.oplus.mydevices.sdk.device.BatteryInfo

class SingleBatteryView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private lateinit var progressBar: ProgressBar
    private lateinit var progressTextView: TextView
    private lateinit var chargingImageView: ImageView
    private lateinit var typeImageView: ImageView

    /**
     * This tint is used only when not charging and power is above 20, and setting it redraws at
     * once.
     */
    var color = ContextCompat.getColor(context, R.color.battery_progress_normal)
        set(value) {
            field = value
            refreshProgress()
        }

    /**
     * Uses INVISIBLE rather than GONE, so the icon's space stays reserved while not charging.
     */
    var charging = false
        set(value) {
            field = value
            if (field) {
                chargingImageView.visibility = VISIBLE
            } else {
                chargingImageView.visibility = INVISIBLE
            }
            refreshProgress()
        }

    /**
     * Shown as given in both the text and the bar, with no clamping: 20 gets the warning tint and
     * 21 gets color.
     */
    var power: Int = 0
        set(value) {
            field = value
            refreshProgress()
        }

    /**
     * Must run before any setter, because every setter reads the lateinit views that are bound
     * here.
     */
    init {
        setOrientation("horizontal")
    }

    /**
     * Charging takes priority over level: while charging, a power of 5 still gets the charging
     * tint, not the warning one.
     */
    private fun refreshProgress() {
        progressTextView.text = power.toString()
        progressBar.progress = power
        if (charging) {
            progressBar.progressTintList =
                ColorStateList.valueOf(context.getColor(R.color.battery_progress_charging))
        } else {
            if (power <= 20) {
                progressBar.progressTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.battery_progress_warning
                    )
                )
            } else {
                progressBar.progressTintList = ColorStateList.valueOf(color)
            }
        }
    }

    /**
     * Hides the whole view whatever batteryInfo holds, null included.
     */
    fun setBattery(batteryInfo: BatteryInfo?) {
        visibility = GONE
    }

    /**
     * Only SINGLE hides the type icon; each of the other three cases shows its own drawable.
     */
    fun setBatteryType(batteryType: BatteryType) {
        when (batteryType) {
            BatteryType.RIGHT -> {
                typeImageView.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.right_ear, context.theme)
                )
                typeImageView.visibility = VISIBLE
            }

            BatteryType.LEFT -> {
                typeImageView.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.left_ear, context.theme)
                )
                typeImageView.visibility = VISIBLE
            }

            BatteryType.BOX -> {
                typeImageView.setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.box, context.theme)
                )
                typeImageView.visibility = VISIBLE
            }

            BatteryType.SINGLE -> {
                typeImageView.visibility = GONE
            }
        }
    }

    /**
     * removeAllViews keeps a second call from stacking layouts, and any value other than
     * "horizontal" picks the vertical layout.
     */
    fun setOrientation(orientation: String) {
        removeAllViews()
        if ("horizontal" == orientation) {
            inflate(context, R.layout.single_battery_layout, this)
        } else {
            inflate(context, R.layout.single_battery_ver_layout, this)
        }
        // Each lookup uses !!, so a layout missing one of these ids throws here; the new views
        // show layout defaults until a setter calls refreshProgress.
        val batteryLayout: ConstraintLayout = findViewById<ConstraintLayout>(R.id.battery_layout)!!
        progressBar = findViewById<ProgressBar>(R.id.progress)!!
        progressTextView = findViewById<TextView>(R.id.progress_text)!!
        chargingImageView = findViewById<ImageView>(R.id.charging)!!
        typeImageView = findViewById<ImageView>(R.id.icon)!!
    }
}
