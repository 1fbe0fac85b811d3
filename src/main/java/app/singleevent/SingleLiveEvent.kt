package app.singleevent

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that is triggered only once per new value.
 *
 * @param T The type of data to be held by the event.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * True from a set or post until one observer consumes the value. An observer attaching while
     * it is still true gets the held value once.
     */
    val pending = AtomicBoolean(false)

    /**
     * Adds an [androidx.lifecycle.Observer] wrapped in a [SingleEventObserver], so that
     * each value is delivered only once. A warning is logged when observers are
     * already active, since only one of them will be notified.
     */
    final override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Checked before adding, so the warning fires when an earlier observer is already active.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }
        super.observe(owner, SingleEventObserver(this, observer))
    }

    /**
     * Marks the event as pending before posting the value.
     */
    public final override fun postValue(value: T) {
        // Set before the base call so the later dispatch finds the flag raised.
        pending.set(true)
        super.postValue(value)
    }

    /**
     * Marks the event as pending before setting the value.
     */
    public final override fun setValue(value: T) {
        // Raised first so observers notified from the base call can consume the value.
        pending.set(true)
        super.setValue(value)
    }

}
