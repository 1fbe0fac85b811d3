/*
 * Follows a fragment's lifecycle once it is added as that fragment's observer. ON_CREATE captures
 * the fragment, ON_RESUME stores its activity's window in barState, and ON_DESTROY clears the
 * window and the listeners and then unregisters this observer. Registration must happen before
 * ON_CREATE, because innerFragment is lateinit.
 */
package com.oplus.systembarlib

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Fragment system bar controller
 */
class FragmentSystemBarController : SystemBarHost, LifecycleObserver {

    val barState = SystemBarState()

    val fragmentName by lazy { innerFragment.javaClass.name }

    val listeners = ArrayList<SystemBarChangeListener>()

    private lateinit var innerFragment: Fragment

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate(owner: LifecycleOwner) {
        innerFragment = owner as Fragment
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        barState.window = null
        listeners.clear()
        innerFragment.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        barState.window = innerFragment.requireActivity().window
    }
}
