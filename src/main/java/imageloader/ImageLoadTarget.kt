package imageloader

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A Glide target that hands the loaded resource on as it is.
 */
abstract class ImageLoadTarget<T : Any> : CustomTarget<T>() {
    abstract fun onResourceReady(resource: Any?)

    override fun onResourceReady(resource: T, transition: Transition<in T>?) {
        onResourceReady(resource as Any?)
    }
}
