/*
 * Builds AnimatorSet objects for two screens: a bounce-and-fade on the mini home view's car icon
 * and title, and a halo effect on the car control detail view. The halo effect has a one-shot
 * intro and an endlessly repeating loop, and there are also plain 300 ms fades. Both halo builders
 * take their four views from collectHalos. Each halo's list index picks its scale, duration and
 * motion, so the list order matters. Every builder returns a new, unstarted set that the caller
 * starts and cancels. The mutable fields at the bottom start as empty sets, and nothing here
 * assigns them.
 */
package app.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

import app.battery.FragmentCarControlDetailBinding
import app.battery.MiniHomeBinding

import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.COUIOutEaseInterpolator

object AnimationFactory {

    /**
     * The three child sets start together. The icon waits 100 ms, then over 233 ms grows from
     * about 1.087 to 1.449 times its size while fading out. Meanwhile the title slides down from
     * 30 px above its rest position and its alpha drops from 0.55 to 0 over 200 ms.
     */
    fun createIconBounce(b: MiniHomeBinding): AnimatorSet {
        val iconBounce = AnimatorSet().apply {
            // Duration and interpolator set on an AnimatorSet are pushed to every child animator,
            // overriding the child's own values.
            duration = 233
            interpolator =  COUIMoveEaseInterpolator()
            startDelay = 100
            playTogether(
                ObjectAnimator.ofFloat(b.carIcon, View.SCALE_X, 1.0869565f, 1.4492754f),
                ObjectAnimator.ofFloat(b.carIcon, View.SCALE_Y, 1.0869565f, 1.4492754f),
                ObjectAnimator.ofFloat(b.carIcon, View.ALPHA, 1.0f, 0.0f)
            )
        }
        val textAppear = AnimatorSet().apply {
            duration = 200
            interpolator =  COUIOutEaseInterpolator()
            startDelay = 0
            play(ObjectAnimator.ofFloat(b.titleTv, View.TRANSLATION_Y, -30f, 0f))
        }
        val textFade = AnimatorSet().apply {
            duration = 200
            interpolator =  COUIEaseInterpolator()
            startDelay = 0
            play(ObjectAnimator.ofFloat(b.titleTv, View.ALPHA, 0.55f, 0f))
        }
        return AnimatorSet().apply { playTogether(iconBounce, textAppear, textFade) }
    }

    /**
     * Each halo gets a 667 ms set, and all of them rotate from -71 degrees to 0.
     */
    fun createHaloIntro(b: FragmentCarControlDetailBinding): AnimatorSet {
        val halos = collectHalos(b)
        val intro = AnimatorSet()

        for (i in halos.indices) {
            val view = halos[i]
            // Halos 1 to 3 grow from half their target scale. Index 1 goes from 1.92 to 3.84,
            // index 2 from 0.9 to 1.8, and index 3 falls to the else branch and goes from 0.5 to
            // 1.0.
            val scale = when (i) {
                0 -> 1.0f
                1 -> 3.84f
                2 -> 1.8f
                else -> 1.0f
            }
            val haloDelay = 0L

            val animator = AnimatorSet().apply {
                this.duration = 667
                interpolator =  COUIEaseInterpolator()
                this.startDelay = haloDelay

                if (i == 0) {
                    // The first halo only rotates in and is hidden once done
                    playTogether(
                        ObjectAnimator.ofFloat(view, View.ROTATION, -71f, 0f)
                    )
                    // The listener sets alpha to 0 when the set ends or is cancelled, so halo 0
                    // stays invisible after the intro.
                    addListener(HideOnEndListener(view))
                } else {
                    playTogether(
                        ObjectAnimator.ofFloat(view, View.ROTATION, -71f, 0f),
                        ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f),
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f * scale, scale * 1.0f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f * scale, scale * 1.0f)
                    )
                }
            }

            // play() is called with no with/after ordering, so all four halo sets start together
            // when intro starts.
            intro.play(animator)
        }

        return intro
    }

    fun createHaloLoop(b: FragmentCarControlDetailBinding): AnimatorSet {
        val loop = AnimatorSet()
        val halos = collectHalos(b)

        for (i in halos.indices) {
            val view = halos[i]
            // For halo 0 this value sets only the scale pulse; its rotation always takes 12 s per
            // turn.
            val duration : Long  = when (i) {
                0 -> 2000L
                1 -> 6000L
                2 -> 7200L
                3 -> 5142L
                else -> 2000L
            }
            val animator = when (i) {
                0 -> {
                    // The first halo rotates, pulses in scale and fades out repeatedly
                    AnimatorSet().apply {
                        val rotate = AnimatorSet().apply {
                            this.duration = 12000L
                            interpolator = LinearInterpolator()
                            startDelay = 0
                            playTogether(ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 359f).apply {
                                repeatCount = ValueAnimator.INFINITE
                            })
                        }

                        val scale = AnimatorSet().apply {
                            // Unqualified duration is the local value, 2000 ms for halo 0, because
                            // locals take precedence over the receiver's property.
                            this.duration = duration
                            interpolator =  COUIEaseInterpolator()
                            startDelay = 0
                            playTogether(
                                ObjectAnimator.ofFloat(view,  View.SCALE_X, 0.61439997f, 3.8783998f).apply {
                                    repeatCount = ValueAnimator.INFINITE
                                },
                                ObjectAnimator.ofFloat(view,  View.SCALE_Y, 0.61439997f, 3.8783998f).apply {
                                    repeatCount = ValueAnimator.INFINITE
                                }
                            )
                        }

                        val alpha = AnimatorSet().apply {
                            this.duration = 2000
                            interpolator = EaseInInterpolator.EASE_IN
                            startDelay = 0
                            // This runs while the set is built, not when it starts. Halo 0 is
                            // therefore invisible from the call until the alpha animator's first
                            // frame sets it to 1.
                            view.alpha = 0.0f
                            play(ObjectAnimator.ofFloat(view,  View.ALPHA, 1.0f, 0.0f).apply {
                                repeatCount = ValueAnimator.INFINITE
                            })
                        }

                        // Rotation, scale pulse and fade repeat on their own periods of 12000,
                        // 2000 and 2000 ms. With infinite repeats this set, and loop with it,
                        // keeps running until cancelled.
                        playTogether(rotate, scale, alpha)
                    }
                }

                else -> {
                    AnimatorSet().apply {
                        interpolator =  LinearInterpolator()
                        this.duration = duration
                        startDelay = 0
                        // Halos 1 to 3 only turn, taking 6000, 7200 and 5142 ms per turn
                        // respectively.
                        play(ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 359f).apply {
                            repeatCount = ValueAnimator.INFINITE
                        })
                    }
                }
            }

            loop.play(animator)
        }

        return loop
    }

    /**
     * The start value is forced, so a view already at alpha 1 jumps to 0 before fading in.
     * createFadeOut does the same from 1.
     */
    fun createFadeIn(v: View): AnimatorSet {
        return AnimatorSet().apply {
            this.duration =300
            interpolator =LinearInterpolator()
            startDelay = 0
            play(ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f))
        }
    }

    fun createFadeOut(v: View): AnimatorSet {
        return AnimatorSet().apply {
            this.duration =300
            interpolator =LinearInterpolator()
            startDelay = 0
            play(ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f))
        }
    }

    /**
     * A new list is built on every call, always in the order halo01 to halo04, which the
     * index-based branches above depend on.
     */
    fun collectHalos(b: FragmentCarControlDetailBinding): ArrayList<View> {
        val list = ArrayList<View>()
        list.add(b.halo01)
        list.add(b.halo02)
        list.add(b.halo03)
        list.add(b.halo04)
        return list
    }

    /**
     * Cubic Bézier timing curve from (0,0) to (1,1) with the two given control points.
     */
    class EaseOutInterpolator(x1: Float, y1: Float, x2: Float, y2: Float) :
        PathInterpolator(x1, y1, x2, y2) {
        companion object {
            val EASE_OUT = EaseOutInterpolator(0.06f, 0f, 0.1f, 1f)
        }
    }

    class EaseInInterpolator(x1: Float, y1: Float, x2: Float, y2: Float) :
        PathInterpolator(x1, y1, x2, y2) {
        companion object {
            /**
             * EASE_IN drives halo 0's repeating fade in createHaloLoop.
             */
            val EASE_IN = EaseInInterpolator(0.17f, 0f, 0.67f, 1f)
        }
    }

    /**
     * These sets are held by the singleton, so anything stored here is shared by every caller in
     * the process.
     */
    var introSet: AnimatorSet = AnimatorSet()
    var loopSet: AnimatorSet = AnimatorSet()
    var fadeOutSet: AnimatorSet = AnimatorSet()
    var fadeInSet: AnimatorSet = AnimatorSet()
}
