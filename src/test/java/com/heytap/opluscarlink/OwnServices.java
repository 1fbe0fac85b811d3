package com.heytap.opluscarlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

/** Binds to the app's own services as the system would, for the start (AppDriver) and tests that bind them. */
public final class OwnServices {
    private OwnServices() {
    }

    /**
     * The app binds its own services (by action + package, or by class) as the system would serve them in its
     * process: Robolectric's real binds build the service on the first bind and hand the client the binder its
     * onBind returns (Robolectric alone answers such a bind with no binder).
     */
    public static void install(Application app) {
        // outside apps this machine does not have: their bind fails, as on a phone without them
        shadowOf(app).declareActionUnbindable("com.heytap.mydevices.ProviderMonitor");
        System.setProperty("robolectric.bindRealServices", "true");
    }
}
