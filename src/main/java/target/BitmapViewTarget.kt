package target

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/** A Glide target on a view whose loaded resource and clearing need no transition or placeholder (the car cards' images). */
abstract class BitmapViewTarget<V : View, Z : Any>(view: V) : CustomViewTarget<V, Z>(view) {
    abstract fun onResourceReady(resource: Z)

    abstract fun onResourceCleared()

    override fun onResourceReady(resource: Z, transition: Transition<in Z>?) = onResourceReady(resource)

    override fun onResourceCleared(placeholder: Drawable?) = onResourceCleared()
}
