/*
 * Shows the result of a check run. An empty failure list switches the result icon, label colour,
 * centre text and second button to the success state, and any failures switch them to the failed
 * state; four view-model flags are set to match. When animation is requested, it measures the
 * start and end icon slots. It then suspends while one AnimatorSet moves and scales the button
 * container, shrinks a top margin, fades the status texts and icon in, and fades the progress bar
 * and first button out. The last flag is set only after that suspension returns.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.animation.PathInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import checkitem.CheckItem
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.heytap.opluscarlink.R
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * With isNeedAnimator false the final state is applied at once, with no measuring, suspension or
 * bluetoothOpened update.
 */
suspend fun WelvoFenCheckActivity.checkRusultResult(
    failedItemList: MutableList<CheckItem>,
    isNeedAnimator: Boolean
) {
    // An empty list is the success case; a single failed item is enough to take the orange branch
    // with a retry button.
    if (failedItemList.isEmpty()) {
        binding.ivCheckOverStart.setImageResource(R.drawable.ic_check_all_success)
        binding.tvStartText.setTextColor(
            resources.getColor(
                R.color.coui_color_label_theme_green,
                theme
            )
        )
        binding.tvCenterText.setText(R.string.bluetooth_key_success)
        binding.buttonSecond.setText(R.string.finish)
        viewModel.carAppInstalled.set(true)
        viewModel.gpsOpened.set(true)
    } else {
        binding.ivCheckOverStart.setImageResource(R.drawable.ic_check_failed)
        binding.tvStartText.setTextColor(
            resources.getColor(
                R.color.coui_color_label_theme_orange,
                theme
            )
        )
        binding.tvCenterText.setText(R.string.bluetooth_key_failed)
        binding.buttonSecond.setText(R.string.retry)
        viewModel.carAppInstalled.set(false)
        viewModel.gpsOpened.set(false)
    }

    if (isNeedAnimator) {
        // Global visible rects put both icon slots in the same screen coordinates, so their sizes
        // and centres can be compared directly.
        val statusRect = Rect()
        val targetRect = Rect()
        binding.ivCheckOverStart.getGlobalVisibleRect(statusRect)
        binding.ivCheckOverEnd.getGlobalVisibleRect(targetRect)
        // Both halo views are hidden before the set starts, and no animator in this set fades them
        // back in.
        binding.realImgOrangeCheckHalo02.alpha = 0f
        binding.realIcOrangeHalo02.alpha = 0f
        val layout: ConstraintLayout = binding.clBtns
        // Suspends until the result animation set has finished.
        suspendCancellableCoroutine<Boolean?> { cont ->
            viewModel.bluetoothOpened.set(true)
            // Ratio of the end slot to the start slot; e.g. a 120 px start width and a 60 px end
            // width give scaleX 0.5, so the container scales from 1 to 0.5.
            val scaleX = targetRect.width() * 1f / statusRect.width()
            val scaleY = targetRect.height() * 1f / statusRect.height()
            // Both scale interpolators use the four control points of overshootCurve, so X and Y
            // scale follow the same curve.
            val (firstX, firstY, secondX, secondY) = WelvoFenCheckActivity.overshootCurve

            val animatorScaleX =
                ValueAnimator.ofFloat(1f, scaleX).apply {
                    interpolator = PathInterpolator(firstX, firstY, secondX, secondY)
                    addUpdateListener {
                        layout.scaleX = it.animatedValue as Float
                    }
                }

            val animatorScaleY =
                ValueAnimator.ofFloat(1f, scaleY).apply {
                    interpolator = PathInterpolator(firstX, firstY, secondX, secondY)
                    addUpdateListener {
                        layout.scaleY = it.animatedValue as Float
                    }
                }
            // The let block builds both translation animators and returns them as a pair to be
            // destructured.
            val (animatorCenterX, animatorCenterY) = let {
                val sourceCenterX = statusRect.centerX()
                val sourceCenterY = statusRect.centerY()
                val targetCenterX = targetRect.centerX()
                val targetCenterY = targetRect.centerY()

                // Translation runs from 0 to the difference between the centres; a start centre y
                // of 300 and an end centre y of 150 give translationY running from 0 to -150.
                val centerX =
                    ValueAnimator.ofFloat(0f, (targetCenterX - sourceCenterX).toFloat()).apply {
                        interpolator = COUIEaseInterpolator()
                        addUpdateListener {
                            layout.translationX = it.animatedValue as Float
                        }
                    }

                val centerY =
                    ValueAnimator.ofFloat(0f, (targetCenterY - sourceCenterY).toFloat()).apply {
                        interpolator = COUIEaseInterpolator()
                        addUpdateListener {
                            layout.translationY = it.animatedValue as Float
                        }
                    }

                centerX to centerY
            }

            // Runs from the max top-margin dimension down to the min one, both in whole pixels.
            val marginTopAnimator =
                ValueAnimator.ofFloat(
                    resources.getDimensionPixelSize(R.dimen.bluetooth_check_margin_top_max_height)
                        .toFloat(),
                    resources.getDimensionPixelSize(R.dimen.bluetooth_check_margin_top_min_height)
                        .toFloat()
                ).apply {
                    addUpdateListener {
                        // toInt truncates each interpolated value before it is handed to
                        // requestLayout.
                        requestLayout((it.animatedValue as Float).toInt())
                    }
                }

            // Alpha is set to 0 first so the text stays hidden through its 267 ms start delay
            // rather than showing until the fade begins.
            binding.tvStartText.alpha = 0F
            val statusTextAnimator = ObjectAnimator.ofFloat(binding.tvStartText, "alpha", 0F, 1F)
                .apply {
                    startDelay = 267
                    interpolator = COUIEaseInterpolator()
                }

            binding.tvCenterText.alpha = 0F
            val statusTitleAnimator = ObjectAnimator.ofFloat(binding.tvCenterText, "alpha", 0F, 1F)
                .apply {
                    startDelay = 267
                    interpolator = COUIEaseInterpolator()
                }
            // The progress bar starts fading out on the first frame, while the result icon below
            // only starts fading in after 167 ms.
            val progressBarAnimator =
                ObjectAnimator.ofFloat(binding.cpProgressBar, "alpha", 1F, 0F).apply {
                    duration = 167
                    interpolator = COUIEaseInterpolator()
                }
            val  bareAnimator = ObjectAnimator.ofFloat(binding.ivCheckOverStart, "alpha", 0F, 1F).apply {
                startDelay = 167
                interpolator = COUIEaseInterpolator()
            }

            // The first button fades from 1 to 0 along standardCurve rather than the ease
            // interpolator used by the other fades.
            val cancelBtnAnimator: ObjectAnimator = let {
                val view = binding.buttonFirst

                val values =
                    floatArrayOf(1F, 0F)
                val animator = ObjectAnimator.ofFloat(view, "alpha", *values).apply {
                    val (firstX, firstY, secondX, secondY) = WelvoFenCheckActivity.standardCurve
                    interpolator = PathInterpolator(firstX, firstY, secondX, secondY)

                }
                animator
            }


            // A duration set on an AnimatorSet applies to every child, so each animator runs for
            // 517 ms after its own start delay.
            AnimatorSet().apply {
                duration = 517
                playTogether(
                    marginTopAnimator,
                    animatorScaleX, animatorScaleY,
                    animatorCenterX, animatorCenterY,
                    statusTextAnimator, statusTitleAnimator,
                    progressBarAnimator,
                    bareAnimator,
                    cancelBtnAnimator
                )
                // The same continuation fills both listener arguments; the suspension returns only
                // once that continuation is resumed.
                addListener(ContinuationAnimatorListener(cont, cont))
                start()
            }
        }
    }
    // Set in both outcomes; when isNeedAnimator is true this runs only after the animation
    // suspension has returned.
    viewModel.accountLogged.set(true)
}
