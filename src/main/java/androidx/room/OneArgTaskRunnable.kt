/*
 * Runs one of nine deferred actions chosen by kind on a single untyped target. The largest branch,
 * kind 1, builds a shared SoundPool only if none exists yet. It then loads each given sound
 * resource once, storing the returned id per resource so that repeats are skipped. The other
 * branches start animations, finish a refresh, call static refresh, notify or fetch helpers, and
 * flush a connector's queued actions.
 */
package androidx.room

import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import android.view.animation.PathInterpolator
import callback.ActionConsumer
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarSkillButton
import com.oplus.anim.EffectiveAnimationView
import com.oplus.carlink.miniapp.view.CarControlDetailFragment
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.platform.usercenter.account.ams.broadcast.AcIDAccountOperateReceiver
import com.platform.usercenter.basic.core.mvvm.NetworkBoundResource
import org.solrafen.android.ccc.digitalkey.ServiceConnector
import sound.AsyncSoundUtil

class OneArgTaskRunnable(
    val kind:Int,
    val target:Any?
) : Runnable {
    override fun run() {
        when (kind) {

            0 -> {
                throw NullPointerException()
            }

            1 -> {
                val soundIds = target as IntArray
                // The pool is built only when the shared instance has none, so later runs reuse
                // the same pool and only load new sounds.
                if (AsyncSoundUtil.instance.soundPool == null) {
                    val debug = AsyncSoundUtil.debug
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "init sound pool")
                    }
                    val util = AsyncSoundUtil.instance
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "init sound pool begin")
                    }
                    val builder = SoundPool.Builder()
                    val systemSoundAttribute: AudioAttributes =
                        AudioAttributes.Builder().setFlags(128).setLegacyStreamType(1).build()
                    // At most 10 sounds from this pool can play at the same time.
                    builder.setMaxStreams(10)
                    builder.setAudioAttributes(systemSoundAttribute)
                    // The new pool is stored on the shared instance before any loading, because
                    // the loop below reads it from there.
                    util.soundPool = builder.build()
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "init sound pool end")
                    }
                }
                if (AsyncSoundUtil.debug) {
                    Log.d("COUIAsyncSoundUtil", "sound pool initialized, load sound file")
                }
                // Each entry of the array is treated as a sound resource id, and duplicate entries
                // are handled by the check inside the loop.
                for (i in soundIds) {
                    val util = AsyncSoundUtil.instance
                    val context = util.context
                    val debug = AsyncSoundUtil.debug
                    if (debug) {
                        Log.d("COUIAsyncSoundUtil", "load sound file id = $i")
                    }
                    // A sound counts as loaded only when its resource id is a key in loadedSounds
                    // and the stored value is nonzero, so an entry holding 0 is loaded again. For
                    // example, ids [5, 5] load 5 on the first pass and log it as already loaded on
                    // the second, provided load returned a nonzero id.
                    if (util.loadedSounds.indexOfKey(i) >= 0 && util.loadedSounds.get(i) != 0) {
                        if (debug) {
                            Log.d("COUIAsyncSoundUtil", i.toString() + " already loaded")
                        }
                    } else {
                        // The sound is loaded with priority 0, and the returned sound id replaces
                        // any earlier value stored for this resource.
                        val load = util.soundPool.load(context, i, 0)
                        util.loadedSounds.put(i, load)
                    }
                }
                return
            }

            2 -> {
                val animationView = target as EffectiveAnimationView
                // The asset is set before playAnimation, so playback starts with the loading
                // animation.
                animationView.setAnimation("loading.json")
                animationView.playAnimation()
                return
            }

            3 -> {
                val button = target as CarSkillButton
                val state = CarSkillButton.ZERO
                // The icon fades from fully transparent to opaque over 340 ms with a path-based
                // easing curve.
                val ofFloat = ObjectAnimator.ofFloat(button.iconView, "alpha", 0.0f, 1.0f)
                ofFloat.interpolator = PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f)
                ofFloat.duration = 340
                ofFloat.start()
                return
            }

            4 -> {
                val fragment = target as CarControlDetailFragment
                // Ends the bounce layout's refresh state.
                fragment.binding.bounceLayout.setRefreshCompleted()
                return
            }

            5 -> {
                val provider = target as SeedlingCardWidgetProvider?
                SeedlingCardWidgetProvider.refreshCards(provider)
                return
            }

            6 -> {
                val context = target as Context?
                AcIDAccountOperateReceiver.notifyAccountChanged(context)
                return
            }

            7 -> {
                val resource = target as NetworkBoundResource<*>?
                NetworkBoundResource.fetchFromNetwork(resource)
                return
            }

            else -> {
                // The pending actions list is read from the connector and then flushed in place.
                val actions = (target as ServiceConnector).pendingActions
                // Each queued action is handed to ActionConsumer(1) before the list is cleared.
                // Doing it in this order means none are dropped, and none run again on a later
                // flush.
                actions.forEach(ActionConsumer(1))
                actions.clear()
                return
            }
        }
    }
}
