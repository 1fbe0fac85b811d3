/*
 * Renders one car-control tile whose visuals follow setter calls. Loading and the name are applied
 * at once, while selected and charging are only stored until setAnimation turns them and an
 * instruction code into animation frames. pickFrame makes charging choose entry 1 over entry 0 of
 * each two-entry frame table. A charging change recorded by setChargingState makes the next
 * setAnimation play a short twinkle segment before parking on the show frame, so callers set
 * selection and charging before setAnimation. The icon comes either from a per-instruction
 * animation file or from loadSvgIcon, whose drawable is shown only when no icon frame is assigned.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.battery.ButtonBinding
import app.view.DrawableLoadCallback
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.ControlTouchListener
import com.heytap.opluscarlink.carcontrol.view.alert.ActionClickListener
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

class CarControlButton(context: Context) : ConstraintLayout(context) {

    var mListener: ((Boolean) -> Unit)? = null
    /**
     * Chooses which loading view appears and, through pickFrame, which entry of each two-entry
     * frame table is used.
     */
    internal var charging: Boolean = false
    /**
     * Set by setChargingState when the charging value differs. setAnimation reads it once to
     * decide whether to play the twinkle segment, and setAnimationData then clears it.
     */
    private var frameChanged: Boolean = false
    /**
     * Only stored here; it changes visuals when frames are next set or played, not immediately.
     */
    internal var selected: Boolean = false
    /**
     * Non-null when the instruction has its own icon animation; while it is set, setIcon ignores
     * loaded drawables.
     */
    internal var currentFrame: AnimationFrame? = null
    internal var twinkling = false
    internal var loading: Boolean = false
    private var progress: Float = 0f

    data class AnimationFrame(
        val highLightMinFrame: Int,
        val highLightMaxFrame: Int,
        val minFrame: Int,
        val maxFrame: Int
    )

    val binding: ButtonBinding =
        ButtonBinding.inflate(LayoutInflater.from(context), this, true).also {
            it.contentLayout.setOnClickListener(ActionClickListener(2, this))
            it.contentLayout.setOnTouchListener(ControlTouchListener(1, this))
        }

    /**
     * Repeating the current value returns early after logging. The charging flag at the moment
     * loading turns on picks the view, for example chargingLoadingView while charging. Turning
     * loading off hides both views, so a charging change in between still clears the one that was
     * shown.
     */
    fun setLoadingState(isLoading: Boolean) {
        if (loading == isLoading) {
            LogUtils2.logDebugLong("MiniCarControlButton", "current loading state is same")
            return
        }
        loading = isLoading
        LogUtils2.logDebugLong("MiniCarControlButton", "updateLoadingState,isLoading：$isLoading")
        if (loading) {
            if (charging) {
                binding.chargingLoadingView.visibility = View.VISIBLE
            } else {
                binding.loadingView.visibility = View.VISIBLE
            }
        } else {
            binding.loadingView.visibility = View.GONE
            binding.chargingLoadingView.visibility = View.GONE
        }
    }

    fun setSelectedState(isSelected: Boolean) {
        LogUtils2.logDebugLong("MiniCarControlButton", "setSelectedState,mSelected：$isSelected")
        selected = isSelected
    }

    /**
     * Each call first clears frameChanged, so only the latest call decides it. A null argument
     * never equals the non-null charging field: charging true followed by null gives frameChanged
     * true and charging false.
     */
    fun setChargingState(isCharging: Boolean?) {
        LogUtils2.logDebugLong("MiniCarControlButton", "setChargingState,isCharging：" + isCharging)
        frameChanged = false
        if (isCharging != charging) {
            frameChanged = true
            charging = isCharging ?: false
        }
    }

    fun setConstructionName(constructionName: String?) {
        LogUtils2.logDebugLong(
            "MiniCarControlButton",
            "setConstructionName,constructionName: $constructionName"
        )
        binding.nameText.text = constructionName
    }

    /**
     * Resets frameChanged, currentFrame and twinkling before matching, so a null or unknown code
     * leaves no icon frame and no twinkle. The background view always gets control_skill_bg.json.
     * The door, window, AC and horn-and-flash codes also load animationFiles entries 0 to 3 along
     * with their frame sets.
     */
    private fun setAnimationData(instructionCode: String?) {
        frameChanged = false
        currentFrame = null
        twinkling = false
        binding.twinkleView.setAnimation("control_skill_bg.json")
        when {
            instructionCode == InstructionType.CAR_DOOR_BLUETOOTH.instructionName
                    || instructionCode == InstructionType.CAR_DOOR.instructionName -> {
                binding.iconAnimationView.setAnimation(animationFiles[0])
                currentFrame = doorFrame
            }

            instructionCode == InstructionType.ALL_WINDOW.instructionName -> {
                binding.iconAnimationView.setAnimation(animationFiles[1])
                currentFrame = windowFrame
            }

            instructionCode == InstructionType.AC_TEMP.instructionName -> {
                binding.iconAnimationView.setAnimation(animationFiles[2])
                currentFrame = acFrame
            }

            instructionCode == InstructionType.CAR_HORN_AND_FLASH.instructionName -> {
                binding.iconAnimationView.setAnimation(animationFiles[3])
                currentFrame = hornFrame
                twinkling = true
                LogUtils2.logErrorWithTag("MiniCarControlButton", " isBackgroundTwinkle = true")
            }

            // Horn-only and double-flash codes set twinkling but load no icon animation, so
            // currentFrame stays null and a loaded SVG icon can show.
            instructionCode == InstructionType.CAR_HORN.instructionName -> {
                twinkling = true
            }

            instructionCode == InstructionType.DOUBLE_FLASH.instructionName -> {
                twinkling = true
            }
        }
    }

    /**
     * frameChanged is captured before setAnimationData clears it; read afterwards it would always
     * be false and the charging twinkle would never play.
     */
    fun setAnimation(instructionCode: String?) {
        val animate = frameChanged
        setAnimationData(instructionCode)
        setBackgroundAnimationFrame(animate)
        currentFrame?.let { setIconAnimationFrame(it) }
    }

    /**
     * Parks the twinkle view on one frame: minFrame when selected, highLightMinFrame otherwise.
     * For showFrames[0] that is 140 when selected and 45 when not.
     */
    private fun setBackgroundAnimationFrame(frame: AnimationFrame) {
        if (selected) {
            binding.twinkleView.setFrame(frame.minFrame)
        } else {
            binding.twinkleView.setFrame(frame.highLightMinFrame)
        }
    }

    private fun setIcon(drawable: Drawable) {
        if (currentFrame == null) {
            binding.iconAnimationView.setImageDrawable(drawable)
        }
    }

    /**
     * Applies the same selection rule to the icon view. doorFrame gives frame 50 when selected and
     * 0 when not, while acFrame gives 0 either way.
     */
    private fun setIconAnimationFrame(frame: AnimationFrame) {
        if (selected) {
            binding.iconAnimationView.setFrame(frame.minFrame)
        } else {
            binding.iconAnimationView.setFrame(frame.highLightMinFrame)
        }
    }

    /**
     * Plays a range instead of parking on a frame: the highlight range when selected, the
     * min-to-max range otherwise. Both ranges in twinkleFrames are equal, so selection makes no
     * difference there.
     */
    fun playFrame(frame: AnimationFrame) {
        if (selected) {
            binding.twinkleView.setMinAndMaxFrame(frame.highLightMinFrame, frame.highLightMaxFrame)
        } else {
            binding.twinkleView.setMinAndMaxFrame(frame.minFrame, frame.maxFrame)
        }
        binding.twinkleView.playAnimation()
    }

    /**
     * Without animate, the view jumps straight to the show frame. With animate, it first plays the
     * twinkle segment for the current charging state, for example 163 to 181 while charging, and
     * parks on the show frame when that ends.
     */
    private fun setBackgroundAnimationFrame(animate: Boolean) {
        val selectedFrame = pickFrame(showFrames)
        if (animate) {
            val transientFrame = pickFrame(twinkleFrames)
            playFrame(transientFrame)
            binding.twinkleView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Removes every listener on the twinkle view, not only this one, so this end
                    // callback runs once.
                    setBackgroundAnimationFrame(selectedFrame)
                    binding.twinkleView.removeAllAnimatorListeners()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        } else {
            setBackgroundAnimationFrame(selectedFrame)
        }

    }

    /**
     * Returns index 1 while charging and index 0 otherwise, so every array passed in needs at
     * least two entries.
     */
    fun pickFrame(frames: Array<AnimationFrame>) =
        frames[if (charging) 1 else 0]

    companion object {

        @JvmField
        val animationFiles = arrayOf(
            "Lock.json",
            "Window.json",
            "AC.json",
            "Honk.json"
        )

        @JvmField
        val doorFrame = AnimationFrame(0, 49, 50, 99)
        @JvmField
        val windowFrame = AnimationFrame(0, 89, 90, 179)
        @JvmField
        val acFrame = AnimationFrame(0, 60, 0, 0)
        @JvmField
        val hornFrame = AnimationFrame(0, 60, 0, 60)

        /**
         * The first entry is used when not charging and the second when charging, as chosen by
         * pickFrame.
         */
        @JvmField
        val showFrames = arrayOf(
            AnimationFrame(45, 94, 140, 162),
            AnimationFrame(245, 294, 340, 362)
        )
        @JvmField
        val hideFrames = arrayOf(
            AnimationFrame(95, 110, 0, 15),
            AnimationFrame(295, 310, 200, 215)
        )
        @JvmField
        val settleFrames = arrayOf(
            AnimationFrame(110, 139, 15, 44),
            AnimationFrame(310, 339, 215, 244)
        )
        @JvmField
        val twinkleFrames = arrayOf(
            AnimationFrame(182, 199, 182, 199),
            AnimationFrame(163, 181, 163, 181)
        )
        @JvmField
        val iconFrames = arrayOf(
            AnimationFrame(95, 139, 95, 139),
            AnimationFrame(95, 162, 95, 162),
            AnimationFrame(295, 339, 295, 339),
            AnimationFrame(295, 362, 295, 362)
        )

        // Loads the icon at iconUri into the button with a dedicated image loader
        @JvmStatic
        fun loadSvgIcon(button: CarControlButton, iconUri: String) {
            LogUtils2.logDebugLong("MiniCarControlButton", "setSvgIcon,iconUri: $iconUri")
            // A blank URI returns before any request is built, leaving the current icon untouched.
            if (iconUri.isBlank()) return
            val dimensionPixelSize =
                button.resources.getDimensionPixelSize(R.dimen.mode_image_size)
            val listener = CarControlIconListener(button)
            val request = ImageRequest.Builder(button.context)
                .data(iconUri)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .size(dimensionPixelSize)
                .target(
                    onStart = { listener.onPrepareLoad(it) },
                    onError = { listener.onBitmapFailed(it) },
                    onSuccess = { listener.onBitmapLoaded(it) }
                )
                .build()
            // The SVG decoder is registered so SVG URIs can be decoded. Each call builds a new
            // loader.
            ImageLoader.Builder(button.context)
                .componentRegistry(ComponentRegistry.Builder().apply { add(SvgDecoder(button.context)) }.build())
                .build()
                .enqueue(request)
        }

        /**
         * All three callbacks pass non-null drawables to setIcon. A placeholder, an error drawable
         * or the loaded image can each replace the icon, subject to the currentFrame check.
         */
        private class CarControlIconListener(
            private val button: CarControlButton
        ) : DrawableLoadCallback {
            override fun onPrepareLoad(drawable: Drawable?) {
                if (drawable != null) {
                    button.setIcon(drawable)
                }
            }

            override fun onBitmapFailed(result: Drawable?) {
                if (result != null) {
                    button.setIcon(result)
                }
            }

            override fun onBitmapLoaded(drawable: Drawable?) {
                if (drawable != null) {
                    button.setIcon(drawable)
                }
            }
        }
    }
}
