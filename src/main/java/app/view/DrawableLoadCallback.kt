/*
 * Callbacks for the stages of loading a drawable: placeholder, failure and loaded result.
 */
package app.view

import android.graphics.drawable.Drawable

interface DrawableLoadCallback {

    fun onPrepareLoad(placeholderDrawable: Drawable?)

    fun onBitmapFailed(errorDrawable: Drawable?)

    fun onBitmapLoaded(drawable: Drawable?)

}
