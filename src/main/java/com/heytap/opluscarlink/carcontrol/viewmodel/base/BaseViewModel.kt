/*
 * Base for the app's view models, adding a loading-state event and a toast-message event, each
 * created lazily on first access and then reused.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.singleevent.SingleBooleanEvent
import app.singleevent.SingleStringEvent

abstract class BaseViewModel(ctx: Application) : AndroidViewModel(ctx) {

    val loadingState by lazy {
        SingleBooleanEvent()
    }

    val toastMessage by lazy {
        SingleStringEvent()
    }
}
