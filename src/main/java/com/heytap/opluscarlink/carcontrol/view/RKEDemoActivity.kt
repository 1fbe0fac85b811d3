/*
 * Shows a demo screen whose one button hands its clicks to CarControlClickHandler, built with the
 * value 2 and this activity.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import carcontrol.clicks.CarControlClickHandler
import com.heytap.opluscarlink.R

class RKEDemoActivity : AppCompatActivity() {
    /**
     * Looked up lazily after setContentView in onCreate; the !! throws if the layout has no such
     * button.
     */
    private val button by lazy { findViewById<Button>(R.id.button)!! }
    internal val digitalKeyIdView by lazy { findViewById<TextView>(R.id.digital_key_id) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rke_demo)
        button.setOnClickListener(
            CarControlClickHandler(
                2,
                this
            )
        )
    }
}
